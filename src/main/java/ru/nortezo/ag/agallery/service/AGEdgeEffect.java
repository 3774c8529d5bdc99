package ru.nortezo.ag.agallery.service;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.EdgeEffect;
import android.widget.HorizontalScrollView;

import java.lang.reflect.Field;

/**
 * Colours the overscroll glow (the EdgeEffects) of the grids, the category tabs and the slider.
 * EdgeEffect takes a colour from API 21; below that, and where a view gives no way to reach its
 * edge effects, the default glow stays and the reason is logged.
 */
public class AGEdgeEffect {

    private static final String TAG = "AGEdgeEffect";

    /**
     * RecyclerView creates its edge effects lazily through its factory, so a factory that colours
     * them replaces the default one. Glows already made are dropped by setEdgeEffectFactory.
     */
    public static void setEdgeEffectColor(RecyclerView recyclerView, final int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.w(TAG, "EdgeEffect has no colour before API 21");
            return;
        }
        recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @NonNull
            @Override
            protected EdgeEffect createEdgeEffect(@NonNull RecyclerView view, int direction) {
                EdgeEffect edgeEffect = super.createEdgeEffect(view, direction);
                edgeEffect.setColor(color);
                return edgeEffect;
            }
        });
    }

    /**
     * ViewPager makes its two edge effects in its constructor and offers no setter, so they are
     * reached through its fields.
     */
    public static void setEdgeEffectColor(ViewPager viewPager, int color) {
        setFieldsColor(ViewPager.class, viewPager, color, "mLeftEdge", "mRightEdge");
    }

    /**
     * For a horizontal scroller such as TabLayout. API 29 has a setter; before it the edge effects
     * are reached through HorizontalScrollView's fields.
     */
    public static void setEdgeEffectColor(HorizontalScrollView scrollView, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            scrollView.setEdgeEffectColor(color);
        } else {
            setFieldsColor(HorizontalScrollView.class, scrollView, color, "mEdgeGlowLeft", "mEdgeGlowRight");
        }
    }

    private static void setFieldsColor(Class<?> owner, Object view, int color, String... fieldNames) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.w(TAG, "EdgeEffect has no colour before API 21");
            return;
        }
        try {
            for (String fieldName : fieldNames) {
                Field field = owner.getDeclaredField(fieldName);
                field.setAccessible(true);
                Object edgeEffect = field.get(view);
                // HorizontalScrollView has no edge effects while its overscroll mode is NEVER.
                if (edgeEffect instanceof EdgeEffect) {
                    ((EdgeEffect) edgeEffect).setColor(color);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Can't reach the edge effects of " + owner.getSimpleName() + ": " + e);
        }
    }
}
