/*
 * Maps string resource ids of social-media formats to size specs; the LinkedHashMap returns the
 * formats in the order they are put below.
 */
package app.ads;

import java.util.LinkedHashMap;

import jack.nameartsmokeeffect.nameartsmokeeffect.R;

public abstract class AspectRatios {
    public static LinkedHashMap ratios = new LinkedHashMap();
    public static String label = "394";

    static {
        // Each value holds four numbers joined by x: width and height in pixels, then that size
        // reduced to a ratio, so 1080x566 becomes 540x283.
        ratios.put(R.string.instagram_post, "1080x1080x1x1");
        ratios.put(R.string.instagram_landscape, "1080x566x540x283");
        ratios.put(R.string.instagram_portrait, "1080x1350x4x5");
        ratios.put(R.string.instagram_story, "1080x1920x9x16");
        ratios.put(R.string.facebook_cover, "820x310x82x31");
        ratios.put(R.string.facebook_post, "1200x630x40x21");
        ratios.put(R.string.twitter_header, "1500x500x3x1");
        ratios.put(R.string.twitter_post, "880x440x2x1");
        ratios.put(R.string.snapchat_story, "1080x1920x9x16");
    }
}
