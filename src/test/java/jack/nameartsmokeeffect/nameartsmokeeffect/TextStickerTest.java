/*
 * Drives the photo editor and the text screen under Robolectric to check that text confirmed on
 * the text screen comes back as a TextEditView on the editor's touch layer, and how that sticker
 * answers touch. setUp starts the editor with the size extras and records the frame's centre,
 * which later positions are measured against. openTextScreen and done hand control to the text
 * screen and back by stopping the editor and restarting it, so they must be called in that order.
 * The touch helpers send synthetic events to the touch layer. RecordingCanvas redraws a sticker
 * off screen so that its paint, matrix and edit-frame corners can be read from what it draws.
 */
package jack.nameartsmokeeffect.nameartsmokeeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.ads.AppSession;
import jack.nameartsmokeeffect.nameartsmokeeffect.view.TextEditView;

/** The text coming back from the text screen to the editor as a text sticker, and its touch handling. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextStickerTest {

    /**
     * The controller is kept, not just the activity, so that openTextScreen and done can pause,
     * stop, restart and resume the editor.
     */
    private ActivityController<SENAPhotoEditorActivity> editor;
    private ViewGroup touchLayer;
    /**
     * The frame view's centre in its parent's coordinates, read after settling so that layout has
     * run; touches and expected sticker centres use this point.
     */
    private PointF frameCentre;

    /** Records what a view draws: the paint and matrix of its text, the centres of its circles. */
    static class RecordingCanvas extends Canvas {
        /**
         * Only the last drawText call is kept, so a view that draws several strings reports its
         * last one.
         */
        Paint textPaint;
        Matrix textMatrix;
        final List<PointF> circles = new ArrayList<>();

        /**
         * Drawing happens in the constructor onto a bitmap the size of the view, so every field is
         * filled once construction returns; a view that has not been laid out and has zero size
         * fails at createBitmap.
         */
        RecordingCanvas(View view) {
            super(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
            view.draw(this);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            textPaint = paint;
            // The canvas's transform at the moment the text is drawn carries the sticker's
            // position, scale and rotation; mapRadius(1) of it gives the scale.
            textMatrix = getMatrix();
            super.drawText(text, x, y, paint);
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            // Circles are kept in drawing order; the helpers below rely on the delete corner
            // coming first and the scale corner second.
            circles.add(new PointF(cx, cy));
            super.drawCircle(cx, cy, radius, paint);
        }

        /** The edit frame's delete corner (top left) and scale corner (bottom right), or none. */
        PointF deleteCorner() {
            // Null means the sticker drew no circles, which is how the tests tell an unselected
            // sticker from the one in edit.
            return circles.isEmpty() ? null : circles.get(0);
        }

        PointF handle() {
            // Needs at least two circles; on a sticker that is not in edit this throws
            // IndexOutOfBoundsException.
            return circles.get(1);
        }

        PointF frameMiddle() {
            // The two corners lie at opposite ends of the frame's diagonal, so their midpoint is
            // the frame's centre at any rotation; for example, corners (100,200) and (300,400)
            // give (200,300).
            return new PointF((circles.get(0).x + circles.get(1).x) / 2, (circles.get(0).y + circles.get(1).y) / 2);
        }
    }

    @Before
    public void setUp() {
        // The same reset runs in tearDown, so session state does not pass from one test to the
        // next.
        AddTextScreenTest.resetSession();
        // The extras the size screen passes: a square post, social position 2 (text starts at 0.7).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SENAPhotoEditorActivity.class)
                .putExtra("width", 1080).putExtra("height", 1080)
                .putExtra("ratioW", 1).putExtra("ratioH", 1).putExtra("socialPos", 2);
        // setup() runs create, start and resume; settle then lets posted work finish before any
        // view is measured.
        editor = Robolectric.buildActivity(SENAPhotoEditorActivity.class, intent).setup();
        AddTextScreenTest.settle();
        touchLayer = editor.get().findViewById(R.id.touchLayer);
        View frame = editor.get().findViewById(R.id.frame);
        frameCentre = new PointF(frame.getX() + frame.getWidth() / 2, frame.getY() + frame.getHeight() / 2);
    }

    @After
    public void tearDown() {
        Glide.tearDown();
        AddTextScreenTest.resetSession();
    }

    /** Taps the editor's text tool and returns the text screen it starts, running. */
    private SENAAddTextActivityy openTextScreen() {
        RecyclerView menu = editor.get().findViewById(R.id.mainMenuList);
        // Adapter position 1 is the text tool. findViewHolderForAdapterPosition finds only bound
        // rows, so this relies on the menu having been laid out in setUp.
        menu.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.container).performClick();
        Intent intent = shadowOf(editor.get()).getNextStartedActivity();
        assertEquals(SENAAddTextActivityy.class.getName(), intent.getComponent().getClassName());
        // The editor is stopped as it would be behind the started screen, so the later restart and
        // resume follow the path of a real return.
        editor.pause().stop();
        SENAAddTextActivityy screen = Robolectric.buildActivity(SENAAddTextActivityy.class, intent).setup().get();
        AddTextScreenTest.settle();
        return screen;
    }

    /** Done on the text screen, then the editor comes back to the front. */
    private TextEditView done(SENAAddTextActivityy screen) {
        // The tap comes before the editor resumes, so what the text screen hands over is in place
        // when the editor's resume runs.
        screen.findViewById(R.id.ibEffectsDone).performClick();
        assertTrue(screen.isFinishing());
        editor.restart().resume();
        AddTextScreenTest.settle();
        // The newest sticker is the last child of the touch layer.
        return (TextEditView) touchLayer.getChildAt(touchLayer.getChildCount() - 1);
    }

    private TextEditView addText(String text) {
        SENAAddTextActivityy screen = openTextScreen();
        ((EditText) screen.findViewById(R.id.acInputText)).setText(text);
        return done(screen);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, with one pointer and no meta state; only the
        // action and position matter.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        touchLayer.dispatchTouchEvent(event);
        // The event is recycled right after dispatch, so nothing that handles it may keep it.
        event.recycle();
    }

    private void drag(PointF from, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, from.x, from.y);
        // The move goes through the midpoint in two steps, so handlers that work on the change
        // between moves see more than one move.
        touch(MotionEvent.ACTION_MOVE, (from.x + toX) / 2, (from.y + toY) / 2);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
        AddTextScreenTest.settle();
    }

    private void tap(PointF at) {
        // A tap is a drag with no displacement: a down, two moves and an up on the same point.
        drag(at, at.x, at.y);
    }

    @Test
    public void styledTextComesBackAsATextStickerDrawnInThatStyleAtTheFrameCentre() {
        SENAAddTextActivityy screen = openTextScreen();
        TextView preview = screen.findViewById(R.id.tvTextPreview);
        ((EditText) screen.findViewById(R.id.acInputText)).setText("Name");
        AddTextScreenTest.chooseMode(screen, "fonticon");
        AddTextScreenTest.chooseItem(screen, 0);
        AddTextScreenTest.chooseMode(screen, "coloricon");
        ((SeekBar) screen.findViewById(R.id.colorPickerWithShader)).setProgress(300);
        AddTextScreenTest.chooseMode(screen, "shadowicon");
        ((SeekBar) screen.findViewById(R.id.seekbarShadowDepth)).setProgress(10);
        ((SeekBar) screen.findViewById(R.id.seekbarShadowOpacity)).setProgress(3);
        ((SeekBar) screen.findViewById(R.id.colorPickerShadowShader)).setProgress(1100);
        AddTextScreenTest.chooseMode(screen, "gradienticon");
        AddTextScreenTest.chooseItem(screen, 0);
        screen.findViewById(R.id.ibEffectEmboss).performClick();
        // Copied before done finishes the screen. The typeface, shader and mask filter are then
        // compared by identity with the sticker's paint.
        Paint chosen = new Paint(preview.getPaint());

        TextEditView sticker = done(screen);

        assertEquals(1, touchLayer.getChildCount());
        RecordingCanvas drawn = new RecordingCanvas(sticker);
        assertSame(chosen.getTypeface(), drawn.textPaint.getTypeface());
        assertSame(chosen.getShader(), drawn.textPaint.getShader());
        assertSame(chosen.getMaskFilter(), drawn.textPaint.getMaskFilter());
        // The colour, shadow radius, shadow offsets and shadow colour asserted here are what the
        // chosen seek bar positions produce in the sticker's paint.
        assertEquals(Color.rgb(0, 44, 212), drawn.textPaint.getColor());
        assertEquals(15f, drawn.textPaint.getShadowLayerRadius(), 0f);
        assertEquals(-2f, drawn.textPaint.getShadowLayerDx(), 0f);
        assertEquals(-2f, drawn.textPaint.getShadowLayerDy(), 0f);
        assertEquals(Color.rgb(255, 0, 76), drawn.textPaint.getShadowLayerColor());
        // In edit, centred on the frame, at the start scale of social position 2.
        assertEquals(frameCentre.x, drawn.frameMiddle().x, 1f);
        assertEquals(frameCentre.y, drawn.frameMiddle().y, 1f);
        // A start scale of 0.7 maps a unit radius to 0.7.
        assertEquals(0.7f, drawn.textMatrix.mapRadius(1f), 0.001f);
        // Once the sticker is built, the session holds no saved text.
        assertNull(AppSession.getInstance().getSavedText());
    }

    @Test
    public void textStickersAreDraggedScaledRotatedSelectedAndRemovedByTouch() {
        // Leaving the text screen by Back brings no text.
        SENAAddTextActivityy left = openTextScreen();
        left.findViewById(R.id.ibEffectsBack).performClick();
        assertTrue(left.isFinishing());
        editor.restart().resume();
        // Back added no child to the touch layer.
        assertEquals(0, touchLayer.getChildCount());

        TextEditView one = addText("One");
        RecordingCanvas drawn = new RecordingCanvas(one);
        assertEquals(frameCentre.x, drawn.frameMiddle().x, 1f);

        // One finger on the text drags it.
        drag(frameCentre, frameCentre.x, frameCentre.y + 60);
        // After the 60 px drag, the frame's middle has moved straight down by the same 60 px.
        PointF oneCentre = new RecordingCanvas(one).frameMiddle();
        assertEquals(frameCentre.x, oneCentre.x, 1f);
        assertEquals(frameCentre.y + 60, oneCentre.y, 1f);

        // A new text takes the edit frame; a tap on the old one selects it again.
        TextEditView two = addText("Two");
        assertEquals(2, touchLayer.getChildCount());
        // Only one sticker is in edit at a time: adding Two leaves One without its corners.
        assertNull(new RecordingCanvas(one).deleteCorner());
        tap(oneCentre);
        // Selecting One takes the edit frame away from Two.
        assertNull(new RecordingCanvas(two).deleteCorner());
        drawn = new RecordingCanvas(one);

        // The scale corner, pulled to twice its distance a quarter turn round, scales by 2 and turns by 90 degrees.
        PointF handle = drawn.handle();
        // The handle's offset from the centre, (dx, dy), becomes 2·(-dy, dx), which is the same
        // vector turned a quarter turn and doubled. From the start scale of 0.7, the matrix
        // becomes 1.4 times a 90 degree rotation. Its x scale is 1.4·cos 90°, which is 0, and its
        // y skew is 1.4·sin 90°, which is 1.4.
        drag(handle, oneCentre.x - 2 * (handle.y - oneCentre.y), oneCentre.y + 2 * (handle.x - oneCentre.x));
        float[] m = new float[9];
        new RecordingCanvas(one).textMatrix.getValues(m);
        assertEquals(0f, m[Matrix.MSCALE_X], 0.01f);
        assertEquals(1.4f, m[Matrix.MSKEW_Y], 0.01f);

        // The delete corner removes the selected text only.
        tap(new RecordingCanvas(one).deleteCorner());
        // Only One is removed, and Two stays as the single child.
        assertEquals(1, touchLayer.getChildCount());
        assertSame(two, touchLayer.getChildAt(0));

        // A tap on the empty canvas takes the text out of edit.
        tap(frameCentre);
        assertNotNull(new RecordingCanvas(two).deleteCorner());
        // A point near the layer's top left corner, away from Two; a tap there leaves no sticker
        // in edit.
        tap(new PointF(2, 2));
        assertNull(new RecordingCanvas(two).deleteCorner());
    }
}
