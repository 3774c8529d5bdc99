/*
 * Shows one full-size image for a slider page, reading the AGImage from the fragment arguments in
 * onCreate. The view is filled from Universal Image Loader's memory cache when a bitmap for the
 * path is there; otherwise the image is loaded with memory caching off while a progress bar shows.
 * The loaded bitmap is held weakly and put into the memory cache on save so a rebuilt view can
 * reuse it, and when the fragment is removed the cached bitmap is taken out and recycled. Taps
 * toggle the host's UI.
 */
package ru.nortezo.ag.agallery.fragment.slider;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;

import ru.nortezo.ag.agallery.R;
import ru.nortezo.ag.agallery.data.item.ext.AGImage;
import ru.nortezo.ag.agallery.thirdparty.TouchImageView;

public class AGFragmentSliderImage extends Fragment {

    private static final String AG_TAG_DATA = "AG_TAG_DATA";

    private ProgressBar progressBar;
    private AGFragmentSlider.AGSliderListener sliderListener = null;
    private AGImage image = null;
    private ImageSize imageSize;
    /**
     * Set when loading completes; weak so this fragment alone does not keep the bitmap alive.
     */
    private WeakReference<Bitmap> bitmapRef = null;
    private DisplayImageOptions displayOptions;


    public static AGFragmentSliderImage newInstance(AGImage item) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(AG_TAG_DATA, item);
        AGFragmentSliderImage fragment = new AGFragmentSliderImage();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ag_slider_viewpager_item, container, false);
        TouchImageView imageView = (TouchImageView) view.findViewById(R.id.ag_touchimageview);
        progressBar = (ProgressBar) view.findViewById(R.id.ag_progressbar);

        // A bitmap cached by onSaveInstanceState is used directly unless it has been recycled,
        // avoiding a reload after the view is rebuilt.
        Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(image.getPath());
        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap);
        } else {
            ImageLoader.getInstance().displayImage(image.getPath(), new ImageViewAware(imageView), displayOptions,
                    imageSize, loadingListener, null);
        }

        imageView.setOnClickListener(clickListener);
        view.setOnClickListener(clickListener);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (bitmapRef != null) {
            Bitmap bitmap = bitmapRef.get();
            if (bitmap != null) {
                // The display options turn memory caching off, so this step is what puts the image
                // in the cache for the next onCreateView.
                ImageLoader.getInstance().getMemoryCache().put(image.getPath(), bitmap);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            image = arguments.getParcelable(AG_TAG_DATA);
        } else {
            image = null;
        }
        // RGB_565 and power-of-two sampling keep the decoded bitmap small, and the view is cleared
        // before each load.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The target size is a square of the longer screen side so one decode fits either
        // orientation: a 1080x1920 screen gives 1920x1920.
        if (dm.heightPixels > dm.widthPixels){
            imageSize = new ImageSize(dm.heightPixels,dm.heightPixels);
        } else {
            imageSize = new ImageSize(dm.widthPixels,dm.widthPixels);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isRemoving is true when the fragment is being removed, not when it is destroyed for
        // recreation, so the cached bitmap survives a rotation and is recycled only on removal.
        if (isRemoving()) {
            Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().remove(image.getPath());
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        if (bitmapRef != null) {
            bitmapRef.clear();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AGFragmentSlider.AGSliderListener) {
            sliderListener = (AGFragmentSlider.AGSliderListener) context;
        } else {
            sliderListener = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        sliderListener = null;
    }

    /**
     * The progress bar tracks the load; a finished load is remembered for caching in
     * onSaveInstanceState.
     */
    private final ImageLoadingListener loadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            progressBar.setVisibility(View.GONE);
            bitmapRef = new WeakReference<>(loadedImage);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    /**
     * Set on both the image and its container so a tap anywhere on the page toggles the host's UI,
     * hiding it when visible and showing it otherwise.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (sliderListener != null) {
                sliderListener.onClickSlider();
                if (sliderListener.isUiVisible()) {
                    sliderListener.hideUi(true);
                } else {
                    sliderListener.showUi(true);
                }
            }
        }
    };
}
