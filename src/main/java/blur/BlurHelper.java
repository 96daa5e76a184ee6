package blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Blurs a copy of a bitmap and shows it in an ImageView:
 * {@code BlurHelper.with(ctx).radius(r).source(bitmap).into(imageView)}. The source bitmap is
 * left as it is. The blur is a box blur run twice in each direction, on premultiplied colours so
 * that clear pixels do not darken the edges of what they border.
 */
public class BlurHelper {

    private int radius = 10;
    private Bitmap source;

    public static BlurHelper with(Context context) {
        return new BlurHelper();
    }

    public BlurHelper radius(int radius) {
        this.radius = radius;
        return this;
    }

    public BlurHelper source(Bitmap source) {
        this.source = source;
        return this;
    }

    /**
     * Does nothing without a source.
     */
    public void into(ImageView imageView) {
        if (source == null) {
            return;
        }
        imageView.setImageBitmap(blur(source, radius));
    }

    private static Bitmap blur(Bitmap source, int radius) {
        Bitmap copy = source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return copy;
        }
        int width = copy.getWidth();
        int height = copy.getHeight();
        int[] pixels = new int[width * height];
        int[] temp = new int[width * height];
        copy.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = premultiply(pixels[i]);
        }
        for (int pass = 0; pass < 2; pass++) {
            for (int y = 0; y < height; y++) {
                blurLine(pixels, temp, y * width, 1, width, radius);
            }
            for (int x = 0; x < width; x++) {
                blurLine(temp, pixels, x, width, height, radius);
            }
        }
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = unpremultiply(pixels[i]);
        }

        copy.setPixels(pixels, 0, width, 0, 0, width, height);
        return copy;
    }

    /**
     * Averages each pixel of one row or column with the radius pixels on each side, repeating the
     * end pixels past the ends.
     */
    private static void blurLine(int[] in, int[] out, int offset, int stride, int length, int radius) {
        int window = 2 * radius + 1;
        int sumA = 0, sumR = 0, sumG = 0, sumB = 0;
        for (int i = -radius; i <= radius; i++) {
            int pixel = in[offset + clamp(i, length) * stride];
            sumA += pixel >>> 24;
            sumR += (pixel >> 16) & 0xFF;
            sumG += (pixel >> 8) & 0xFF;
            sumB += pixel & 0xFF;
        }
        for (int i = 0; i < length; i++) {
            out[offset + i * stride] = ((sumA / window) << 24) | ((sumR / window) << 16)
                    | ((sumG / window) << 8) | (sumB / window);
            int added = in[offset + clamp(i + radius + 1, length) * stride];
            int removed = in[offset + clamp(i - radius, length) * stride];
            sumA += (added >>> 24) - (removed >>> 24);
            sumR += ((added >> 16) & 0xFF) - ((removed >> 16) & 0xFF);
            sumG += ((added >> 8) & 0xFF) - ((removed >> 8) & 0xFF);
            sumB += (added & 0xFF) - (removed & 0xFF);
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }

    private static int premultiply(int color) {
        int a = color >>> 24;
        int r = ((color >> 16) & 0xFF) * a / 255;
        int g = ((color >> 8) & 0xFF) * a / 255;
        int b = (color & 0xFF) * a / 255;
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int unpremultiply(int color) {
        int a = color >>> 24;
        if (a == 0) {
            return 0;
        }
        int r = Math.min(255, ((color >> 16) & 0xFF) * 255 / a);
        int g = Math.min(255, ((color >> 8) & 0xFF) * 255 / a);
        int b = Math.min(255, (color & 0xFF) * 255 / a);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
