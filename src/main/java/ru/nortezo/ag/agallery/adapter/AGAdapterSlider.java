/*
 * Pager adapter that turns each AGItem into a slider page: AGImage items get an image fragment,
 * and every other item is cast to AGVideo for a video fragment. setData swaps the list, and
 * because getItemPosition returns POSITION_NONE, the pager then recreates all of its pages.
 */
package ru.nortezo.ag.agallery.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import ru.nortezo.ag.agallery.data.item.AGItem;
import ru.nortezo.ag.agallery.data.item.ext.AGImage;
import ru.nortezo.ag.agallery.data.item.ext.AGVideo;
import ru.nortezo.ag.agallery.fragment.slider.AGFragmentSliderImage;
import ru.nortezo.ag.agallery.fragment.slider.AGFragmentSliderVideo;

public class AGAdapterSlider extends FragmentStatePagerAdapter {
    private ArrayList<AGItem> items;

    public AGAdapterSlider(FragmentManager fm, ArrayList<AGItem> data) {
        super(fm);

        items = data;
    }


    @Override
    public Fragment getItem(int position) {
        AGItem item = items.get(position);

        // если это изображение
        if (item instanceof AGImage) {
            return AGFragmentSliderImage.newInstance((AGImage) item);
        }
        // если это видео
        else {
            return AGFragmentSliderVideo.newInstance((AGVideo) item);
        }
    }


    @Override
    public int getItemPosition(final Object object) {
        // Forces existing pages to be rebuilt after setData instead of being kept at their old
        // positions.
        return POSITION_NONE;
    }


    @Override
    public int getCount() {
        return items.size();
    }


    public void setData(final ArrayList<AGItem> data) {
        this.items = data;

        notifyDataSetChanged();
    }
}
