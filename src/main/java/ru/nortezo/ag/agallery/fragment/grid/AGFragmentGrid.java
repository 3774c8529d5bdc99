/*
 * Shows the albums of one category as a RecyclerView grid, with an optional AdMob banner.
 * newInstance stores the category in the arguments. onAttach captures the host as the click
 * listener, and onCreate then reads orientation, span count and edge-glow color from the
 * gallery_view theme attributes (falling back to resources) and builds the AGAdapterGrid.
 * onCreateView uses those values for the layout manager and AGItemDecoratorGridItem, so onCreate
 * must have run first, as the Fragment lifecycle ensures. The banner is paused, resumed and
 * destroyed along with the fragment.
 */
package ru.nortezo.ag.agallery.fragment.grid;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.android.gms.ads.AdView;

import ru.nortezo.ag.agallery.R;
import ru.nortezo.ag.agallery.adapter.AGAdapterGrid;
import ru.nortezo.ag.agallery.admob.AGAdMob;
import ru.nortezo.ag.agallery.data.AGAlbum;
import ru.nortezo.ag.agallery.data.AGCategory;
import ru.nortezo.ag.agallery.service.AGEdgeEffect;

/**
 * This public class is the fragment of grid.
 * <p/>
 * Activity that use this fragment can implement the AGGridListener.<br />
 * If implementation of the AGGridListener interface in the Activity,<br />
 * then you will be able to listen click on item (on the album).<br />
 * AGGridListener.onClickAlbum(int position, AGAlbum item) {}
 */

public class AGFragmentGrid
        extends Fragment {

    /**
     * GridLayoutManager.HORIZONTAL or another value taken from the theme or resources; the layout
     * manager, the decorator and the adapter all receive it.
     */
    private int orientation;
    /**
     * In a horizontal grid GridLayoutManager treats the span as the number of rows; otherwise it
     * is the number of columns.
     */
    private int spanCount;

    private RecyclerView recyclerView;

    /**
     * Built once in onCreate and kept across view re-creation, so each new RecyclerView reuses the
     * same adapter.
     */
    private RecyclerView.Adapter adapter;
    private AGCategory category;
    /**
     * Set in onAttach, which runs before onCreate, so the adapter receives it; null when the host
     * does not implement AGGridListener.
     */
    private AGGridListener gridListener;

    //Animation for fragment
    private Animation enterAnimation;
    private Animation exitAnimation;

    /**
     * Resolved in onCreate and applied to the RecyclerView after its first layout.
     */
    private int edgeEffectColor;

    private AdView adView;

    public AGFragmentGrid() {
        // Constructor have empty.
    }

    /**
     * Create instance AGFragmentGrid and return him.
     *
     * @param data {@link AGCategory} - data category.
     * @return {@link AGFragmentGrid} - instance of grid fragment
     */
    public static AGFragmentGrid newInstance(AGCategory data) {
        Bundle args = new Bundle();
        // onCreate reads the category back under this same key.
        args.putParcelable("AG_TAG_DATA", data);

        AGFragmentGrid fragment = new AGFragmentGrid();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ag_grid, container, false);
        Context context = getContext();
        // reverseLayout is false, so item 0 sits at the top-left.
        GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount, orientation, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.ag_recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        // addPadding is false, so the shadow offsets come from elevation alone and ignore the
        // corner radius.
        recyclerView.addItemDecoration(new AGItemDecoratorGridItem(context, spanCount, orientation, false));
        // The color is applied on the first global layout, once the RecyclerView is laid out; the
        // listener then removes itself so it runs once per view.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                AGEdgeEffect.setEdgeEffectColor(recyclerView, edgeEffectColor);
                // removeOnGlobalLayoutListener exists only from API 16; older devices need the
                // deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    //noinspection deprecation
                    recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        // With no category there is no adapter and the grid stays empty.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }

        // adView stays null when AdMob is not initialised; onPause and onResume test the same
        // flag before using it.
        if (AGAdMob.isInit()) {
            adView = AGAdMob.addAlbumsGridBanner(context, (ViewGroup) view);
        } else {
            adView = null;
        }


        return view;
    }

    @Override
    public void onDestroyView() {
        // Drops the reference so the destroyed view hierarchy is not kept while the fragment lives
        // on.
        recyclerView = null;
        // The banner belongs to this view; the next onCreateView adds a new one.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the gallery_view attributes from the context's theme; each lookup uses -1 as "not
        // set" and then falls back to a resource value.
        TypedArray a = getContext().obtainStyledAttributes(R.styleable.gallery_view);
        orientation = a.getInt(R.styleable.gallery_view_ag_grid_orientation, -1);
        if (orientation == -1) { //default value from resources
            orientation = getContext().getResources().getInteger(R.integer.ag_md_grid_orientation);
        }
        // The orientation picks which attribute gives the span: horizontal_span for horizontal
        // grids, vertical_span otherwise.
        if (orientation == GridLayoutManager.HORIZONTAL) { //horizontal ? columns_horizontal : columns

            //number of columns
            spanCount = a.getInt(R.styleable.gallery_view_ag_grid_horizontal_span,
                    -1);
            if (spanCount == -1) { //default value from resources
                spanCount = getResources().getInteger(R.integer.ag_grid_columns_horizontal);
            }
        } else {
            spanCount = a.getInt(R.styleable.gallery_view_ag_grid_vertical_span,
                    -1);
            if (spanCount == -1) { //default value from resources
                spanCount = getResources().getInteger(R.integer.ag_grid_columns);
            }
        }
        edgeEffectColor = a.getColor(R.styleable.gallery_view_ag_edge_effect_color,
                -1);
        if (edgeEffectColor == -1) {
            edgeEffectColor = getContext().getResources().getColor(R.color.ag_md_edge_effect_color);
        }
        a.recycle();


        // The cached animations are cleared; onCreateAnimation fills them again.
        enterAnimation = null;
        exitAnimation = null;

        // A fragment made without newInstance has no arguments, which leaves category null.
        Bundle args = getArguments();
        if (args != null) {
            category = args.getParcelable("AG_TAG_DATA");
        } else {
            category = null;
        }

        if (category != null) {
            // gridListener may be null here; the adapter gets whatever onAttach found.
            adapter = new AGAdapterGrid(getContext(),
                    category.getAlbums(),
                    orientation,
                    gridListener);
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onCreateView has already set the adapter on this same RecyclerView, so this call sets it
        // again.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onDestroy() {
        // The banner may already have been destroyed and cleared in onDestroyView; only a
        // reference still held is destroyed here.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (AGAdMob.isInit()) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AGAdMob.isInit()) {
            adView.resume();
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // A nextAnim of 0 means the transaction asked for no animation resource, and returning
        // null lets the Fragment use its default handling.
        if (nextAnim == 0) {
            return null;
        }

        if (enter) {
            // Loaded for each call, so every transition plays the animation it asks for.
            enterAnimation = AnimationUtils.loadAnimation(getContext(), nextAnim);
            return enterAnimation;
        }

        exitAnimation = AnimationUtils.loadAnimation(getContext(), nextAnim);
        return exitAnimation;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an activity or context that implements AGGridListener receives album clicks.
        if (context instanceof AGGridListener) {
            gridListener = (AGGridListener) context;
        } else {
            gridListener = null;
        }
    }

    /**
     * AGGrid Listener. Listen click event on item (on the album).
     */
    public interface AGGridListener {
        /**
         * The click event on the item (on the albums).
         *
         * @param position     int:      Object position.
         * @param item         {@link AGAlbum} the object data on which the click.
         */
        void onClickAlbum(int position, AGAlbum item);
    }


    /**
     * Gives each cell spacing from the theme. Outer edges get the full spacing, inner edges get
     * half, and each value is reduced by the card shadow offset and clamped at 0. Because two
     * neighbours each add half, the gap between cells equals one full spacing.
     */
    public static final class AGItemDecoratorGridItem
            extends RecyclerView.ItemDecoration {

        private final int spanCount;
        /**
         * Recomputed on every getItemOffsets call from the item position; it holds no state
         * between items.
         */
        private int currentRow = 0;

        private int verticalSpacing;
        private int horizontalSpacing;
        private int orientation;

        /**
         * The shadow extent of a cell, subtracted from the spacing so the visible gap counts the
         * shadow as part of the space.
         */
        private final float verticalOffset;
        private final float horizontalOffset;

        /**
         * addPadding adds the corner part to the offsets; the grid fragment passes false.
         */
        public AGItemDecoratorGridItem(Context context, int spanCount, int orientation, boolean addPadding) {
            TypedArray a = context.obtainStyledAttributes(R.styleable.gallery_view);

            this.orientation = orientation;

            //vertical
            verticalSpacing = a.getDimensionPixelSize(R.styleable.gallery_view_ag_grid_vertical_spacing,
                    -1);
            if (verticalSpacing == -1) {
                verticalSpacing = context.getResources().getDimensionPixelSize(R.dimen.ag_md_grid_vertical_spacing);
            }
            //horizontal
            horizontalSpacing = a.getDimensionPixelSize(R.styleable.gallery_view_ag_grid_horizontal_spacing,
                    -1);
            if (horizontalSpacing == -1) {
                horizontalSpacing = context.getResources().getDimensionPixelSize(R.dimen.ag_md_grid_horizontal_spacing);
            }
            //span
            this.spanCount = spanCount;
            //radius
            int cornerRadius = a.getDimensionPixelSize(R.styleable.gallery_view_ag_grid_item_corner_radius,
                    -1);
            if (cornerRadius == -1) {
                cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.ag_md_grid_item_corner_radius);
            }
            //elevation
            int elevation = a.getDimensionPixelSize(R.styleable.gallery_view_ag_grid_item_max_elevation,
                    -1);
            if (elevation == -1) {
                elevation = context.getResources().getDimensionPixelSize(R.dimen.ag_md_grid_item_max_elevation);
            }

            // Elevation and radius are whole pixels, widened to float for the offset formulas.
            verticalOffset = calculateVerticalOffset(elevation, cornerRadius, addPadding);
            horizontalOffset = calculateHorizontalOffset(elevation, cornerRadius, addPadding);

            a.recycle();
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // This is the adapter position, so the offsets depend on the item's index rather than
            // its on-screen slot.
            int itemPosition = parent.getChildAdapterPosition(view);
            // Integer division: with spanCount 3, position 7 is in row 2.
            currentRow = itemPosition / spanCount;

            int decorationLeft = 0;
            int decorationTop = 0;
            int decorationRight = 0;
            int decorationBottom = 0;
            // In a vertical grid, position % spanCount == 0 is the first column. In a horizontal
            // grid, items fill each column top to bottom, so positions below spanCount form the
            // first column. Example with spacing 16 and offset 4: the outer edge gets 12, an inner
            // edge gets 16/2 - 4 = 4.
            if (orientation == GridLayoutManager.VERTICAL) {
                if (itemPosition % spanCount == 0) { //first column
                    decorationLeft = (int) (horizontalSpacing - horizontalOffset);
                } else {
                    decorationLeft = (int) ((horizontalSpacing / 2) - horizontalOffset);
                }
            } else {
                if (itemPosition < spanCount) {
                    decorationLeft = (int) (horizontalSpacing - horizontalOffset);
                } else {
                    decorationLeft = (int) ((horizontalSpacing / 2) - horizontalOffset);
                }
            }
            if (orientation == GridLayoutManager.VERTICAL) {
                if (itemPosition < spanCount) { //first row
                    decorationTop = (int) (verticalSpacing - verticalOffset);
                } else {
                    decorationTop = (int) ((verticalSpacing / 2) - verticalOffset);
                }
            } else {
                // In a horizontal grid, position % spanCount == 0 is the top row.
                if (itemPosition % spanCount == 0) {
                    decorationTop = (int) (verticalSpacing - verticalOffset);
                } else {
                    decorationTop = (int) ((verticalSpacing / 2) - verticalOffset);
                }
            }
            if (orientation == GridLayoutManager.VERTICAL) {
                // The last column holds the last position of a row; with spanCount 3, position 5
                // is in row 1 and 2*3 - 1 = 5 matches.
                if ((currentRow + 1) * spanCount - 1 == itemPosition) { //last column
                    decorationRight = (int) (horizontalSpacing - horizontalOffset);
                } else {
                    decorationRight = (int) ((horizontalSpacing / 2) - horizontalOffset);
                }
            } else {
                // Example with spanCount 3 and 10 items: position 7 is in row 2, and 8 + 3 = 11 >
                // 10 gives full spacing. Position 4 gives 5 + 3 = 8, which is not greater than 10,
                // so it gets half spacing.
                if ((((currentRow + 1) * spanCount - 1) + spanCount) > state.getItemCount()) {
                    decorationRight = (int) (horizontalSpacing - horizontalOffset);
                } else {
                    decorationRight = (int) ((horizontalSpacing / 2) - horizontalOffset);
                }
            }

            // Every item gets the same half-spacing bottom, with no special case for the last row.
            decorationBottom = (int) ((verticalSpacing / 2) - verticalOffset);

            // When the shadow offset is larger than the spacing the result would be negative, and
            // a negative offset would pull items together; the clamp keeps it at 0.
            if (decorationLeft < 0) {
                decorationLeft = 0;
            }
            if (decorationTop < 0) {
                decorationTop = 0;
            }
            if (decorationRight < 0) {
                decorationRight = 0;
            }
            if (decorationBottom < 0) {
                decorationBottom = 0;
            }
            outRect.set(decorationLeft, decorationTop, decorationRight, decorationBottom);
        }

        /**
         * cos 45° is about 0.7071, so (1 - cos45) times the radius is about 0.29 of the corner
         * radius.
         */
        static final double cos45Degrees = Math.cos(Math.toRadians(45));

        /**
         * Vertical offset is 1.5 times the elevation, e.g. elevation 4 gives 6, plus the corner
         * part when addPadding is set.
         */
        private float calculateVerticalOffset(float maxElevation,
                                              float cornerRadius,
                                              boolean addPadding) {

            // Shadow offset of the item, optionally including the rounded corner.
            return (addPadding ? (float) (maxElevation * 1.5f + ((1 - cos45Degrees) * cornerRadius))
                    : (maxElevation * 1.5f));
        }

        /**
         * Horizontal offset is the elevation itself, e.g. 4, plus the corner part when addPadding
         * is set.
         */
        private float calculateHorizontalOffset(float maxElevation,
                                                float cornerRadius,
                                                boolean addPadding) {

            // Shadow offset of the item, optionally including the rounded corner.
            return addPadding ? (float) (maxElevation + ((1 - cos45Degrees) * cornerRadius))
                    : maxElevation;
        }
    }
}
