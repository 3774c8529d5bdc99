/*
 * Hosts a full-screen pager of gallery items with a thumbnail strip and keeps the two in step.
 * Page changes update currentPosition and tint the matching thumbnail, and a thumbnail tap moves
 * the pager. selectedThumbnail holds the one tinted view so its tint can be cleared when another
 * is chosen. Adapters and data are fields that outlive the views, so onViewCreated reattaches them
 * after a rebuild, while position, data, visibility and colors go through the saved-state Bundle.
 * A static media player is shared with video pages and released when the slider is destroyed.
 */
package ru.nortezo.ag.agallery.fragment.slider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ru.nortezo.ag.agallery.R;
import ru.nortezo.ag.agallery.adapter.AGAdapterSlider;
import ru.nortezo.ag.agallery.adapter.AGAdapterSliderThumbnail;
import ru.nortezo.ag.agallery.data.AGAlbum;
import ru.nortezo.ag.agallery.data.item.AGItem;
import ru.nortezo.ag.agallery.data.item.ext.AGVideo;
import ru.nortezo.ag.agallery.service.AGEdgeEffect;
import ru.nortezo.ag.agallery.video.AMPMediaPlayer;

public class AGFragmentSlider extends Fragment {

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate.
     */
    private static final String AG_TAG_CURRENT_POSITION = "AG_TAG_CURRENT_POSITION";
    private static final String AG_TAG_DATA = "AG_TAG_DATA";
    private static final String AG_TAG_THUMBNAIL_IS_VISIBLE = "AG_TAG_THUMBNAIL_IS_VISIBLE";
    private static final String AG_TAG_THUMBNAIL_FOREGROUND_COLOR = "AG_TAG_THUMBNAIL_FOREGROUND_COLOR";
    private static final String AG_TAG_EDGE_EFFECT_COLOR = "AG_TAG_EDGE_EFFECT_COLOR";
    /**
     * One player shared by every slider, handed out by getMediaPlayerInstance; being static it
     * outlives a single view, and onDestroy releases and nulls it.
     */
    private static AMPMediaPlayer mediaPlayer = null;

    /**
     * Index of the selected page, updated in onPageSelected; it restores the pager, scrolls the
     * thumbnail strip and decides which loaded thumbnail gets tinted.
     */
    private int currentPosition;
    private ArrayList<AGItem> mData;
    private boolean thumbnailVisible;
    private int thumbnailForegroundColor;
    private int edgeEffectColor;
    private Animation showThumbnailAnimation;
    private Animation hideThumbnailAnimation;
    /**
     * The thumbnail currently tinted as selected, held weakly because RecyclerView may recycle or
     * drop the view; each selection path clears the old tint before replacing it.
     */
    private WeakReference<ImageView> selectedThumbnail;

    private AGSliderListener sliderListener;
    private AGAdapterSlider sliderAdapter;
    private AGAdapterSliderThumbnail thumbnailAdapter;
    private ViewPager viewPager;
    private RecyclerView thumbnailRecyclerView;

    /**
     * Only stores the list: no adapters exist yet, so setItems skips the adapter update and
     * onViewCreated builds them later.
     */
    public static AGFragmentSlider newInstance(ArrayList<AGItem> data) {
        AGFragmentSlider fragment = new AGFragmentSlider();
        fragment.setItems(data);
        return fragment;
    }

    /**
     * Creates the shared player on the first call with that caller's context and returns the same
     * object afterwards, until onDestroy nulls it and the next call builds a new one.
     */
    public static AMPMediaPlayer getMediaPlayerInstance(Context context) {
        if (mediaPlayer != null) {
            return mediaPlayer;
        }
        else {
            mediaPlayer = new AMPMediaPlayer(context);
            return mediaPlayer;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ag_slider, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.ag_viewPager);
        thumbnailRecyclerView = (RecyclerView) rootView.findViewById(R.id.ag_recyclerView);
        // The edge color is applied to the thumbnail list once, after its first layout pass, and
        // the listener then removes itself; the removal method was renamed in Jelly Bean, hence
        // the version split.
        thumbnailRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        AGEdgeEffect.setEdgeEffectColor(thumbnailRecyclerView, edgeEffectColor);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            thumbnailRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            thumbnailRecyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
        AGEdgeEffect.setEdgeEffectColor(viewPager, edgeEffectColor);
        // Applies the stored flag without animation so a restored slider shows or hides the strip
        // as before.
        setThumbnailVisibility(thumbnailVisible);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Adapters are fields kept across view destruction, so after the view is rebuilt the
        // existing ones are reattached instead of recreated; with no data yet, neither adapter is
        // built. Passing false jumps to the page without smooth scrolling.
        if (sliderAdapter == null) {
            if (mData != null) {
                sliderAdapter = new AGAdapterSlider(getChildFragmentManager(), mData);
                viewPager.setAdapter(sliderAdapter);
                viewPager.setCurrentItem(currentPosition, false);
            }
        } else {
            viewPager.setAdapter(sliderAdapter);
            viewPager.setCurrentItem(currentPosition, false);
        }
        if (thumbnailAdapter == null) {
            if (mData != null) {
                // The thumbnail adapter gets bitmapDisplayer to tint the current item as it loads
                // and clickListener to handle taps.
                thumbnailAdapter = new AGAdapterSliderThumbnail(getContext(), mData,
                        bitmapDisplayer, clickListener);
                thumbnailRecyclerView.setAdapter(thumbnailAdapter);
                thumbnailRecyclerView.scrollToPosition(currentPosition);
            }
        } else {
            thumbnailRecyclerView.setAdapter(thumbnailAdapter);
            thumbnailRecyclerView.scrollToPosition(currentPosition);
        }
    }

    @Override
    public void onDestroyView() {
        // Views are dropped so the fragment holds no references into a destroyed hierarchy;
        // adapters stay for onViewCreated.
        viewPager = null;
        thumbnailRecyclerView = null;
        if (selectedThumbnail != null) {
            selectedThumbnail.clear();
            selectedThumbnail = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release tears down the player shared by every slider; nulling the field makes
        // getMediaPlayerInstance create a fresh one.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer.setMediaPlayerListener(null);
            mediaPlayer.setSurfaceHolder(null);
            mediaPlayer = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored fragment takes everything from the Bundle; a new one starts at page 0 with
        // thumbnails shown and reads its colors from the theme.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt(AG_TAG_CURRENT_POSITION);
            thumbnailVisible = savedInstanceState.getBoolean(AG_TAG_THUMBNAIL_IS_VISIBLE);
            mData = savedInstanceState.getParcelableArrayList(AG_TAG_DATA);
            thumbnailForegroundColor = savedInstanceState.getInt(AG_TAG_THUMBNAIL_FOREGROUND_COLOR);
            edgeEffectColor = savedInstanceState.getInt(AG_TAG_EDGE_EFFECT_COLOR);
        } else {
            currentPosition = 0;
            thumbnailVisible = true;
            TypedArray a = getContext().obtainStyledAttributes(
                    R.styleable.gallery_view);
            // 0xFFFFFFFF is the default for a missing attribute; any result equal to it, including
            // a theme value of opaque white, is replaced by the library's color resource.
            thumbnailForegroundColor = a.getColor(R.styleable.gallery_view_ag_slider_thumbnail_foreground,
                    0xFFFFFFFF);
            if (thumbnailForegroundColor == 0xFFFFFFFF) {
                thumbnailForegroundColor = getContext().getResources().getColor(R.color.ag_md_slider_thumbnail_foreground);
            }
            edgeEffectColor = a.getColor(R.styleable.gallery_view_ag_edge_effect_color, 0xFFFFFFFF);
            if (edgeEffectColor == 0xFFFFFFFF) {
                edgeEffectColor = getContext().getResources().getColor(R.color.ag_md_edge_effect_color);
            }
            a.recycle();
        }
        // Animations are loaded once per fragment instance; both share animationListener, which
        // tells them apart by reference.
        selectedThumbnail = null;
        showThumbnailAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ag_slider_recyclerview_appear);
        showThumbnailAnimation.setAnimationListener(animationListener);
        hideThumbnailAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ag_slider_recyclerview_disappear);
        hideThumbnailAnimation.setAnimationListener(animationListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page and attach listeners are added only while resumed; onPause removes them, so neither
        // fires while the fragment is paused.
        viewPager.addOnPageChangeListener(pageChangeListener);
        thumbnailRecyclerView.addOnChildAttachStateChangeListener(childAttachStateChangeListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        viewPager.removeOnPageChangeListener(pageChangeListener);
        thumbnailRecyclerView.removeOnChildAttachStateChangeListener(childAttachStateChangeListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read from the pager rather than currentPosition so the page actually shown is saved.
        // Without a view, currentPosition still holds the last selected page.
        outState.putInt(AG_TAG_CURRENT_POSITION, viewPager != null ? viewPager.getCurrentItem() : currentPosition);
        outState.putBoolean(AG_TAG_THUMBNAIL_IS_VISIBLE, isThumbnailVisible());
        outState.putParcelableArrayList(AG_TAG_DATA, mData);
        outState.putInt(AG_TAG_THUMBNAIL_FOREGROUND_COLOR, thumbnailForegroundColor);
        outState.putInt(AG_TAG_EDGE_EFFECT_COLOR, edgeEffectColor);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity receives slider events only if it implements AGSliderListener;
        // otherwise the listener is null and events are dropped.
        if (context instanceof AGSliderListener) {
            sliderListener = (AGSliderListener) context;
        } else {
            sliderListener = null;
        }
    }

    /**
     * Compares by reference: the same list object is ignored even if its contents changed, while a
     * different list resets the slider to its first item.
     */
    public void setAlbum(AGAlbum album) {
        ArrayList<AGItem> items = album.getItems();
        if (items != mData) {
            setItems(items);
        }
    }

    /**
     * Before adapters exist this only stores the list and resets the position. Once both exist,
     * the shared player is reset and detached so a video from the old list stops, both adapters
     * get the new list, and the views jump to item 0.
     */
    private void setItems(ArrayList<AGItem> items) {
        this.mData = items;
        currentPosition = 0;
        if (sliderAdapter != null && thumbnailAdapter != null) {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.setSurfaceHolder(null);
                mediaPlayer.setMediaPlayerListener(null);
            }
            sliderAdapter.setData(this.mData);
            thumbnailAdapter.setData(this.mData);
            if (thumbnailRecyclerView != null && viewPager != null) {
                thumbnailRecyclerView.scrollToPosition(0);
                viewPager.setCurrentItem(0, false);
            }
        }
    }

    /**
     * Visibility changes at once, and the flag is updated even without a view so a later
     * onCreateView applies it; when animating, animationListener sets the same visibility again at
     * the end and clears the animation.
     */
    public void setThumbnailVisibility(boolean isVisible, boolean useAnimation) {
        if (isVisible) {
            if (thumbnailRecyclerView != null) {
                if (useAnimation) {
                    thumbnailRecyclerView.startAnimation(showThumbnailAnimation);
                }
                thumbnailRecyclerView.setVisibility(View.VISIBLE);
            }
            thumbnailVisible = true;
        } else {
            if (thumbnailRecyclerView != null) {
                if (useAnimation) {
                    thumbnailRecyclerView.startAnimation(hideThumbnailAnimation);
                }
                thumbnailRecyclerView.setVisibility(View.GONE);
            }
            thumbnailVisible = false;
        }
    }

    public void setThumbnailVisibility(boolean isVisible) {
        setThumbnailVisibility(isVisible, false);
    }

    public boolean isThumbnailVisible() {
        return thumbnailVisible;
    }


    /**
     * Handles a thumbnail tap; the tag holds the item's position. The drawable is wrapped and
     * tinted with SRC_ATOP so its pixels take the foreground color; if wrapping produced a new
     * drawable it must be set on the view, otherwise the same one is just redrawn. The previous
     * selection loses its tint unless it is the same view, then the pager jumps without animation
     * and the listener is told.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            ImageView imageView = (ImageView) view;
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_ATOP);
                DrawableCompat.setTint(drawable, thumbnailForegroundColor);
                if (drawable != imageView.getDrawable()) {
                    imageView.setImageDrawable(drawable);
                } else {
                    imageView.invalidate();
                }
            }
            if (selectedThumbnail != null) {
                ImageView img = selectedThumbnail.get();
                if (img != null && img != imageView) {
                    drawable = img.getDrawable();
                    if (drawable != null) {
                        DrawableCompat.setTintList(drawable, null);
                        img.invalidate();
                    }
                }
                selectedThumbnail.clear();
            }
            viewPager.setCurrentItem(position, false);
            selectedThumbnail = new WeakReference<>(imageView);
            if (sliderListener != null) {
                sliderListener.onClickThumbnailItem(position, mData.get(position));
            }
        }
    };

    /**
     * Runs when a thumbnail bitmap finishes loading. The view tag gives the item position; only
     * the thumbnail at currentPosition is wrapped and tinted, so a selected thumbnail that loads
     * late still appears highlighted, and others get the plain bitmap.
     */
    private final BitmapDisplayer bitmapDisplayer = new BitmapDisplayer() {
        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            ImageView iv = (ImageView) imageAware.getWrappedView();
            int position = (int) iv.getTag();
            if (position == currentPosition) {
                Drawable d = new BitmapDrawable(bitmap);
                d = DrawableCompat.wrap(d);
                DrawableCompat.setTintMode(d, PorterDuff.Mode.SRC_ATOP);
                DrawableCompat.setTint(d, thumbnailForegroundColor);
                iv.setImageDrawable(d);
            } else {
                iv.setImageBitmap(bitmap);
            }
        }
    };

    /**
     * Keeps video pages and the thumbnail strip in step with the pager. scrollPosition records the
     * last settled page (offset 0), and scrollStarted marks that the first moving frame of a
     * scroll has been handled.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        private int scrollPosition = 0;
        private boolean scrollStarted = false;
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            AGItem item = mData.get(currentPosition);
            if (positionOffset == 0.0f) {
                scrollPosition = position;
                scrollStarted = false;
            } else {
                // Only the first frame with a nonzero offset acts, pausing a video on the page
                // being left.
                if (!scrollStarted) {
                    if (item != null && item instanceof AGVideo) {
                        // onPageScrolled reports the page at the left of the visible area, so a
                        // backward swipe reports one less than the page being left. Example:
                        // settled on page 3, swiping toward 2 reports position 2 with offset 0.9;
                        // scrollPosition is 3, so page 3 is paused. Swiping toward 4 reports 3 and
                        // needs no change.
                        if (scrollPosition > position) {
                            position = scrollPosition;
                        }
                        Object obj = sliderAdapter.instantiateItem(viewPager, position);
                        // Returning here leaves scrollStarted false, so the next scroll frame
                        // checks again.
                        if (!(obj instanceof AGFragmentSliderVideo)) {
                            return;
                        }
                        AGFragmentSliderVideo fragment = (AGFragmentSliderVideo) obj;
                        fragment.pause();
                    }
                    scrollStarted = true;
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            if (sliderListener != null) {
                sliderListener.onChangeSliderItem(position, mData.get(position));
            }
            // Thumbnail tinting here runs only after a scroll frame with nonzero offset was seen;
            // the tap handler tints thumbnails itself.
            if (scrollStarted) {
                // The holder is looked up before scrolling the strip; if the item's view is not
                // laid out it is null and the old tint is only cleared, leaving
                // childAttachStateChangeListener to tint the view when it attaches.
                AGAdapterSliderThumbnail.ViewHolder viewHolder =
                        (AGAdapterSliderThumbnail.ViewHolder) thumbnailRecyclerView.findViewHolderForAdapterPosition(position);
                ImageView imageView = null;
                if (viewHolder != null) {
                    imageView = viewHolder.getImageView();
                }
                thumbnailRecyclerView.scrollToPosition(position);
                if (imageView != null) {
                    Drawable drawable = imageView.getDrawable();
                    if (drawable != null) {
                        drawable = DrawableCompat.wrap(drawable);
                        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_ATOP);
                        DrawableCompat.setTint(drawable, thumbnailForegroundColor);
                        if (drawable != imageView.getDrawable()) {
                            imageView.setImageDrawable(drawable);
                        } else {
                            imageView.invalidate();
                        }
                    }
                    if (selectedThumbnail != null) {
                        ImageView iv = selectedThumbnail.get();
                        if (iv != null) {
                            DrawableCompat.setTintList(iv.getDrawable(), null);
                            iv.invalidate();
                        }
                        selectedThumbnail.clear();
                    }
                    selectedThumbnail = new WeakReference<>(imageView);
                } else {
                    if (selectedThumbnail != null) {
                        ImageView iv = selectedThumbnail.get();
                        if (iv != null) {
                            DrawableCompat.setTintList(iv.getDrawable(), null);
                            iv.invalidate();
                        }
                        selectedThumbnail.clear();
                        selectedThumbnail = null;
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * RecyclerView reuses thumbnail views, so tint follows attachment: a view attaching at the
     * pager's current item is tinted and becomes selectedThumbnail, and when that item's view
     * detaches its tint is cleared and the reference dropped, since the view may be rebound to
     * another item.
     */
    private final RecyclerView.OnChildAttachStateChangeListener childAttachStateChangeListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            if (thumbnailRecyclerView.getChildAdapterPosition(view) == viewPager.getCurrentItem()) {
                ImageView imageView = (ImageView) view.findViewById(R.id.ag_imageView);
                Drawable drawable = imageView.getDrawable();
                if (drawable != null) {
                    drawable = DrawableCompat.wrap(drawable);
                    DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_ATOP);
                    DrawableCompat.setTint(drawable, thumbnailForegroundColor);
                    if (drawable != imageView.getDrawable()) {
                        imageView.setImageDrawable(drawable);
                    } else {
                        imageView.invalidate();
                    }
                }
                if (selectedThumbnail != null) {
                    ImageView img = selectedThumbnail.get();
                    if (img != null && img != imageView) {
                        drawable = img.getDrawable();
                        if (drawable != null) {
                            DrawableCompat.setTintList(drawable, null);
                            img.invalidate();
                        }
                    }
                    selectedThumbnail.clear();
                }
                selectedThumbnail = new WeakReference<>(imageView);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            if (thumbnailRecyclerView.getChildAdapterPosition(view) == viewPager.getCurrentItem()) {
                if (selectedThumbnail != null) {
                    ImageView iv = selectedThumbnail.get();
                    if (iv != null) {
                        DrawableCompat.setTintList(iv.getDrawable(), null);
                        iv.invalidate();
                    }
                    selectedThumbnail.clear();
                    selectedThumbnail = null;
                }
            }
        }
    };

    private final Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The view may be gone if the animation ends after onDestroyView. Which animation
            // ended decides the final visibility, matching what setThumbnailVisibility already
            // set.
            if (thumbnailRecyclerView != null) {
                thumbnailRecyclerView.clearAnimation();
                if (animation == showThumbnailAnimation) {
                    thumbnailRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    thumbnailRecyclerView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };


    /**
     * Implemented by the host activity: the slider reports page changes and thumbnail taps through
     * it, and image pages report taps and toggle the surrounding UI with isUiVisible, hideUi and
     * showUi.
     */
    public interface AGSliderListener {
        void onClickSlider();
        boolean isUiVisible();
        void hideUi(boolean useAnimation);
        void showUi(boolean useAnimation);
        void onChangeSliderItem(int position, AGItem item);
        void onClickThumbnailItem(int position, AGItem item);
    }

}
