package brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import app.ads.AppConstants;

/**
 * The brushes of the drawing tool, one for each entry of AppConstants.resourceIds and in the same
 * order. Each brush takes its colour from its preview drawable, so the preview shows what it
 * draws.
 */
public class BrushProvider {
    /**
     * The widest stroke of the paint surface (StickerView draws at most 40 dp).
     */
    private static final float MAX_SIZE_DP = 40f;

    public static BrushItem[] getBrushes(Context context) {
        BrushItem[] brushes = new BrushItem[AppConstants.resourceIds.length];
        for (int i = 0; i < brushes.length; i++) {
            brushes[i] = new BrushItem(previewColor(context, AppConstants.resourceIds[i]), MAX_SIZE_DP);
        }
        return brushes;
    }

    /**
     * The opaque colour of the preview's centre pixel; black when the preview is no bitmap or is
     * clear there.
     */
    private static int previewColor(Context context, int resId) {
        Bitmap preview = BitmapFactory.decodeResource(context.getResources(), resId);
        if (preview == null) {
            return Color.BLACK;
        }
        int pixel = preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 2);
        preview.recycle();
        if (Color.alpha(pixel) == 0) {
            return Color.BLACK;
        }
        return pixel | 0xFF000000;
    }
}
