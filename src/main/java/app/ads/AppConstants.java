/*
 * Holds app-wide static values: a preferences name, a shared item list, a slot for a placeholder
 * bitmap and the drawable ids of the brush images.
 */
package app.ads;

import android.graphics.Bitmap;

import java.util.ArrayList;

import jack.nameartsmokeeffect.nameartsmokeeffect.R;

public abstract class AppConstants {
    public static String prefName = "CALLIPREF";
    /**
     * Raw ArrayList with no element type, so any object can be added and readers must cast what
     * they take out.
     */
    public static ArrayList items = new ArrayList<>();
    public static Bitmap placeholderImage = null;

    /**
     * 30 entries, so valid indices are 0 to 29; some drawables, such as brush_26, appear at more
     * than one index.
     */
    public static int[] resourceIds = {
            R.drawable.brush_1, R.drawable.brush_2, R.drawable.brush_6, R.drawable.brush_30,
            R.drawable.brush_18, R.drawable.brush_4, R.drawable.brush_5, R.drawable.brush_6,
            R.drawable.brush_9, R.drawable.brush_7, R.drawable.brush_8, R.drawable.brush_10,
            R.drawable.brush_11, R.drawable.brush_12, R.drawable.brush_13, R.drawable.brush_14,
            R.drawable.brush_15, R.drawable.brush_16, R.drawable.brush_17, R.drawable.brush_19,
            R.drawable.brush_20, R.drawable.brush_11, R.drawable.brush_23, R.drawable.brush_24,
            R.drawable.brush_25, R.drawable.brush_26, R.drawable.brush_27, R.drawable.brush_26,
            R.drawable.brush_26, R.drawable.brush_26
    };
}
