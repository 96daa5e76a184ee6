// Stand-in for the paint surface of the xiaopo "flying sticker" library, which no registry here
// serves: brush strokes and magic-paint stamps with undo and redo, transparent elsewhere.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import brush.BrushItem;

/**
 * Touches draw only while one of the two modes is on and the view is not locked: a brush stroke
 * when brushDrawing is true, otherwise a trail of the stamp bitmap when setMagicPaint(true) was
 * called. Other touches pass to the views below. Each stroke or trail is one operation for undo
 * and redo.
 */
public class StickerView extends View {
    /**
     * Brush drawing on.
     */
    public boolean brushDrawing;

    private static final float MAX_STROKE_DP = 40f;

    private final List<Operation> operations = new ArrayList<Operation>();
    private final List<Operation> undone = new ArrayList<Operation>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Operation current;
    private boolean locked;
    private boolean magicPaint;

    private BrushItem brush;
    private int drawingColor = Color.BLACK;
    private float drawingScaledSize = 0.25f;
    private float drawingAlpha = 1f;

    private Bitmap stampBitmap;
    private int stampSizeDp = 40;
    private int stampOpacity = 100;
    private float lastX, lastY;

    public StickerView(Context context) {
        super(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * While locked, touches neither draw nor are consumed.
     */
    public void setLooked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Magic-paint mode: touches stamp the bitmap given to setStampBitmap (only while brushDrawing
     * is false).
     */
    public void setMagicPaint(boolean magicPaint) {
        this.magicPaint = magicPaint;
    }

    /**
     * The magic-paint stamp. Trails already drawn keep the bitmap they were drawn with.
     */
    public void setStampBitmap(Bitmap bitmap) {
        this.stampBitmap = bitmap;
    }

    /**
     * The stamp's edge in dp (at least 1) for the next trails.
     */
    public void setBrushSize(int sizeDp) {
        this.stampSizeDp = Math.max(1, sizeDp);
    }

    /**
     * The stamp's opacity in percent, 0 to 100, for the next trails.
     */
    public void setBrushOpacity(int opacity) {
        this.stampOpacity = Math.max(0, Math.min(100, opacity));
    }

    /**
     * The brush also sets the drawing colour to its own colour.
     */
    public void setBrush(BrushItem brush) {
        this.brush = brush;
        this.drawingColor = brush.color;
    }

    public BrushItem getBrush() {
        return brush;
    }

    public void setDrawingColor(int color) {
        this.drawingColor = color;
    }

    /**
     * Does nothing: the view stays transparent outside the strokes, so the layers below show.
     */
    public void setDrawingBgColor(int color) {
    }

    /**
     * The stroke width as a share (0 to 1) of the widest stroke, 40 dp.
     */
    public float getDrawingScaledSize() {
        return drawingScaledSize;
    }

    public void setDrawingScaledSize(float scale) {
        this.drawingScaledSize = Math.max(0f, Math.min(1f, scale));
    }

    /**
     * The stroke opacity, 0 to 1, for the next strokes (the drawing colour's alpha is not used).
     */
    public void setDrawingAlpha(float alpha) {
        this.drawingAlpha = Math.max(0f, Math.min(1f, alpha));
    }

    /**
     * Undo: hides the last stroke or trail.
     */
    public void undo() {
        if (!operations.isEmpty()) {
            undone.add(operations.remove(operations.size() - 1));
            invalidate();
        }
    }

    /**
     * Redo: brings back the last undone stroke or trail.
     */
    public void redo() {
        if (!undone.isEmpty()) {
            operations.add(undone.remove(undone.size() - 1));
            invalidate();
        }
    }

    /**
     * Erases everything, including what could be redone.
     */
    public void eraseAll() {
        operations.clear();
        undone.clear();
        current = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked || !(brushDrawing || (magicPaint && stampBitmap != null))) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = brushDrawing ? newStroke(x, y) : newTrail(x, y);
                operations.add(current);
                undone.clear();
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (current == null) {
                    return false;
                }
                if (current.path != null) {
                    current.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                } else {
                    stampAlong(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (current != null && current.path != null) {
                    current.path.lineTo(x, y);
                }
                current = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                current = null;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private Operation newStroke(float x, float y) {
        Operation op = new Operation();
        op.path = new Path();
        op.path.moveTo(x, y);
        // A tap leaves a dot.
        op.path.lineTo(x + 0.1f, y);
        op.color = drawingColor;
        op.width = Math.max(1f, drawingScaledSize * dp(MAX_STROKE_DP));
        // The colour's own alpha is ignored; setDrawingAlpha alone sets the opacity.
        op.alpha = Math.round(255 * drawingAlpha);
        return op;
    }

    private Operation newTrail(float x, float y) {
        Operation op = new Operation();
        op.bitmap = stampBitmap;
        op.width = dp(stampSizeDp);
        op.alpha = Math.round(255 * stampOpacity / 100f);
        op.points = new ArrayList<float[]>();
        op.points.add(new float[]{x, y});
        return op;
    }

    /**
     * Adds stamps from the last one towards (x, y), half a stamp apart.
     */
    private void stampAlong(float x, float y) {
        float step = Math.max(1f, current.width / 2);
        float dx = x - lastX;
        float dy = y - lastY;
        float distance = (float) Math.hypot(dx, dy);
        int count = (int) (distance / step);
        for (int i = 1; i <= count; i++) {
            float px = lastX + dx * i * step / distance;
            float py = lastY + dy * i * step / distance;
            current.points.add(new float[]{px, py});
        }
        if (count > 0) {
            float[] last = current.points.get(current.points.size() - 1);
            lastX = last[0];
            lastY = last[1];
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rect = new RectF();
        for (Operation op : operations) {
            paint.setAlpha(255);
            if (op.path != null) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeWidth(op.width);
                paint.setColor(op.color);
                paint.setAlpha(op.alpha);
                canvas.drawPath(op.path, paint);
            } else if (op.bitmap != null && !op.bitmap.isRecycled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setAlpha(op.alpha);
                float half = op.width / 2;
                for (float[] p : op.points) {
                    rect.set(p[0] - half, p[1] - half, p[0] + half, p[1] + half);
                    canvas.drawBitmap(op.bitmap, null, rect, paint);
                }
            }
        }
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /**
     * One brush stroke (path set) or one magic-paint trail (bitmap and points set). width is the
     * stroke width or the stamp edge in px; alpha is 0 to 255.
     */
    private static class Operation {
        Path path;
        int color;
        Bitmap bitmap;
        List<float[]> points;
        float width;
        int alpha;
    }
}
