package sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * One bitmap sticker on the drawing area. The view takes the whole size its parent offers and
 * draws the sticker inside the box of its StickerInfo; touches outside that box are not taken, so
 * they reach the views below. While the border shows, the top-left corner deletes the sticker and
 * the bottom-right corner scales and rotates it. One finger drags, two fingers scale and rotate.
 */
public class StickerComponent extends View {
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_HANDLE = 2;
    private static final int MODE_PINCH = 3;
    private static final int MODE_DELETE = 4;

    private StickerInfo info;
    private boolean borderVisible;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private final Matrix rotation = new Matrix();
    private final float[] point = new float[2];
    private final float cornerRadius;
    private final float minSize;

    private int mode = MODE_NONE;
    private float lastX, lastY;
    private float startDistance, startAngle, startWidth, startHeight, startRotation;

    public StickerComponent(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        cornerRadius = 12 * density;
        minSize = 2 * cornerRadius;

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.rgb(33, 150, 243));
        deletePaint.setColor(Color.RED);
        handlePaint.setColor(Color.rgb(33, 150, 243));
        iconPaint.setColor(Color.WHITE);
        iconPaint.setStyle(Paint.Style.STROKE);
        iconPaint.setStrokeWidth(2 * density);
        iconPaint.setStrokeCap(Paint.Cap.ROUND);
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
            float scale = Math.min(info.getWidth() / bitmap.getWidth(), info.getHeight() / bitmap.getHeight());
            float width = bitmap.getWidth() * scale;
            float height = bitmap.getHeight() * scale;
            info.setX(info.getX() + (info.getWidth() - width) / 2);
            info.setY(info.getY() + (info.getHeight() - height) / 2);
            info.setWidth(width);
            info.setHeight(height);
        }
        invalidate();
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (info == null || info.getBitmap() == null) {
            return;
        }
        updateBox();
        canvas.save();
        canvas.rotate(info.getRotation(), box.centerX(), box.centerY());
        canvas.drawBitmap(info.getBitmap(), null, box, bitmapPaint);
        if (borderVisible) {
            canvas.drawRect(box, borderPaint);

            float arm = cornerRadius * 0.4f;
            canvas.drawCircle(box.left, box.top, cornerRadius, deletePaint);
            canvas.drawLine(box.left - arm, box.top - arm, box.left + arm, box.top + arm, iconPaint);
            canvas.drawLine(box.left - arm, box.top + arm, box.left + arm, box.top - arm, iconPaint);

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
    public boolean onTouchEvent(MotionEvent event) {
        if (info == null || info.getBitmap() == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                updateBox();
                toLocal(event.getX(), event.getY());
                if (borderVisible && isNear(point[0], point[1], box.left, box.top)) {
                    mode = MODE_DELETE;
                } else if (borderVisible && isNear(point[0], point[1], box.right, box.bottom)) {
                    mode = MODE_HANDLE;
                    startDistance = distance(box.centerX(), box.centerY(), event.getX(), event.getY());
                    startAngle = angle(box.centerX(), box.centerY(), event.getX(), event.getY());
                    keepStart();
                } else if (box.contains(point[0], point[1])) {
                    mode = MODE_DRAG;
                    lastX = event.getX();
                    lastY = event.getY();
                    select();
                } else {
                    return false;
                }
                return true;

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
                    info.setX(info.getX() + event.getX() - lastX);
                    info.setY(info.getY() + event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                } else if (mode == MODE_HANDLE) {
                    updateBox();
                    float cx = box.centerX();
                    float cy = box.centerY();
                    scaleAndRotate(distance(cx, cy, event.getX(), event.getY()) / startDistance,
                            angle(cx, cy, event.getX(), event.getY()) - startAngle);
                } else if (mode == MODE_PINCH && event.getPointerCount() >= 2) {
                    scaleAndRotate(distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) / startDistance,
                            angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) - startAngle);
                }
                return true;

            case MotionEvent.ACTION_POINTER_UP:
                if (mode == MODE_PINCH) {
                    mode = MODE_NONE;
                }
                return true;

            case MotionEvent.ACTION_UP:
                if (mode == MODE_DELETE) {
                    updateBox();
                    toLocal(event.getX(), event.getY());
                    if (isNear(point[0], point[1], box.left, box.top) && getParent() instanceof ViewGroup) {
                        ((ViewGroup) getParent()).removeView(this);
                    }
                }
                mode = MODE_NONE;
                return true;

            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
        }
        return true;
    }

    /**
     * Shows this sticker's border and hides the border of every other sticker in the same parent.
     */
    private void select() {
        if (getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child != this && child instanceof StickerComponent) {
                    ((StickerComponent) child).setBorderVisibility(false);
                }
            }
        }
        setBorderVisibility(true);
    }

    private void keepStart() {
        startWidth = info.getWidth();
        startHeight = info.getHeight();
        startRotation = info.getRotation();
    }

    /**
     * Scales the start size by factor around the box centre, not below minSize on the shorter
     * side, and turns the start rotation by degrees.
     */
    private void scaleAndRotate(float factor, float degrees) {
        if (startDistance <= 0 || Float.isNaN(factor) || Float.isInfinite(factor)) {
            return;
        }
        float shorter = Math.min(startWidth, startHeight);
        if (shorter * factor < minSize && shorter > 0) {
            factor = minSize / shorter;
        }
        float cx = info.getX() + info.getWidth() / 2;
        float cy = info.getY() + info.getHeight() / 2;
        float width = startWidth * factor;
        float height = startHeight * factor;
        info.setWidth(width);
        info.setHeight(height);
        info.setX(cx - width / 2);
        info.setY(cy - height / 2);
        info.setRotation(startRotation + degrees);
        invalidate();
    }

    private void updateBox() {
        box.set(info.getX(), info.getY(), info.getX() + info.getWidth(), info.getY() + info.getHeight());
    }

    /**
     * Turns a point of this view back by the sticker's rotation, into the unrotated box's space.
     * The result is left in point.
     */
    private void toLocal(float x, float y) {
        rotation.setRotate(-info.getRotation(), box.centerX(), box.centerY());
        point[0] = x;
        point[1] = y;
        rotation.mapPoints(point);
    }

    private boolean isNear(float x, float y, float cornerX, float cornerY) {
        return distance(x, y, cornerX, cornerY) <= cornerRadius * 1.5f;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    private static float angle(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }
}
