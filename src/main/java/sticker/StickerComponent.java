/*
 * Draws one bitmap sticker and answers the hooks of its base class by reading and writing the
 * StickerInfo it holds, which is the only record of the sticker's position, size and rotation, so
 * whoever built that info sees every move. onDraw and hitTest both rebuild the box from the info
 * first. onDraw then turns the canvas around the box centre, and hitTest turns the touch point
 * back the other way, so both work in the same unrotated space. scaleAndRotate scales from the
 * sizes saved by keepStart, so keepStart must run before it.
 */
package sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import jack.nameartsmokeeffect.nameartsmokeeffect.view.FramedItemView;

/**
 * One bitmap sticker on the drawing area, drawn inside the box of its StickerInfo and moved by the
 * touches of FramedItemView; its border is that view's frame.
 */
public class StickerComponent extends FramedItemView {
    /**
     * Null until setComponentInfo is called; until then hasItem is false and onDraw draws only
     * what the base class draws.
     */
    private StickerInfo info;
    /**
     * When true, the frame, delete corner and handle are drawn, and the two corners become touch
     * targets; it starts false.
     */
    private boolean borderVisible;

    /**
     * The filter flag smooths the bitmap when it is stretched into the box.
     */
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Reused on each draw and hit test, and refilled from the info by updateBox.
     */
    private final RectF box = new RectF();
    private final Matrix rotation = new Matrix();
    private final float[] point = new float[2];
    /**
     * The smallest allowed shorter side, equal to the diameter of the corner circles drawn with
     * cornerRadius.
     */
    private final float minSize;

    /**
     * Size and angle at the start of a scale or rotate gesture, saved by keepStart.
     */
    private float startWidth, startHeight, startRotation;

    public StickerComponent(Context context) {
        super(context, null);
        minSize = 2 * cornerRadius;
    }

    /**
     * The bitmap keeps its aspect ratio: the box of the info shrinks on one side to fit it,
     * around the same centre.
     */
    public void setComponentInfo(StickerInfo info) {
        this.info = info;
        Bitmap bitmap = info.getBitmap();
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0
                && info.getWidth() > 0 && info.getHeight() > 0) {
            // Fits the bitmap inside the info box, for example a 200 by 100 box with a 50 by 50
            // bitmap: scale is min(4, 2) = 2, giving 100 by 100.
            float scale = Math.min(info.getWidth() / bitmap.getWidth(), info.getHeight() / bitmap.getHeight());
            float width = bitmap.getWidth() * scale;
            float height = bitmap.getHeight() * scale;
            // Adds half of the unused space so the centre stays put: in the example x moves by
            // (200 - 100) / 2 = 50 and y moves by 0.
            info.setX(info.getX() + (info.getWidth() - width) / 2);
            info.setY(info.getY() + (info.getHeight() - height) / 2);
            info.setWidth(width);
            info.setHeight(height);
        }
        // An info with no bitmap or a zero size keeps the box it was given.
        invalidate();
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasItem()) {
            return;
        }
        // The info may have changed since the last draw through moveBy or scaleAndRotate.
        updateBox();
        canvas.save();
        // Every later drawing step, border and handle included, turns with the sticker around its
        // centre; restore undoes this so the turn ends with this method.
        canvas.rotate(info.getRotation(), box.centerX(), box.centerY());
        // With a null source rectangle the whole bitmap is stretched into the box, which keeps its
        // aspect ratio because scaling always uses one factor for both sides.
        canvas.drawBitmap(info.getBitmap(), null, box, bitmapPaint);
        if (borderVisible) {
            canvas.drawRect(box, framePaint);
            drawDeleteCorner(canvas, box.left, box.top);

            // Draws the handle as a two-headed diagonal arrow: one line from corner to corner of a
            // square of half-side arm, then two short strokes at each end forming the heads.
            float arm = cornerRadius * 0.4f;
            canvas.drawCircle(box.right, box.bottom, cornerRadius, handlePaint);
            canvas.drawLine(box.right - arm, box.bottom - arm, box.right + arm, box.bottom + arm, iconPaint);
            canvas.drawLine(box.right + arm, box.bottom + arm, box.right + arm, box.bottom, iconPaint);
            canvas.drawLine(box.right + arm, box.bottom + arm, box.right, box.bottom + arm, iconPaint);
            canvas.drawLine(box.right - arm, box.bottom - arm, box.right - arm, box.bottom, iconPaint);
            canvas.drawLine(box.right - arm, box.bottom - arm, box.right, box.bottom - arm, iconPaint);
        }
        canvas.restore();
    }

    @Override
    protected boolean hasItem() {
        return info != null && info.getBitmap() != null;
    }

    @Override
    protected int hitTest(float x, float y) {
        // updateBox must come before toLocal, because toLocal turns the point around the centre of
        // the box.
        updateBox();
        toLocal(x, y);
        // The delete corner is tested before the handle, so it wins where both would match.
        if (borderVisible && isNear(point[0], point[1], box.left, box.top)) {
            return MODE_DELETE;
        } else if (borderVisible && isNear(point[0], point[1], box.right, box.bottom)) {
            return MODE_HANDLE;
        }
        // Without the border only dragging is possible; the parts of the corner circles outside
        // the box count only while the border shows.
        return box.contains(point[0], point[1]) ? MODE_DRAG : MODE_NONE;
    }

    @Override
    protected float itemCenterX() {
        return info.getX() + info.getWidth() / 2;
    }

    @Override
    protected float itemCenterY() {
        return info.getY() + info.getHeight() / 2;
    }

    @Override
    protected void moveBy(float dx, float dy) {
        // Only the corner moves; because the turning point is the box centre, the rotation moves
        // with the sticker.
        info.setX(info.getX() + dx);
        info.setY(info.getY() + dy);
    }

    @Override
    protected void onDelete() {
        // Only removes the view; the info keeps its values.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Shows this sticker's border and hides the border of every other sticker in the same parent.
     */
    @Override
    protected void onDragStart() {
        if (getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child != this && child instanceof StickerComponent) {
                    ((StickerComponent) child).setBorderVisibility(false);
                }
            }
        }
        // Runs after the others are hidden, and each call redraws its own view.
        setBorderVisibility(true);
    }

    @Override
    protected void keepStart() {
        startWidth = info.getWidth();
        startHeight = info.getHeight();
        startRotation = info.getRotation();
    }

    /**
     * Scales the start size by factor around the box centre, not below minSize on the shorter
     * side, and turns the start rotation by degrees.
     */
    @Override
    protected void scaleAndRotate(float factor, float degrees) {
        // For example, with a start size of 200 by 80, a minSize of 48 and a factor of 0.5, the
        // shorter side would be 40, so the factor becomes 48 / 80 = 0.6 and the size 120 by 48.
        // The shorter > 0 check keeps a zero size from dividing by zero.
        float shorter = Math.min(startWidth, startHeight);
        if (shorter * factor < minSize && shorter > 0) {
            factor = minSize / shorter;
        }
        // The centre is read before the size changes, so the box grows and shrinks around the same
        // point.
        float cx = itemCenterX();
        float cy = itemCenterY();
        float width = startWidth * factor;
        float height = startHeight * factor;
        info.setWidth(width);
        info.setHeight(height);
        info.setX(cx - width / 2);
        info.setY(cy - height / 2);
        info.setRotation(startRotation + degrees);
    }

    private void updateBox() {
        box.set(info.getX(), info.getY(), info.getX() + info.getWidth(), info.getY() + info.getHeight());
    }

    /**
     * Turns a point of this view back by the sticker's rotation, into the unrotated box's space.
     * The result is left in point.
     */
    private void toLocal(float x, float y) {
        // The negative angle about the same centre undoes the turn that onDraw gives the canvas.
        rotation.setRotate(-info.getRotation(), box.centerX(), box.centerY());
        point[0] = x;
        point[1] = y;
        rotation.mapPoints(point);
    }
}
