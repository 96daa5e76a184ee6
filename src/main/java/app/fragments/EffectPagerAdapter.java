/*
 * Supplies the pages and tab titles for a pager of effect fragments. The caller fixes the page
 * count and the titles array at construction. getItem builds a new fragment from the stored
 * context for whichever position the pager asks for. getItemPosition makes every page be rebuilt
 * after a data change.
 */
package app.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class EffectPagerAdapter extends FragmentStatePagerAdapter {


    /**
     * getCount returns this value as given, without checking it against titles.length.
     */
    int count;
    Context context;
    String[] titles;

    public EffectPagerAdapter(FragmentManager fm, int numoftabs, Context ctx, String[] titles) {
        super(fm);
        context = ctx;
        count = numoftabs;
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Throws ArrayIndexOutOfBoundsException when position is at or past titles.length.
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {

        // Positions 0 to 8 map to fixed fragments. Any other value gets LetterbatFontFragment.
        // Position 1 is ThreeDFragment, not ThreeDWatercolorFragment.
        if (position == 0) {

            // Each call builds a new fragment. The pager calls getItem only when it holds no live
            // fragment for that position.
            return new FontsFragment( context);
        } else if (position == 1) {


            return new ThreeDFragment( context);
        } else if (position == 2) {
            return new CalligraphyFragment( context);
        } else if (position == 3) {
            return new DecorativeFontFragment( context);
        } else if (position == 4) {
            return new CursiveFragment( context);
        } else if (position == 5) {
            return new GrungeFontFragment( context);
        } else if (position==6)
        {
            return new BrushedFontFragment( context);
        } else if (position==7)
        {
            return new ComicFragment( context);
        } else if (position==8)
        {
            return new HalloweenFontFragment( context);
        }


        // With a count of 10, position 9 lands here, as would any higher position.
        return new LetterbatFontFragment( context);
    }


    @Override
    public int getCount() {
        return count;
    }

    /**
     * POSITION_NONE marks every page as removed, so notifyDataSetChanged destroys the current
     * pages and calls getItem again for each.
     */
    @Override
    public int getItemPosition(Object object) {
        //refresh all fragments when data set changed
        return POSITION_NONE;
    }
}
