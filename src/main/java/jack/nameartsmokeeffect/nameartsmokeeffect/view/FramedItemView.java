package jack.nameartsmokeeffect.nameartsmokeeffect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The touch handling the editor's text sticker (TextEditView) and bitmap stickers (StickerComponent)
 * share. The view takes the whole size its parent offers; touches outside the item are not taken, so
 * they reach the views below. While the frame shows, the top-left corner deletes the item and the
 * bottom-right corner scales and rotates it around its centre. One finger drags, two fingers scale
 * and rotate.
 */
public abstract class FramedItemView extends View {
    protected static final int MODE_NONE = 0;
    protected static final int MODE_DRAG = 1;
    protected static final int MODE_HANDLE = 2;
    protected static final int MODE_PINCH = 3;
    protected static final int MODE_DELETE = 4;

    protected final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float cornerRadius;

    private int mode = MODE_NONE;
    private float lastX, lastY;
    private float startDistance, startAngle;

    public FramedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        cornerRadius = 12 * density;

        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.rgb(33, 150, 243));
        deletePaint.setColor(Color.RED);
        handlePaint.setColor(Color.rgb(33, 150, 243));
        iconPaint.setColor(Color.WHITE);
        iconPaint.setStyle(Paint.Style.STROKE);
        iconPaint.setStrokeWidth(2 * density);
        iconPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Whether there is anything to draw and touch. */
    protected abstract boolean hasItem();

    /** MODE_DELETE, MODE_HANDLE or MODE_DRAG for a point of this view on those parts, else MODE_NONE. */
    protected abstract int hitTest(float x, float y);

    protected abstract float itemCenterX();

    protected abstract float itemCenterY();

    /** A drag of the item starts. */
    protected abstract void onDragStart();

    protected abstract void moveBy(float dx, float dy);

    /** Keeps the size and rotation a scale and rotate gesture starts from. */
    protected abstract void keepStart();

    /** Scales the kept size by factor and turns the kept rotation by degrees. */
    protected abstract void scaleAndRotate(float factor, float degrees);

    /** The finger that pressed the delete corner is lifted on it. */
    protected abstract void onDelete();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    /** The delete corner: a red disc with a white cross. */
    protected void drawDeleteCorner(Canvas canvas, float x, float y) {
        float arm = cornerRadius * 0.4f;
        canvas.drawCircle(x, y, cornerRadius, deletePaint);
        canvas.drawLine(x - arm, y - arm, x + arm, y + arm, iconPaint);
        canvas.drawLine(x - arm, y + arm, x + arm, y - arm, iconPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasItem()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = hitTest(event.getX(), event.getY());
                if (mode == MODE_HANDLE) {
                    startDistance = distance(itemCenterX(), itemCenterY(), event.getX(), event.getY());
                    startAngle = angle(itemCenterX(), itemCenterY(), event.getX(), event.getY());
                    keepStart();
                } else if (mode == MODE_DRAG) {
                    lastX = event.getX();
                    lastY = event.getY();
                    onDragStart();
                }
                return mode != MODE_NONE;

            case MotionEvent.ACTION_POINTER_DOWN:
                if (mode == MODE_DRAG && event.getPointerCount() == 2) {
                    mode = MODE_PINCH;
                    startDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    startAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    keepStart();
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    moveBy(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                } else if (mode == MODE_HANDLE) {
                    float cx = itemCenterX();
                    float cy = itemCenterY();
                    scaleAndRotateBy(distance(cx, cy, event.getX(), event.getY()) / startDistance,
                            angle(cx, cy, event.getX(), event.getY()) - startAngle);
                } else if (mode == MODE_PINCH && event.getPointerCount() >= 2) {
                    scaleAndRotateBy(distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) / startDistance,
                            angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) - startAngle);
                }
                return true;

            case MotionEvent.ACTION_POINTER_UP:
                if (mode == MODE_PINCH) {
                    mode = MODE_NONE;
                }
                return true;

            case MotionEvent.ACTION_UP:
                if (mode == MODE_DELETE && hitTest(event.getX(), event.getY()) == MODE_DELETE) {
                    onDelete();
                }
                mode = MODE_NONE;
                return true;

            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
        }
        return true;
    }

    private void scaleAndRotateBy(float factor, float degrees) {
        if (startDistance <= 0 || Float.isNaN(factor) || Float.isInfinite(factor)) {
            return;
        }
        scaleAndRotate(factor, degrees);
        invalidate();
    }

    protected boolean isNear(float x, float y, float cornerX, float cornerY) {
        return distance(x, y, cornerX, cornerY) <= cornerRadius * 1.5f;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    private static float angle(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }
}
