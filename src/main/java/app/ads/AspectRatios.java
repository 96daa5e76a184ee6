package app.ads;

import java.util.LinkedHashMap;

public abstract class AspectRatios {
    /**
     * Each value is width x height x reduced ratio; e.g. 1080x566 reduces to 540:283.
     * LinkedHashMap keeps this insertion order.
     */
    public static LinkedHashMap ratios = new LinkedHashMap();
    public static String label = "394";

    static {
        ratios.put(2131755147, "1080x1080x1x1");
        ratios.put(2131755145, "1080x566x540x283");
        ratios.put(2131755146, "1080x1350x4x5");
        ratios.put(2131755148, "1080x1920x9x16");
        ratios.put(2131755138, "820x310x82x31");
        ratios.put(2131755139, "1200x630x40x21");
        ratios.put(2131755190, "1500x500x3x1");
        ratios.put(2131755191, "880x440x2x1");
        ratios.put(2131755181, "1080x1920x9x16");
    }
}
