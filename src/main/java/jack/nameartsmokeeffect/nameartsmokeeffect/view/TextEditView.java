package jack.nameartsmokeeffect.nameartsmokeeffect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;

import app.ads.AppSession;
import app.ads.AppUtils;

/**
 * The text sticker of the editor. It takes the style the add-text screen left in AppSession
 * (shader, mask filter, shadow) and AppUtils.backgroundColor as its colour when it is created,
 * and starts centred on AppSession's x and y at its text scale and rotation. The view takes the
 * whole size its parent offers; touches outside the text are not taken, so they reach the parent.
 * In edit mode the frame of FramedItemView shows, with its delete and its scale and rotate corners.
 */
public class TextEditView extends FramedItemView {

    public interface OperationListener {
        void onRemove();

        void onSelected(TextEditView textEditView);
    }

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final RectF textBox = new RectF();
    private final Path framePath = new Path();
    private final float[] corners = new float[8];
    private final float[] point = new float[2];
    private final float padding;
    private final float minScale = 0.1f;

    private OperationListener operationListener;
    private boolean inEdit;
    private String[] lines = new String[0];
    private float lineHeight;

    private float centerX, centerY, scale, rotation;
    private float startScale, startRotation;

    public TextEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        padding = 8 * density;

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
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasItem()) {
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

            drawDeleteCorner(canvas, corners[0], corners[1]);

            canvas.drawCircle(corners[4], corners[5], cornerRadius, handlePaint);
            canvas.drawCircle(corners[4], corners[5], cornerRadius * 0.45f, iconPaint);
        }
    }

    @Override
    protected boolean hasItem() {
        return lines.length > 0;
    }

    @Override
    protected int hitTest(float x, float y) {
        updateMatrix();
        if (inEdit && isNear(x, y, corners[0], corners[1])) {
            return MODE_DELETE;
        } else if (inEdit && isNear(x, y, corners[4], corners[5])) {
            return MODE_HANDLE;
        }
        return isOnText(x, y) ? MODE_DRAG : MODE_NONE;
    }

    @Override
    protected float itemCenterX() {
        return centerX;
    }

    @Override
    protected float itemCenterY() {
        return centerY;
    }

    @Override
    protected void onDragStart() {
        if (!inEdit && operationListener != null) {
            operationListener.onSelected(this);
        }
    }

    @Override
    protected void moveBy(float dx, float dy) {
        centerX += dx;
        centerY += dy;
    }

    @Override
    protected void keepStart() {
        startScale = scale;
        startRotation = rotation;
    }

    @Override
    protected void scaleAndRotate(float factor, float degrees) {
        scale = Math.max(minScale, startScale * factor);
        rotation = startRotation + degrees;
    }

    @Override
    protected void onDelete() {
        if (operationListener != null) {
            operationListener.onRemove();
        }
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
}
