/*
 * Reads the size from the context's display metrics and returns a new two-element list, with the
 * width first and then the height, both in pixels.
 */
package app.ads;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

public abstract class ScreenSizes {
    /**
     * Returns the display size in pixels: [0] width, [1] height.
     */
    public static List<Integer> getDimensions(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        List<Integer> sizes = new ArrayList<>();
        sizes.add(displayMetrics.widthPixels);
        sizes.add(displayMetrics.heightPixels);
        return sizes;
    }
}
