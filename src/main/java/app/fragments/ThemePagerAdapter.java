/*
 * Supplies the pages and tab titles for a pager of background and theme fragments. The page count
 * and titles are fixed at construction. getItem creates a new fragment from the stored context for
 * each position the pager requests.
 */
package app.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class ThemePagerAdapter extends FragmentStatePagerAdapter {


    /**
     * getCount returns this value unchecked.
     */
    int count;
    Context context;
    private String[] titles;

    public ThemePagerAdapter(FragmentManager fm, int numoftabs, Context ctx,String[] titles) {
        super(fm);
        context = ctx;
        count = numoftabs;
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs at least as many entries as getCount() returns.
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {

        // Positions 0 to 5 each map to a fixed fragment.
        if (position == 0) {

            return new BackgroundsFragment( context);
        } else if (position == 1) {


            return new SmokeBackgroundsFragment( context);
        } else if (position == 2) {
            return new GeometryBackgroundFragment( context);
        } else if (position == 3) {
            return new LoveFragment( context);
        } else if (position == 4) {
            return new FlowerBackgroundFragment( context);
        } else if (position == 5) {
            return new PaintFragment( context);
        }


        // Position 6 and any higher position get NeonFragment, so a count of 7 shows each fragment
        // once.
        return new NeonFragment( context);
    }


    @Override
    public int getCount() {
        return count;
    }

    /**
     * Returning POSITION_NONE makes notifyDataSetChanged drop and recreate every page through
     * getItem.
     */
    @Override
    public int getItemPosition(Object object) {
        //refresh all fragments when data set changed
        return POSITION_NONE;
    }
}
