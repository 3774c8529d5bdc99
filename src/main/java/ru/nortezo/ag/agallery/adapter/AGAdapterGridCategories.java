/*
 * Pager adapter that builds one AGFragmentGrid page for each AGCategory and uses the category's
 * name as the page title.
 */
package ru.nortezo.ag.agallery.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import ru.nortezo.ag.agallery.data.AGCategory;
import ru.nortezo.ag.agallery.fragment.grid.AGFragmentGrid;

public class AGAdapterGridCategories extends FragmentStatePagerAdapter {
    private ArrayList<AGCategory> categories;

    public AGAdapterGridCategories(FragmentManager fm, ArrayList<AGCategory> data) {
        super(fm);
        categories = data;
    }


    @Override
    public Fragment getItem(int position) {
        return AGFragmentGrid.newInstance(categories.get(position));
    }


    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager discard and recreate every page on notifyDataSetChanged,
        // so a new list shows even when the count is unchanged.
        return POSITION_NONE;
    }


    @Override
    public int getCount() {
        return categories.size();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getName();
    }


    /**
     * Replaces the list reference and triggers the full page rebuild described above.
     */
    public void setData(final ArrayList<AGCategory> data) {
        this.categories = data;

        notifyDataSetChanged();
    }
}
