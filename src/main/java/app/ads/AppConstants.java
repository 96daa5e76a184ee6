package app.ads;

import android.graphics.Bitmap;

import java.util.ArrayList;

public abstract class AppConstants {
    public static String prefName = "CALLIPREF";
    public static ArrayList items = new ArrayList<>();
    public static Bitmap placeholderImage = null;

    /**
     * Lookups by position depend on this order. Several ids repeat, so different positions can
     * give the same resource.
     */
    public static int[] resourceIds = {
            2131231024, 2131231025, 2131231029, 2131231053, 2131231041, 2131231027, 2131231028,
            2131231029, 2131231032, 2131231030, 2131231031, 2131231033, 2131231034, 2131231035,
            2131231036, 2131231037, 2131231038, 2131231039, 2131231040, 2131231042, 2131231043,
            2131231034, 2131231046, 2131231047, 2131231048, 2131231049, 2131231050, 2131231049,
            2131231049, 2131231049
    };
}
