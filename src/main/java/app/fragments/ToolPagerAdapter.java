/*
 * Supplies the pages and tab titles for a pager of drawing tool fragments. The page count and
 * titles are fixed at construction. Each requested position gets a new fragment built from the
 * stored context.
 */
package app.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class ToolPagerAdapter extends FragmentStatePagerAdapter {


    /**
     * Number of pages reported by getCount. It is not checked against titles.
     */
    int count;
    Context context;
    String[] titles;

    public ToolPagerAdapter(FragmentManager fm, int numoftabs, Context ctx, String[] titles) {
        super(fm);
        context = ctx;
        count = numoftabs;
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {

        // Position 0 is ThreeDWatercolorFragment, and positions 1 and 2 are fixed. Any other
        // position gets SprayFragment.
        if (position == 0) {
            // Passes the stored context through the one-argument constructor, which the fragment
            // needs to register its broadcast receivers.
            return new ThreeDWatercolorFragment( context);
        } else if (position == 1) {
            return new SmokeFragment( context);
        } else if (position == 2) {
            return new BrushFragment( context);
        }
        return new SprayFragment( context);
    }


    @Override
    public int getCount() {
        return count;
    }

    /**
     * POSITION_NONE makes the pager recreate every page through getItem after
     * notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
        //refresh all fragments when data set changed
        return POSITION_NONE;
    }
}
