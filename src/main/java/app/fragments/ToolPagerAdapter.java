package app.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.n_2;
import androidx.fragment.app.u_2;

/**
 * Builds the tool tabs. The count comes from numoftabs, and titles needs that many entries.
 */
public class ToolPagerAdapter extends u_2 {


    int count;
    Context context;
    String[] titles;

    public ToolPagerAdapter(n_2 fm, int numoftabs, Context ctx, String[] titles) {
        super(fm);
        context = ctx;
        count = numoftabs;
        this.titles = titles;
    }

    @Override
    public CharSequence e(int position) {
        return titles[position];
    }

    @Override
    public Fragment p(int position) {

        // Position 0 is ThreeDFragment2, and positions 1 and 2 are fixed. Any other position gets
        // SprayFragment.
        if (position == 0) {
            return new ThreeDFragment2( context);
        } else if (position == 1) {
            return new SmokeFragment( context);
        } else if (position == 2) {
            return new BrushFragment( context);
        }
        return new SprayFragment( context);
    }


    @Override
    public int c() {
        return count;
    }

    @Override
    public int d(Object Object) {
        //refresh all fragments when data set changed
        return -2;
    }
}
