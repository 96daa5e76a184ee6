package jack.nameartsmokeeffect.nameartsmokeeffect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.ads.AppSession;
import app.ads.AppUtils;

/**
 * The text sticker of the editor. It takes the style the add-text screen left in AppSession
 * (shader, mask filter, shadow) and AppUtils.backgroundColor as its colour when it is created,
 * and starts centred on AppSession's x and y at its text scale and rotation. The view takes the
 * whole size its parent offers; touches outside the text are not taken, so they reach the parent.
 * In edit mode a frame shows, with a delete corner at the top left and a scale and rotate corner
 * at the bottom right. One finger drags, two fingers scale and rotate.
 */
public class TextEditView extends View {

    public interface OperationListener {
        void onRemove();

        void onSelected(TextEditView textEditView);
    }

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_HANDLE = 2;
    private static final int MODE_PINCH = 3;
    private static final int MODE_DELETE = 4;

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final RectF textBox = new RectF();
    private final Path framePath = new Path();
    private final float[] corners = new float[8];
    private final float[] point = new float[2];
    private final float padding;
    private final float cornerRadius;
    private final float minScale = 0.1f;

    private OperationListener operationListener;
    private boolean inEdit;
    private String[] lines = new String[0];
    private float lineHeight;

    private float centerX, centerY, scale, rotation;

    private int mode = MODE_NONE;
    private float lastX, lastY;
    private float startDistance, startAngle, startScale, startRotation;

    public TextEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        padding = 8 * density;
        cornerRadius = 12 * density;

        AppSession session = AppSession.getInstance();
        textPaint.setTextSize(40 * density);
        textPaint.setColor(AppUtils.backgroundColor);
        textPaint.setShader(session.getShader());
        textPaint.setMaskFilter(session.getMaskFilter());
        textPaint.setShadowLayer(session.getShadowRadius(), session.getShadowOffset(),
                session.getShadowOffset(), session.getShadowColor());
        centerX = session.getX();
        centerY = session.getY();
        scale = session.getTextScale();
        rotation = session.getTextRotation();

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

    public void setText(String text) {
        lines = text == null ? new String[0] : text.split("\n");
        measureText();
        invalidate();
    }

    public void setType(Typeface typeface) {
        textPaint.setTypeface(typeface);
        measureText();
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    /**
     * The text box is the widest line by the line count, with its top-left corner at 0, 0; the
     * shader the text screen built is laid out in the same kind of space.
     */
    private void measureText() {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        lineHeight = metrics.descent - metrics.ascent;
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, textPaint.measureText(line));
        }
        textBox.set(0, 0, width, lineHeight * lines.length);
    }

    private void updateMatrix() {
        matrix.reset();
        matrix.postTranslate(-textBox.width() / 2, -textBox.height() / 2);
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation);
        matrix.postTranslate(centerX, centerY);
        matrix.invert(inverse);

        float pad = padding / scale;
        corners[0] = textBox.left - pad;
        corners[1] = textBox.top - pad;
        corners[2] = textBox.right + pad;
        corners[3] = textBox.top - pad;
        corners[4] = textBox.right + pad;
        corners[5] = textBox.bottom + pad;
        corners[6] = textBox.left - pad;
        corners[7] = textBox.bottom + pad;
        matrix.mapPoints(corners);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (lines.length == 0) {
            return;
        }
        updateMatrix();
        canvas.save();
        canvas.concat(matrix);
        float baseline = -textPaint.getFontMetrics().ascent;
        for (int i = 0; i < lines.length; i++) {
            float lineX = (textBox.width() - textPaint.measureText(lines[i])) / 2;
            canvas.drawText(lines[i], lineX, baseline + i * lineHeight, textPaint);
        }
        canvas.restore();

        if (inEdit) {
            framePath.reset();
            framePath.moveTo(corners[0], corners[1]);
            framePath.lineTo(corners[2], corners[3]);
            framePath.lineTo(corners[4], corners[5]);
            framePath.lineTo(corners[6], corners[7]);
            framePath.close();
            canvas.drawPath(framePath, framePaint);

            float arm = cornerRadius * 0.4f;
            canvas.drawCircle(corners[0], corners[1], cornerRadius, deletePaint);
            canvas.drawLine(corners[0] - arm, corners[1] - arm, corners[0] + arm, corners[1] + arm, iconPaint);
            canvas.drawLine(corners[0] - arm, corners[1] + arm, corners[0] + arm, corners[1] - arm, iconPaint);

            canvas.drawCircle(corners[4], corners[5], cornerRadius, handlePaint);
            canvas.drawCircle(corners[4], corners[5], cornerRadius * 0.45f, iconPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lines.length == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                updateMatrix();
                if (inEdit && isNear(event.getX(), event.getY(), corners[0], corners[1])) {
                    mode = MODE_DELETE;
                } else if (inEdit && isNear(event.getX(), event.getY(), corners[4], corners[5])) {
                    mode = MODE_HANDLE;
                    startDistance = distance(centerX, centerY, event.getX(), event.getY());
                    startAngle = angle(centerX, centerY, event.getX(), event.getY());
                    startScale = scale;
                    startRotation = rotation;
                } else if (isOnText(event.getX(), event.getY())) {
                    mode = MODE_DRAG;
                    lastX = event.getX();
                    lastY = event.getY();
                    if (!inEdit && operationListener != null) {
                        operationListener.onSelected(this);
                    }
                } else {
                    return false;
                }
                return true;

            case MotionEvent.ACTION_POINTER_DOWN:
                if (mode == MODE_DRAG && event.getPointerCount() == 2) {
                    mode = MODE_PINCH;
                    startDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    startAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    startScale = scale;
                    startRotation = rotation;
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    centerX += event.getX() - lastX;
                    centerY += event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                } else if (mode == MODE_HANDLE) {
                    scaleAndRotate(distance(centerX, centerY, event.getX(), event.getY()) / startDistance,
                            angle(centerX, centerY, event.getX(), event.getY()) - startAngle);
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
                    updateMatrix();
                    if (isNear(event.getX(), event.getY(), corners[0], corners[1]) && operationListener != null) {
                        operationListener.onRemove();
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

    private void scaleAndRotate(float factor, float degrees) {
        if (startDistance <= 0 || Float.isNaN(factor) || Float.isInfinite(factor)) {
            return;
        }
        scale = Math.max(minScale, startScale * factor);
        rotation = startRotation + degrees;
        invalidate();
    }

    /**
     * Maps the point back into the text's own space and tests it against the text box with the
     * frame padding around it.
     */
    private boolean isOnText(float x, float y) {
        point[0] = x;
        point[1] = y;
        inverse.mapPoints(point);
        float pad = padding / scale;
        return point[0] >= textBox.left - pad && point[0] <= textBox.right + pad
                && point[1] >= textBox.top - pad && point[1] <= textBox.bottom + pad;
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
