/*
 * Shows a list of categories through AGAdapterGridCategories in a ViewPager linked to a TabLayout.
 * newInstance places the list in the arguments, and onCreate builds the adapter on the child
 * fragment manager. onCreate also resolves the edge-glow color, from the theme on a fresh start or
 * from saved state on re-creation, and onCreateView then applies both to the new views. Each tab
 * selection is sent as an analytics event when AGGoogleAnalytics is initialised.
 */
package ru.nortezo.ag.agallery.fragment.grid;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

import ru.nortezo.ag.agallery.R;
import ru.nortezo.ag.agallery.adapter.AGAdapterGridCategories;
import ru.nortezo.ag.agallery.analytics.AGGoogleAnalytics;
import ru.nortezo.ag.agallery.data.AGCategory;
import ru.nortezo.ag.agallery.service.AGEdgeEffect;

/**
 * This public class is the fragment of grid categories.
 * <p/>
 */

public class AGFragmentGridCategories
        extends Fragment {

    /**
     * Built on the child fragment manager, so its page fragments are nested inside this fragment;
     * null when there are no categories.
     */
    private AGAdapterGridCategories adapter;
    private ArrayList<AGCategory> categories;

    //Animation for fragment
    private Animation enterAnimation;
    private Animation exitAnimation;

    /**
     * Saved in onSaveInstanceState and restored in onCreate instead of being read from the theme
     * again.
     */
    private int edgeEffectColor;

    public AGFragmentGridCategories() {
        // Constructor have empty.
    }

    /**
     * Create instance AGFragmentGridCategories and return him.
     *
     * @param data {@link AGCategory} - data category.
     * @return {@link AGFragmentGridCategories} - instance of grid fragment
     */
    public static AGFragmentGridCategories newInstance(ArrayList<AGCategory> data) {
        Bundle args = new Bundle();
        // onCreate reads the list back under this same key.
        args.putParcelableArrayList("AG_TAG_DATA", data);

        AGFragmentGridCategories fragment = new AGFragmentGridCategories();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The {@link android.support.v4.view.ViewPager} that will host the section contents.
     */
    protected ViewPager mViewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ag_grid_categories, container, false);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.ag_tabLayout);
        // Added before setupWithViewPager so selections made through the pager are also reported.
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        // Applied directly when the view is built, for both the tab strip and the pager.
        AGEdgeEffect.setEdgeEffectColor(tabLayout, edgeEffectColor);

        mViewPager = (ViewPager) view.findViewById(R.id.ag_viewPager);
        AGEdgeEffect.setEdgeEffectColor(mViewPager, edgeEffectColor);

        // Without an adapter the pager has no pages and setupWithViewPager creates no tabs.
        if (adapter != null) {
            mViewPager.setAdapter(adapter);
        }

        // When swiping between different sections, select the corresponding
        // tab.
        tabLayout.setupWithViewPager(mViewPager);

        return view;
    }


    final private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            if (AGGoogleAnalytics.isInit()) {
                // Uses the first tracker in the list; the event has the UI category, the
                // select-category action and the tab's title as label.
                AGGoogleAnalytics.getInstance().get(0).send(new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.ag_ga_category_ui))
                        .setAction(getResources().getString(R.string.ag_ga_action_select_category))
                        .setLabel((String) tab.getText())
                        .build());
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            //empty
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            //empty
        }
    };

    @Override
    public void onDestroyView() {
        mViewPager = null;

        super.onDestroyView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start reads the theme with -1 as "not set"; re-creation takes the value written
        // by onSaveInstanceState.
        if (savedInstanceState == null) {
            TypedArray a = getContext().obtainStyledAttributes(R.styleable.gallery_view);
            edgeEffectColor = a.getColor(R.styleable.gallery_view_ag_edge_effect_color,
                    -1);
            if (edgeEffectColor == -1) {
                edgeEffectColor = getContext().getResources().getColor(R.color.ag_md_edge_effect_color);
            }
            a.recycle();
        } else {
            edgeEffectColor = savedInstanceState.getInt("AG_TAG_EDGE_EFFECT_COLOR");
        }


        // Categories are not saved with the state; they come back from the arguments on every
        // onCreate.
        Bundle args = getArguments();
        if (args != null) {
            categories = args.getParcelableArrayList("AG_TAG_DATA");
        } else {
            categories = null;
        }

        enterAnimation = null;
        exitAnimation = null;

        adapter = null;
        if (categories != null) {
            adapter = new AGAdapterGridCategories(getChildFragmentManager(), categories);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the edge color is written to the saved state.
        outState.putInt("AG_TAG_EDGE_EFFECT_COLOR", edgeEffectColor);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (nextAnim == 0) {
            return null;
        }
        // Each animation is loaded on the first transition in its direction and reused afterwards,
        // even if a later nextAnim differs; onCreate resets both to null.
        if (enter) {
            if (enterAnimation == null) {
                enterAnimation = AnimationUtils.loadAnimation(getContext(), nextAnim);
            }
            return enterAnimation;
        }

        if (exitAnimation == null) {
            exitAnimation = AnimationUtils.loadAnimation(getContext(), nextAnim);
        }
        return exitAnimation;
    }
}
