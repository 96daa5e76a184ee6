package jack.nameartsmokeeffect.nameartsmokeeffect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * A zoomable image with a vignette drawn over it: an oval gradient over the shown image, clear in
 * the middle and reaching the vignette colour at the corners. Intensity runs from -100 to 100:
 * positive values darken the edges with the colour, negative values lighten them with white, and
 * 0 draws nothing. Feather runs from 0 (a narrow edge band) to 1 (the fade starts at the centre).
 */
public class VignetteImageView extends ImageViewTouch {

    private int vignetteIntensity = 0;
    private float vignetteFeather = 0.35f;
    private int vignetteColor = Color.BLACK;

    private final Paint vignettePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();

    public VignetteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getVignetteIntensity() {
        return vignetteIntensity;
    }

    public void setVignetteIntensity(int intensity) {
        vignetteIntensity = Math.max(-100, Math.min(100, intensity));
        invalidate();
    }

    public float getVignetteFeather() {
        return vignetteFeather;
    }

    public void setVignetteFeather(float feather) {
        vignetteFeather = Math.max(0f, Math.min(1f, feather));
        invalidate();
    }

    public void setVignetteColor(int color) {
        vignetteColor = color;
        invalidate();
    }

    /**
     * Undoes any zoom and pan, so that a capture of the view holds the whole image with its
     * vignette.
     */
    public void prepareOutput() {
        resetMatrix();
        invalidate();
    }

    /**
     * Draws the image and its vignette again.
     */
    public void refresh() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (vignetteIntensity == 0 || getDrawable() == null) {
            return;
        }
        RectF rect = getBitmapRect();
        if (rect == null || rect.width() <= 0 || rect.height() <= 0) {
            return;
        }

        int base = vignetteIntensity > 0 ? vignetteColor : Color.WHITE;
        int alpha = Math.round(Color.alpha(base) * Math.abs(vignetteIntensity) / 100f);
        int edgeColor = Color.argb(alpha, Color.red(base), Color.green(base), Color.blue(base));
        int clearColor = Color.argb(0, Color.red(base), Color.green(base), Color.blue(base));

        // A circle reaching the corners of a square of the longer side, squeezed to the image's
        // shape, so the colour is full at the image corners.
        float longer = Math.max(rect.width(), rect.height());
        float radius = (float) (longer / 2 * Math.sqrt(2));
        float inner = (1f - vignetteFeather) * 0.8f;
        RadialGradient gradient = new RadialGradient(rect.centerX(), rect.centerY(), radius,
                new int[]{clearColor, clearColor, edgeColor}, new float[]{0f, inner, 1f},
                Shader.TileMode.CLAMP);
        shaderMatrix.setScale(rect.width() / longer, rect.height() / longer, rect.centerX(), rect.centerY());
        gradient.setLocalMatrix(shaderMatrix);
        vignettePaint.setShader(gradient);
        canvas.drawRect(rect, vignettePaint);
    }
}
