/*
 * Robolectric tests that drive the photo editor through its real views and check the pixels it
 * renders, under native graphics so drawing produces actual colours. Each test calls open(), which
 * goes through the size screen, and then acts with the input helpers: tap and click for lists and
 * buttons, stroke for finger drags, press and slide for seek bars. Every action is followed by
 * settle, which lets layout, animation and image loads finish before the next step. The measuring
 * helpers (draw, opaqueBounds, difference, transformed, shown, assertColor) then turn views into
 * bitmaps and compare them. Glide's process-wide instance is reset after every test so no loaded
 * state carries over.
 */
package jack.nameartsmokeeffect.nameartsmokeeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;

import app.ads.AppConstants;
import brush.BrushProvider;
import sticker.StickerComponent;

/** The photo editor's tools: edit sliders, magic and brush paint, tag, stickers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorToolsTest {

    // Positions in the main menu (R.array.main_menu_icons).
    private static final int TAG = 3;
    private static final int STICKER = 4;
    private static final int DRAW = 5;
    private static final int BACKGROUND = 6;

    /**
     * Glide keeps a single process-wide instance; tearing it down after each test keeps caches and
     * requests from one test out of the next.
     */
    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /** Opens the editor as the size screen does, with its extras (a square canvas). */
    private static SENAPhotoEditorActivity open() {
        // setup() runs create, start and resume, so the size screen is fully live before
        // openEditor is called on it.
        SENASizeOptionsActivity size = Robolectric.buildActivity(SENASizeOptionsActivity.class).setup().get();
        size.openEditor(1, 1080, 1080, 1, 1);
        // Robolectric does not launch the next activity itself. The shadow records the intent, and
        // building the editor from that same intent hands it the size screen's extras.
        Intent intent = shadowOf(size).getNextStartedActivity();
        SENAPhotoEditorActivity editor = Robolectric.buildActivity(SENAPhotoEditorActivity.class, intent).setup().get();
        // The editor's views have no size until layout has run, and draw() and the coordinate
        // maths in the tests need real widths and heights.
        settle();
        return editor;
    }

    /** Runs layout passes, animations and image loads. */
    private static void settle() {
        // Twenty rounds of 100 ms advance the paused main looper's clock by two seconds in all,
        // running every task that falls due on the way. Anything posted with a longer delay would
        // still be pending afterwards.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * The list is scrolled first because a RecyclerView binds holders only for visible rows.
     * Without the scroll and the settle after it, findViewHolderForAdapterPosition returns null
     * and the click throws.
     */
    private static void tap(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(position);
        settle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    private static void touch(View view, int action, float x, float y) {
        // Each event gets its own down time equal to its event time and a meta state of 0. It is
        // recycled once dispatched, because obtain takes it from a shared pool.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger from (x1, y1) to (x2, y2) in view coordinates. */
    private static void stroke(View view, float x1, float y1, float x2, float y2) {
        // The eight moves are evenly spaced. From x 60 to 200 the finger steps 17.5 pixels at a
        // time: 77.5, 95, up to 200. When start and end are equal the gesture is a tap in place,
        // which the tests use at (5, 5).
        touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 8; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 8, y1 + (y2 - y1) * i / 8);
        }
        touch(view, MotionEvent.ACTION_UP, x2, y2);
        settle();
    }

    /** Puts a finger on the bar and drags its thumb to the share (0 to 1) of its track. */
    private static float press(SeekBar bar, float share) {
        // The thumb's track excludes the padding. With a width of 232, padding of 16 on each side
        // and a share of 0.75, the track is 200 and x is 16 + 150 = 166.
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float x = bar.getPaddingLeft() + share * track;
        float y = bar.getHeight() / 2f;
        touch(bar, MotionEvent.ACTION_DOWN, x, y);
        // The finger first moves 40 pixels toward the middle and then back to x, so the bar sees a
        // real drag that ends exactly at the wanted share. The finger stays down, so any popup
        // shown while dragging is still open when press returns x for the later lift.
        touch(bar, MotionEvent.ACTION_MOVE, share > 0.5f ? x - 40 : x + 40, y);
        touch(bar, MotionEvent.ACTION_MOVE, x, y);
        return x;
    }

    private static void slide(SeekBar bar, float share) {
        // Lifting at the same x as the press leaves the progress where press put it.
        float x = press(bar, share);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
        settle();
    }

    private static Bitmap draw(View view) {
        // createBitmap throws for a zero width or height, so the view must have been laid out.
        // ARGB_8888 keeps the alpha channel that opaqueBounds and difference read.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The box around the pixels that are at least half opaque, or an empty box. */
    private static Rect opaqueBounds(Bitmap bitmap) {
        // Rect.union on an empty rect takes the added box as it is, so the first qualifying pixel
        // starts the bounds. Pixels at (3, 4) and (5, 6) give Rect(3, 4, 6, 7). The threshold of
        // 128 leaves out faint antialiased edges.
        Rect bounds = new Rect();
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) >= 128) {
                    bounds.union(x, y, x + 1, y + 1);
                }
            }
        }
        return bounds;
    }

    /** The share of the pixels opaque in either bitmap that are opaque in only one of them. */
    private static float difference(Bitmap a, Bitmap b) {
        // Both bitmaps must be at least as large as a, since b is read at a's coordinates. With
        // 100 pixels opaque in either and 4 opaque in just one, the result is 0.04. If neither has
        // an opaque pixel, 0 / 0f gives NaN, and every comparison against NaN is false.
        int either = 0;
        int one = 0;
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                boolean inA = Color.alpha(a.getPixel(x, y)) >= 128;
                boolean inB = Color.alpha(b.getPixel(x, y)) >= 128;
                either += inA || inB ? 1 : 0;
                one += inA != inB ? 1 : 0;
            }
        }
        return one / (float) either;
    }

    /** The bitmap scaled and turned clockwise around (px, py). */
    private static Bitmap transformed(Bitmap source, float scale, float degrees, float px, float py) {
        // The result keeps the source's size, so anything scaled or turned past the edges is cut
        // off. In Android's downward y axis, positive degrees turn clockwise.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale, px, py);
        matrix.postRotate(degrees, px, py);
        new Canvas(result).drawBitmap(source, matrix, null);
        return result;
    }

    private static Bitmap asset(String path) throws Exception {
        // try-with-resources closes the asset stream once it is decoded. decodeStream returns null
        // for data it cannot decode.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static Bitmap shown(ImageView view) {
        // Only works when the view currently holds a BitmapDrawable; any other drawable throws a
        // ClassCastException.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void assertColor(int expected, int actual) {
        // Each channel may be off by 3, which absorbs rounding from blending and alpha. The
        // message shows both colours in hex.
        String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        assertEquals(message, Color.alpha(expected), Color.alpha(actual), 3);
        assertEquals(message, Color.red(expected), Color.red(actual), 3);
        assertEquals(message, Color.green(expected), Color.green(actual), 3);
        assertEquals(message, Color.blue(expected), Color.blue(actual), 3);
    }

    /** The edit sliders tint, fade, scale, rotate and blur the background layer. */
    @Test
    public void editSlidersChangeTheBackground() throws Exception {
        SENAPhotoEditorActivity editor = open();
        // The asserts at the end compare the layer with Backgrounds/All/all_1.png, so grid
        // position 1 of this panel must show that asset.
        tap(editor, R.id.mainMenuList, BACKGROUND);
        click(editor, R.id.mode_toolIcon2);
        tap(editor, R.id.bottom_grid, 1);
        click(editor, R.id.editButton);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.bottom_sliderControls).getVisibility());

        ImageView background = editor.findViewById(R.id.background);
        Bitmap source = asset("Backgrounds/All/all_1.png");
        // cx serves as both x and y, which gives the centre only because open() makes a square
        // canvas.
        int cx = background.getWidth() / 2;
        int before = draw(background).getPixel(cx, cx);

        SeekBar red = editor.findViewById(R.id.redSeek);
        SeekBar green = editor.findViewById(R.id.greenSeek);
        SeekBar blue = editor.findViewById(R.id.blueSeek);
        slide(red, 0.5f);
        slide(green, 0.25f);
        slide(blue, 0f);
        // Each expected channel is the original one multiplied by its bar's progress over 255,
        // using integer division. A red of 200 at progress 127 gives 99, and blue at progress 0
        // gives 0.
        assertColor(Color.argb(255, Color.red(before) * red.getProgress() / 255,
                Color.green(before) * green.getProgress() / 255, 0), draw(background).getPixel(cx, cx));

        slide(editor.findViewById(R.id.opacitySeek), 0f);
        // Even at the left end of the bar the layer keeps an alpha near 55, not 0.
        assertEquals(55, Color.alpha(draw(background).getPixel(cx, cx)), 2);

        SeekBar scaleX = editor.findViewById(R.id.scaleXSeek);
        SeekBar scaleY = editor.findViewById(R.id.scaleYSeek);
        SeekBar rotation = editor.findViewById(R.id.rotationSeek);
        slide(scaleX, 1f);
        slide(scaleY, 0.5f);
        slide(rotation, 0.25f);
        // A full bar gives 2, so the scale works out to 1 + progress / 100. Half of the Y bar
        // gives about 1.5.
        assertEquals(2f, background.getScaleX(), 0.001f);
        assertEquals(1 + scaleY.getProgress() / 100f, background.getScaleY(), 0.001f);
        // Checking for a positive rotation first keeps the next check from passing trivially at
        // zero degrees.
        assertTrue(rotation.getProgress() > 0);
        assertEquals(rotation.getProgress(), background.getRotation(), 0.001f);

        // Blur works on a copy of the layer's image; back at 0 the image shows unblurred.
        slide(editor.findViewById(R.id.blurSeek), 1f);
        // sameAs compares size, config and every pixel, so after a full blur at least one of these
        // differs from the asset, and back at 0 none do.
        assertFalse(shown(background).sameAs(source));
        slide(editor.findViewById(R.id.blurSeek), 0f);
        assertTrue(shown(background).sameAs(source));
    }

    /** The shared sliders edit the layer of the current mode and show that layer's own values. */
    @Test
    public void slidersFollowTheCurrentLayer() {
        SENAPhotoEditorActivity editor = open();
        tap(editor, R.id.mainMenuList, BACKGROUND);
        click(editor, R.id.mode_toolIcon2);
        tap(editor, R.id.bottom_grid, 1);
        click(editor, R.id.editButton);
        SeekBar scaleX = editor.findViewById(R.id.scaleXSeek);
        // The background layer is now at scale 2. The later checks show that switching layers does
        // not carry this value over.
        slide(scaleX, 1f);

        // Back closes the sliders, Back again the background panel; then a ThreeD watercolor.
        editor.onBackPressed();
        editor.onBackPressed();
        settle();
        click(editor, R.id.mode_toolIcon1);
        tap(editor, R.id.bottom_grid, 1);
        click(editor, R.id.editButton);
        // The sliders reload the watercolor layer's values instead of keeping the background's
        // full scale bar.
        assertEquals(0, scaleX.getProgress());

        slide(scaleX, 0.5f);
        slide(editor.findViewById(R.id.opacitySeek), 0f);
        ImageView watercolor = editor.findViewById(R.id.watercolor);
        ImageView overlay = editor.findViewById(R.id.shape_overlayy);
        ImageView background = editor.findViewById(R.id.background);
        // Both the watercolor and the shape_overlayy image take the same scale and alpha. The
        // background keeps its 2 and its alpha of 255, so an edit reaches only the current mode's
        // layer.
        float scale = 1 + scaleX.getProgress() / 100f;
        assertEquals(scale, watercolor.getScaleX(), 0.001f);
        assertEquals(scale, overlay.getScaleX(), 0.001f);
        assertEquals(55, watercolor.getImageAlpha());
        assertEquals(55, overlay.getImageAlpha());
        assertEquals(2f, background.getScaleX(), 0.001f);
        assertEquals(255, background.getImageAlpha());
    }

    /** Magic paint stamps by finger; strip, size, opacity, undo, redo and erase. */
    @Test
    public void magicPaintStampsAndUndoes() throws Exception {
        SENAPhotoEditorActivity editor = open();
        tap(editor, R.id.mainMenuList, DRAW);
        click(editor, R.id.mode_toolIcon1);
        RecyclerView strip = editor.findViewById(R.id.bottom_grid_magicPaint);
        String[] paints = editor.getAssets().list("MagicPaint");
        // The strip holds exactly one entry for each file in the MagicPaint asset folder, and the
        // test expects position 1 to match the second name in that listing.
        assertEquals(paints.length, strip.getAdapter().getItemCount());
        tap(editor, R.id.bottom_grid_magicPaint, 1);

        View canvas = editor.findViewById(R.id.canvas);
        View paint = editor.findViewById(R.id.stickerView);
        Bitmap stamp = asset("MagicPaint/" + paints[1]);
        int color = stamp.getPixel(stamp.getWidth() / 2, stamp.getHeight() / 2);
        // Touches go to the canvas while the paint is read from stickerView, so the test relies on
        // both sharing one coordinate origin. Midway along the stroke at (130, 100), the stamp's
        // centre colour shows at full strength, and 150 pixels below it nothing is drawn.
        stroke(canvas, 60, 100, 200, 100);
        assertColor(color, draw(paint).getPixel(130, 100));
        assertEquals(0, Color.alpha(draw(paint).getPixel(130, 250)));

        // Size and opacity apply to the next stamps: a small, half clear stamp.
        click(editor, R.id.strokeButton);
        SeekBar size = editor.findViewById(R.id.brushSizeSeek);
        SeekBar opacity = editor.findViewById(R.id.brushOpacitySeek);
        slide(size, 0.1f);
        slide(opacity, 0.5f);
        // A stroke that starts and ends at one point leaves a single stamp at (100, 220).
        stroke(canvas, 100, 220, 100, 220);
        Bitmap drawn = draw(paint);
        // Stamp alpha is the opacity progress scaled to 255 and rounded. At progress 50 that is
        // 127.5, which rounds to 128.
        assertColor(Color.argb(Math.round(255 * opacity.getProgress() / 100f), Color.red(color), Color.green(color),
                Color.blue(color)), drawn.getPixel(100, 220));
        // A point half the size value plus 3 pixels right of centre is clear, so a stamp reaches
        // no farther than about half its size value.
        assertEquals(0, Color.alpha(drawn.getPixel(100 + size.getProgress() / 2 + 3, 220)));

        // Undo takes away only the latest stamp, the earlier stroke stays, and redo brings the
        // stamp back.
        click(editor, R.id.undo_btn);
        assertEquals(0, Color.alpha(draw(paint).getPixel(100, 220)));
        assertColor(color, draw(paint).getPixel(130, 100));
        click(editor, R.id.redo_btn);
        assertNotEquals(0, Color.alpha(draw(paint).getPixel(100, 220)));

        // Erase asks first: No keeps the drawing, Yes clears it.
        click(editor, R.id.clearButton);
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button leaves the drawing untouched, and the earlier stroke's colour is
        // checked again.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertColor(color, draw(paint).getPixel(130, 100));
        click(editor, R.id.clearButton);
        ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(opaqueBounds(draw(paint)).isEmpty());
        // Redo after a confirmed erase brings nothing back.
        click(editor, R.id.redo_btn);
        assertTrue(opaqueBounds(draw(paint)).isEmpty());

        // The sign button returns to the paint strip and hides the size controls.
        click(editor, R.id.signButton);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.bottom_sizeControls).getVisibility());
    }

    /** Brush paint; the brush picker, the colour dialog, size and opacity with their popups. */
    @Test
    public void brushPaintDrawsWithThePickedBrush() throws Exception {
        SENAPhotoEditorActivity editor = open();
        tap(editor, R.id.mainMenuList, DRAW);
        click(editor, R.id.mode_toolIcon2);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.bottom_drawControls).getVisibility());

        click(editor, R.id.brushPreview);
        // The brush preview starts the brush picker for a result, with request code 3.
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(SENABrushSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(3, pick.requestCode);
        SENABrushSelectActivity picker = Robolectric.buildActivity(SENABrushSelectActivity.class, pick.intent).setup().get();
        settle();
        // The picker's grid is the first child of its myfragment container, with one cell for each
        // entry in AppConstants.resourceIds.
        GridView grid = (GridView) ((ViewGroup) picker.findViewById(R.id.myfragment)).getChildAt(0);
        assertEquals(AppConstants.resourceIds.length, grid.getAdapter().getCount());
        // Picking position 4 finishes the picker at once. The result is then handed back by hand,
        // because Robolectric does not pass results between activities built on their own.
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        assertTrue(picker.isFinishing());
        shadowOf(editor).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();

        Bitmap preview = BitmapFactory.decodeResource(editor.getResources(), AppConstants.resourceIds[4]);
        assertTrue(shown((ImageView) editor.findViewById(R.id.brushPreview)).sameAs(preview));
        View canvas = editor.findViewById(R.id.canvas);
        View paint = editor.findViewById(R.id.stickerView);
        // The brush colour is read at the same index 4 that was picked in the grid.
        int brushColor = BrushProvider.getBrushes(editor)[4].color;
        stroke(canvas, 40, 60, 280, 60);
        // Half opacity and a quarter of the widest (40 dp) stroke to start with.
        assertColor(Color.argb(128, Color.red(brushColor), Color.green(brushColor), Color.blue(brushColor)),
                draw(paint).getPixel(160, 60));

        // The colour dialog: the right end of the bar is white, OK hands it to the brush.
        click(editor, R.id.bt_color);
        AlertDialog colors = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the bar's right end is used, which the test expects to give white. The alpha stays
        // at 128, so the opacity set earlier survives the change of colour.
        slide(colors.findViewById(R.id.seekBar), 1f);
        colors.findViewById(R.id.toolExitConfirm).performClick();
        settle();
        stroke(canvas, 40, 120, 280, 120);
        assertColor(Color.argb(128, 255, 255, 255), draw(paint).getPixel(160, 120));

        // While dragged, a slider shows its value in a popup; the size applies when it is let go.
        SeekBar size = editor.findViewById(R.id.sizeSeekBar);
        // The finger is not lifted, so the popup is still open. It shows the progress mapped onto
        // 0 to 40 and rounded: progress 75 shows "30".
        float x = press(size, 0.75f);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(String.valueOf(Math.round(size.getProgress() * 40 / 100f)),
                ((TextView) popup.getContentView()).getText().toString());
        touch(size, MotionEvent.ACTION_UP, x, size.getHeight() / 2f);
        settle();
        // Lifting the finger closes the popup.
        assertFalse(popup.isShowing());

        SeekBar opacity = editor.findViewById(R.id.opacitySeekBar);
        x = press(opacity, 1f);
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The opacity popup shows the raw progress, which reads "100" at a full bar.
        assertEquals("100", ((TextView) popup.getContentView()).getText().toString());
        touch(opacity, MotionEvent.ACTION_UP, x, opacity.getHeight() / 2f);
        settle();
        stroke(canvas, 40, 200, 280, 200);
        Bitmap drawn = draw(paint);
        assertColor(Color.WHITE, drawn.getPixel(160, 200));
        // A one-pixel column at x 160 from y 160 to 240 crosses the line drawn at y 200. Its
        // height in pixels is compared with the dp value, which match only at a density of 1.
        Rect line = opaqueBounds(Bitmap.createBitmap(drawn, 160, 160, 1, 80));
        assertEquals(size.getProgress() * 40 / 100f, line.height(), 2);
    }

    /** The popup's text becomes a full-width tag, dragged vertically, deleted after asking. */
    @Test
    public void tagIsAddedDraggedAndDeleted() {
        SENAPhotoEditorActivity editor = open();
        ViewGroup canvas = editor.findViewById(R.id.canvas);
        // The canvas's children are counted first, so the tag can be found as the next child and
        // its removal checked.
        int layers = canvas.getChildCount();
        tap(editor, R.id.mainMenuList, TAG);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((EditText) popup.getContentView().findViewById(R.id.editText_add_text)).setText("Summer");
        popup.getContentView().findViewById(R.id.button_add_text).performClick();
        settle();
        assertFalse(popup.isShowing());
        assertEquals(layers + 1, canvas.getChildCount());
        View tag = canvas.getChildAt(layers);
        assertEquals("Summer", ((TextView) tag.findViewById(R.id.layoutColorTxt)).getText().toString());
        assertEquals(canvas.getWidth(), tag.getWidth());

        // The coordinates are in the tag's own frame. Afterwards its top is 40 while its left
        // stays 0 although the finger also moved 40 to the right, so the tag moves only up and
        // down.
        touch(tag, MotionEvent.ACTION_DOWN, 20, 10);
        touch(tag, MotionEvent.ACTION_MOVE, 60, 40);
        touch(tag, MotionEvent.ACTION_UP, 60, 40);
        settle();
        assertEquals(40, tag.getTop());
        assertEquals(0, tag.getLeft());

        // One tag at a time.
        tap(editor, R.id.mainMenuList, TAG);
        assertEquals("Snap Already Added.", ShadowToast.getTextOfLatestToast());
        assertSame(popup, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        tag.findViewById(R.id.doneButton).performClick();
        settle();
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete this TAG?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Declining keeps the tag on the canvas, and confirming the second time removes it,
        // bringing the child count back.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertSame(canvas, tag.getParent());
        tag.findViewById(R.id.doneButton).performClick();
        settle();
        ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(layers, canvas.getChildCount());

        // With the tag gone the tool opens again; empty text adds nothing.
        tap(editor, R.id.mainMenuList, TAG);
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The field is left empty. The popup still closes, but no child is added.
        popup.getContentView().findViewById(R.id.button_add_text).performClick();
        settle();
        assertFalse(popup.isShowing());
        assertEquals(layers, canvas.getChildCount());
    }

    /** The sticker screen's sticker goes on the canvas; moved, scaled, rotated, deleted. */
    @Test
    public void stickerIsPlacedMovedScaledRotatedAndDeleted() throws Exception {
        SENAPhotoEditorActivity editor = open();
        ViewGroup area = editor.findViewById(R.id.drawingArea);
        View canvas = editor.findViewById(R.id.canvas);
        tap(editor, R.id.mainMenuList, STICKER);
        // Choosing the sticker tool starts the sticker screen for a result, with request code 15.
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(15, request.requestCode);
        SENAStickerActivity stickers = Robolectric.buildActivity(SENAStickerActivity.class, request.intent).setup().get();
        settle();
        RecyclerView grid = stickers.findViewById(R.id.recycler_view);
        // The click lands on the frame_container inside the first cell. Done then returns that
        // sticker, and the result is passed back by hand.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.frame_container).performClick();
        stickers.findViewById(R.id.done_button).performClick();
        shadowOf(editor).receiveResult(request.intent, shadowOf(stickers).getResultCode(), shadowOf(stickers).getResultIntent());
        settle();
        assertEquals(1, area.getChildCount());
        assertTrue(area.getChildAt(0) instanceof StickerComponent);

        // A tap on the empty canvas hides the border; the sticker's pixels sit around the centre.
        float cx = area.getWidth() / 2f;
        float cy = area.getHeight() / 2f;
        // A tap at (5, 5) on the empty canvas deselects the sticker, so no border or handles show
        // in its pixels. Its opaque bounds are then centred within 4 pixels of the area's centre.
        stroke(canvas, 5, 5, 5, 5);
        Bitmap placed = draw(area);
        assertEquals(cx, opaqueBounds(placed).exactCenterX(), 4);
        assertEquals(cy, opaqueBounds(placed).exactCenterY(), 4);

        // One finger drags it.
        stroke(canvas, cx, cy, cx + 40, cy + 20);
        stroke(canvas, 5, 5, 5, 5);
        Bitmap moved = draw(area);
        Rect shifted = opaqueBounds(placed);
        shifted.offset(40, 20);
        assertEquals(shifted, opaqueBounds(moved));

        // The corner handle (bottom right of the 140 dp box) scales by 1.5 and turns by 90 degrees.
        float half = 70;
        cx += 40;
        cy += 20;
        stroke(canvas, cx, cy, cx, cy);
        // The corner moves from (70, 70) to (-105, 105) relative to the centre. Its distance grows
        // from about 99 to about 148.5, a factor of 1.5, and its angle goes from 45 to 135
        // degrees, a clockwise quarter turn.
        stroke(canvas, cx + half, cy + half, cx - 1.5f * half, cy + 1.5f * half);
        stroke(canvas, 5, 5, 5, 5);
        Bitmap turned = draw(area);
        // Fewer than 5 % of the pixels differ from a copy scaled by 1.5 and turned 90 degrees.
        // More than 10 % differ from one that is only scaled, so the turn is really tested.
        assertTrue(difference(turned, transformed(moved, 1.5f, 90, cx, cy)) < 0.05f);
        assertTrue(difference(turned, transformed(moved, 1.5f, 0, cx, cy)) > 0.1f);

        // Selected again, its delete corner (top left of the box) has turned to the top right.
        stroke(canvas, cx, cy, cx, cy);
        // The top left corner at (-70, -70), turned a clockwise quarter and scaled by 1.5, lands
        // at (105, -105). A tap there removes the sticker.
        stroke(canvas, cx + 1.5f * half, cy - 1.5f * half, cx + 1.5f * half, cy - 1.5f * half);
        assertEquals(0, area.getChildCount());

        // A cancelled sticker screen adds nothing, though the last sticker is still in the slot.
        tap(editor, R.id.mainMenuList, STICKER);
        request = shadowOf(editor).getNextStartedActivityForResult();
        stickers = Robolectric.buildActivity(SENAStickerActivity.class, request.intent).setup().get();
        // The back button finishes the sticker screen. AppConstants.placeholderImage is still set,
        // yet the editor places nothing, so that value alone does not add a sticker.
        stickers.findViewById(R.id.back_btn).performClick();
        assertTrue(stickers.isFinishing());
        assertNotNull(AppConstants.placeholderImage);
        shadowOf(editor).receiveResult(request.intent, shadowOf(stickers).getResultCode(), shadowOf(stickers).getResultIntent());
        settle();
        assertEquals(0, area.getChildCount());
    }
}
