/*
 * Binds a list of AGItem to thumbnail cells in a RecyclerView, loading each picture through
 * Universal Image Loader with a BitmapDisplayer supplied by the caller. The click listener passed
 * in is attached to each cell's ImageView when the cell is created, and onBindViewHolder stores
 * the position as that ImageView's tag so the listener can tell which item was tapped. Each holder
 * owns a loading listener that shows its own progress bar while a load runs. setData swaps the
 * list reference and refreshes all cells.
 */
package ru.nortezo.ag.agallery.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import ru.nortezo.ag.agallery.R;
import ru.nortezo.ag.agallery.data.item.AGItem;

public class AGAdapterSliderThumbnail extends RecyclerView.Adapter<AGAdapterSliderThumbnail.ViewHolder> {
    private final Context context;
    /**
     * Held by reference and replaced as a whole by setData; binding and the item count read
     * whichever list is current.
     */
    private ArrayList<AGItem> items;

    private final View.OnClickListener clickListener;
    private final DisplayImageOptions imageOptions;



    public AGAdapterSliderThumbnail(Context context, ArrayList<AGItem> data, BitmapDisplayer displayer, View.OnClickListener clickListener) {
        this.context = context;
        this.items = data;
        this.clickListener = clickListener;

        // Caches in memory and on disk, subsamples by powers of two and decodes to RGB_565;
        // resetViewBeforeLoading clears a recycled cell so it does not show the previous picture
        // while the new one loads.
        this.imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(displayer)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }


    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        final View itemView = LayoutInflater.from(context).inflate(R.layout.ag_slider_recyclerview_item, viewGroup, false);
        // The listener goes on the ImageView, not on the cell root, which is why the position tag
        // is set on the ImageView during binding.
        itemView.findViewById(R.id.ag_imageView).setOnClickListener(clickListener);
        return new ViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final AGItem item = items.get(position);

        // получаем миниатюру изображения
        String path = item.getThumbnailPath();
        // Falls back to the full file, which the loader still scales down through the power-of-two
        // subsampling in imageOptions.
        if (path == null) {
            // миниатюра отсутствует, используем для отображения путь к изображению
            path = item.getPath();
        }

        // отображаем изображение
        holder.imageView.setTag(position);
        // No ImageSize is passed, so the loader takes the target size from the wrapped ImageView.
        ImageLoader.getInstance().displayImage(
                path, new ImageViewAware(holder.imageView), imageOptions, holder.loadingListener, null);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Replaces the list reference and rebinds every cell through notifyDataSetChanged.
     */
    public void setData(final ArrayList<AGItem> data) {
        this.items = data;

        notifyDataSetChanged();
    }



    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final ProgressBar progressBar;


        public ViewHolder(final View itemView) {
            super(itemView);
            // Both views are looked up by id in the ag_slider_recyclerview_item layout inflated in
            // onCreateViewHolder.
            imageView = itemView.findViewById(R.id.ag_imageView);
            progressBar = itemView.findViewById(R.id.ag_progressbar);
        }


        public ImageView getImageView() {
            return imageView;
        }





        /**
         * Per-holder listener. Completion and failure hide the progress bar; cancellation leaves
         * it as is.
         */
        private final ImageLoadingListener loadingListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(final String imageUri, final View view) {
                progressBar.setVisibility(View.VISIBLE);
            }


            @Override
            public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
                progressBar.setVisibility(View.GONE);
            }


            @Override
            public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
            }


            @Override
            public void onLoadingCancelled(final String imageUri, final View view) {

            }
        };



    }
}
