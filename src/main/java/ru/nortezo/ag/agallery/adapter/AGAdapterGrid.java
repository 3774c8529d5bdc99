/*
 * Binds a list of AGAlbum objects to card cells in a RecyclerView grid, each showing the album
 * name and a cover loaded through Universal Image Loader. The constructor works out the cell size
 * from the screen dimension across the scroll axis and a column count resource, works out a square
 * decode size, and reads the styled attributes once: overlay flag, title background height,
 * elevation, corner radius, border and title gravity. onCreateViewHolder picks one of three
 * layouts and applies those stored values to each new cell. onBindViewHolder chooses the cover
 * path, stores the position as the cell's tag and starts the load, and the shared click listener
 * reads that tag back to report the album to the AGGridListener.
 */
package ru.nortezo.ag.agallery.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import ru.nortezo.ag.agallery.R;
import ru.nortezo.ag.agallery.data.AGAlbum;
import ru.nortezo.ag.agallery.data.item.AGItem;
import ru.nortezo.ag.agallery.fragment.grid.AGFragmentGrid;

public class AGAdapterGrid extends RecyclerView.Adapter<AGAdapterGrid.GridViewHolder> {
    /**
     * Cell size in pixels from computeItemSize: applied to the width when orientation is 0 and to
     * the height otherwise, and 0 when the column count resource is 0.
     */
    private final int itemSize;                         // размер ячейки
    /**
     * Square decode target given to the loader; both sides come from computeImageWidth, so it is
     * 0x0 when the divider resource is 0.
     */
    private final ImageSize imageSize;                  // размер изображения

    private final Context context;                      // контекст
    private final AGFragmentGrid.AGGridListener listener;   // слушатель событий
    private final DisplayImageOptions imageOptions;     // опции отображения изображения

    /**
     * Held by reference: getItemCount, binding and the click listener all read this same list.
     */
    private ArrayList<AGAlbum> albums;     // массив альбомов
    private boolean textOverlay;                        // заголовок поверх изображения
    private int orientation;                            // если 0 - горизонтальная прокрутка
    /**
     * Pixel height for the title view, ViewGroup.LayoutParams.WRAP_CONTENT for a negative integer
     * attribute, and left at 0 when the attribute is neither a dimension nor an integer.
     */
    private int titleBackgroundHeight;                  // высота фона заголовка
    private int elevation;                              // значение тени
    private int maxElevation;
    private int cornerRadius;
    private int borderSize;
    private int borderColor;
    /**
     * Only Gravity.TOP is tested later; any other value selects the bottom title layout when the
     * title is not overlaid.
     */
    private int titleGravity;


    public AGAdapterGrid(Context context, ArrayList<AGAlbum> data, int orientation,
                         AGFragmentGrid.AGGridListener listener) {


        this.context = context;
        this.albums = data;
        // orientation must be set before computeItemSize runs below, because that method reads the
        // field to choose the screen dimension and column resource.
        this.orientation = orientation;
        this.listener = listener;

        // настройка опций показа для UIL
        this.imageOptions = new DisplayImageOptions.Builder()
                                                   .cacheInMemory(true)
                                                   .cacheOnDisk(true)
                                                   .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                                                   .bitmapConfig(Bitmap.Config.RGB_565)
                                                   .resetViewBeforeLoading(true)
                                                   .build();

        // вычисляем размер ячейки
        itemSize = computeItemSize(context);

        // вычисляем размер изображения
        int imageSizeWH = computeImageWidth(context);
        imageSize = new ImageSize(imageSizeWH, imageSizeWH);

        // Read from the context's theme with no attribute set; the array is recycled at the end of
        // the constructor.
        TypedArray attributes = context.obtainStyledAttributes(R.styleable.gallery_view);
        this.textOverlay = attributes.getBoolean(R.styleable.gallery_view_ag_grid_item_text_overlay, true);

        TypedValue textHeight = new TypedValue();
        // высота фона заголовка
        attributes.getValue(R.styleable.gallery_view_ag_grid_item_text_background_height, textHeight);

        // размер в единицах измерения или процент от размера ячейки
        if (textHeight.type == TypedValue.TYPE_DIMENSION) {
            // A dimension value such as 48dp is turned into pixels with the current display
            // metrics.
            this.titleBackgroundHeight = TypedValue.complexToDimensionPixelSize(textHeight.data, context.getResources().getDisplayMetrics());
        }
        else if (textHeight.type >= TypedValue.TYPE_FIRST_INT && textHeight.type <= TypedValue.TYPE_LAST_INT) {
            // An integer is a percentage of itemSize, which is why itemSize is computed first:
            // with itemSize 360, a value of 25 gives 90 px and 150 is clamped to 100, giving 360
            // px.
            if (textHeight.data >= 0) {
                int percent = Math.min(100, Math.max(0, textHeight.data));
                titleBackgroundHeight = (int) (itemSize * (percent / 100f));
            }
            else {
                titleBackgroundHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }

        // тень
        this.elevation = attributes.getDimensionPixelSize(R.styleable.gallery_view_ag_grid_item_elevation, -1);
        // -1 marks the attribute as absent, in which case the library's own dimension resource is
        // used; the same pattern repeats for max elevation, corner radius and border size.
        if (this.elevation == -1) {
            this.elevation = context.getResources().getDimensionPixelSize(R.dimen.ag_md_grid_item_elevation);
        }

        // максимальная тень
        this.maxElevation = attributes.getDimensionPixelSize(R.styleable.gallery_view_ag_grid_item_max_elevation, -1);
        if (this.maxElevation == -1) {
            this.maxElevation = context.getResources().getDimensionPixelSize(R.dimen.ag_md_grid_item_max_elevation);
        }

        // радиус углов ячейки
        this.cornerRadius = attributes.getDimensionPixelSize(R.styleable.gallery_view_ag_grid_item_corner_radius, -1);
        if (this.cornerRadius == -1) {
            this.cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.ag_md_grid_item_corner_radius);
        }

        // размер границы вокруг миниатюры
        this.borderSize = attributes.getDimensionPixelSize(R.styleable.gallery_view_ag_grid_item_border_size, -1);
        if (this.borderSize == -1) {
            this.borderSize = context.getResources().getDimensionPixelSize(R.dimen.ag_md_grid_item_border_size);
        }

        // цвет границы
        this.borderColor = attributes.getColor(R.styleable.gallery_view_ag_grid_item_border_color, -1);
        if (this.borderColor == -1) {
            this.borderColor = context.getResources().getColor(R.color.ag_md_grid_item_border_color);
        }

        // TypedArray title attributes
        // где будет заголовок
        int titleTextStyleID = attributes.getResourceId(R.styleable.gallery_view_ag_grid_item_title_text_style, -1);

        if (titleTextStyleID == -1) {
            titleTextStyleID = R.style.AGV_TextView_Title_GridItem_Modern_Dark;
        }

        // Reads layout_gravity straight from the chosen title style resource rather than from the
        // theme; index 0 in the result is that single attribute.
        TypedArray titleTextArray = context.obtainStyledAttributes(titleTextStyleID, new int[] {
                android.R.attr.layout_gravity
        });

        // A style without layout_gravity returns -1 and falls back to Gravity.BOTTOM.
        this.titleGravity = titleTextArray.getInt(0, -1);
        if (titleGravity == -1) {
            titleGravity = Gravity.BOTTOM;
        }

        titleTextArray.recycle();

        attributes.recycle();
    }


    @Override
    public GridViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View itemView;
        final CardView cardView;

        // The overlay layout's root is the CardView itself, while the top and bottom layouts wrap
        // it and expose it by id.
        if (textOverlay) {
            itemView = inflater.inflate(R.layout.ag_grid_item_overlay, parent, false);
            cardView = (CardView) itemView;
        }
        else {
            if (titleGravity == Gravity.TOP) {
                itemView = inflater.inflate(R.layout.ag_grid_item_top, parent, false);
            }
            else {
                itemView = inflater.inflate(R.layout.ag_grid_item_bottom, parent, false);
            }
            cardView = itemView.findViewById(R.id.ag_cardView);
        }

        // создаем viewHolder
        GridViewHolder gridViewHolder = new GridViewHolder(itemView);
        // Copied so the holder's loading listener can paint the image background once the cover
        // has loaded.
        gridViewHolder.borderColor = this.borderColor;

        // высота фона заголовка
        ViewGroup.LayoutParams itemViewLayoutParams = gridViewHolder.titleView.getLayoutParams();
        itemViewLayoutParams.height = this.titleBackgroundHeight;
        gridViewHolder.titleView.setLayoutParams(itemViewLayoutParams);

        // размер ячейки
        ViewGroup.LayoutParams cardViewLayoutParams = itemView.getLayoutParams();
        // Only the size across the scroll direction is fixed here: width for horizontal scrolling,
        // height for vertical; the other side comes from the inflated layout.
        if (orientation == 0) {
            cardViewLayoutParams.width = itemSize;
        }
        else {
            cardViewLayoutParams.height = itemSize;
        }
        itemView.setLayoutParams(cardViewLayoutParams);

        // елевация и радиус скругления
        cardView.setCardElevation(elevation);
        // The padding set on the ImageView just below insets the picture by borderSize, and the
        // background colour painted after loading shows through that gap as a border.
        cardView.setMaxCardElevation(maxElevation);
        cardView.setRadius(cornerRadius);

        // сделаем отступы для ImageView
        gridViewHolder.imageView.setPadding(borderSize, borderSize, borderSize, borderSize);

        // добавим слушатель нажатия
        itemView.setOnClickListener(clickListener);
        return gridViewHolder;
    }


    /**
     * Chooses the cover in order: the album's own thumbnail, else the first item's thumbnail, else
     * the first item's file path; the position is stored as the cell's tag for the click listener.
     */
    @Override
    public void onBindViewHolder(final GridViewHolder holder, int position) {
        // получаем альбом из массива
        AGAlbum album = albums.get(position);

        // устанавливаем в заголовок имя альбома
        holder.titleView.setText(album.getName());

        // проверяем определена ли миниатюра для альбома
        String thumbnailPath = album.getThumbnailPath();

        if (thumbnailPath == null) {
            // если миниатюра не указана, загружаем обложку
            ArrayList<AGItem> albumItems = album.getItems();
            // An album with null or empty items and no thumbnail leaves thumbnailPath null, and
            // that null is passed to the loader as is.
            if (albumItems != null && albumItems.size() > 0) {
                // загрузка из первого файла
                AGItem item = albumItems.get(0);

                // получаем путь к миниатюре
                thumbnailPath = item.getThumbnailPath();
                if (thumbnailPath == null) {
                    // если миниатюра файла не указана, просто используем путь к файлу
                    thumbnailPath = item.getPath();
                }
            }
        }

        // установим position в тег ячейки
        holder.itemView.setTag(position);

        // отобразим обложку
        ImageLoader.getInstance().displayImage(
                thumbnailPath,                                  // путь к изображению
                new ImageViewAware(holder.imageView),   // ImageAware (ImageView)
                imageOptions,                           // опции отображения изображения
                imageSize,                              // размер изображения
                holder.loadingListener,                 // слушатель отображения изобржения
                null                             // слушатель прогресса
        );
    }


    /**
     * One listener is shared by every cell and finds the album through the position tag set in
     * onBindViewHolder.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Unboxes the Integer tag, so this only works on views that have gone through
            // onBindViewHolder.
            int position = (int) view.getTag();

            if (listener != null) {
                listener.onClickAlbum(position, albums.get(position));
            }
        }
    };


    @Override
    public int getItemCount() {
        return albums.size();
    }


    /**
     * Portrait divides the screen width by the divider resource; landscape divides the screen
     * height plus the landscape navigation bar height. For example, a width of 1080 with a divider
     * of 3 gives 360.
     */
    private int computeImageWidth(Context context) {
        int imageWidth = 0;

        Resources resources = context.getResources();

        DisplayMetrics screenMetrics = resources.getDisplayMetrics();

        // вычисляем размер изображения
        int divider = context.getResources().getInteger(R.integer.ag_grid_image_width_divider);

        // A divider of 0 skips the division and returns 0.
        if (divider != 0) {
            // если ориентация устройства книжная
            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // используем ширину экрана
                imageWidth = screenMetrics.widthPixels / divider;
            }
            // если ориентация устройства альбомная
            else {
                // полная высота экрана (с навигационной панелью)
                int heightScreenFull = 0;
                // Looks up a platform dimension by name; 0 means it was not found, and then only
                // heightPixels is used.
                int navigationBarId = resources.getIdentifier("navigation_bar_height_landscape", "dimen", "android");

                if (navigationBarId > 0) {
                    heightScreenFull = resources.getDimensionPixelSize(navigationBarId);
                }
                heightScreenFull += screenMetrics.heightPixels;

                // используем высоту экрана
                imageWidth = heightScreenFull / divider;
            }
        }

        return imageWidth;
    }


    /**
     * Divides the screen height by the horizontal column count when orientation is 0, otherwise
     * the screen width by the vertical column count; for example, a width of 1080 with 3 columns
     * gives a size of 360.
     */
    private int computeItemSize(Context context) {

        DisplayMetrics screenMetrics = context.getResources().getDisplayMetrics();

        int dimension;
        int columnsCount;

        // если прокрутка горизонтальная
        if (orientation == 0) {
            dimension = screenMetrics.heightPixels;
            columnsCount = context.getResources().getInteger(R.integer.ag_grid_columns_horizontal);
        }
        // если прокрутка вертикальная
        else {
            dimension = screenMetrics.widthPixels;
            columnsCount = context.getResources().getInteger(R.integer.ag_grid_columns);
        }

        int size;

        // A column count of 0 returns size 0 instead of dividing by zero.
        if (columnsCount == 0) {
            size = 0;
        }
        else {
            size = dimension / columnsCount;
        }

        return size;
    }



    /**
     * Looks up the progress bar, image and title by id in whichever of the three layouts was
     * inflated.
     */
    static class GridViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private ImageView imageView;
        private TextView titleView;
        int borderColor;


        public GridViewHolder(View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.ag_progressbar);
            imageView = itemView.findViewById(R.id.ag_imageView);
            titleView = itemView.findViewById(R.id.ag_textview_album_name);
        }


        /**
         * One listener per holder, so callbacks only touch this cell's progress bar; only start
         * and completion change the views.
         */
        final ImageLoadingListener loadingListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }


            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }


            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
                // Here view is the ImageView, so the border colour appears only after a successful
                // load.
                view.setBackgroundColor(borderColor);
            }


            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        };
    }

}
