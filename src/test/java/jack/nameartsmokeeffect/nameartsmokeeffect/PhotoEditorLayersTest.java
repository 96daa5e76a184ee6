/*
 * Robolectric tests for the photo editor's layered canvas, opened the way the size screen opens
 * it. open() asks the size screen for the editor intent and builds the editor from it. settle()
 * then advances the main looper two seconds in 100 ms steps so layout, panel animations and image
 * loads can finish. Tests move through tool modes by picking main-menu entries by icon name,
 * selecting tabs and tapping grid cells. They check the layer ImageViews (background, watercolor,
 * overlays, shape, frame) against bundled asset bitmaps or rendered pixels. The editor field holds
 * the activity under test and is replaced by each open(); currentMode and doneButton are read
 * directly from it.
 */
package jack.nameartsmokeeffect.nameartsmokeeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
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
import android.graphics.LightingColorFilter;
import android.graphics.RadialGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;

import app.ads.AppConstants;
import app.ads.AppUtils;
import jack.nameartsmokeeffect.nameartsmokeeffect.pack.SENABGPackActivity;
import jack.nameartsmokeeffect.nameartsmokeeffect.pack.SENAFramePackActivity;
import jack.nameartsmokeeffect.nameartsmokeeffect.pack.SENAShapePackActivity;
import jack.nameartsmokeeffect.nameartsmokeeffect.pack.SENAWaterPackActivity;
import testsupport.Host;

/** The photo editor's layers: canvas and menu, background, watercolor, shapes and frames, packs, Done. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorLayersTest {

    /**
     * Set by each open(); every helper reads from the editor opened last.
     */
    private SENAPhotoEditorActivity editor;

    @After
    public void tearDown() {
        // Glide is process-wide, so it is torn down after each test so loads from one test can't
        // finish in the next.
        Glide.tearDown();
    }

    /** Opens the editor as the size screen does, with its extras (a 1080x1920 9:16 canvas). */
    private void open() {
        SENASizeOptionsActivity size = Robolectric.buildActivity(SENASizeOptionsActivity.class).setup().get();
        size.openEditor(1, 1080, 1920, 9, 16);
        // The editor is built from the intent the size screen actually started, so its extras
        // arrive exactly as in the app.
        Intent intent = shadowOf(size).getNextStartedActivity();
        editor = Robolectric.buildActivity(SENAPhotoEditorActivity.class, intent).setup().get();
        settle();
    }

    /** Runs layout passes, the panels' animations and image loads. */
    private static void settle() {
        // 20 steps of 100 ms give two seconds of main-looper time.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        settle();
    }

    /** Taps the item at position in one of the editor's strips or grids. */
    private void tap(int listId, int position) {
        RecyclerView list = editor.findViewById(listId);
        // The list only binds holders near the visible area, and findViewHolderForAdapterPosition
        // returns null for an unbound position. Scrolling and settling first prevents that.
        list.scrollToPosition(position);
        settle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    private void menu(String tool) {
        // The position is the index of "<tool>.png" in main_menu_icons. An unknown tool gives -1,
        // and the tap then fails.
        tap(R.id.mainMenuList, Arrays.asList(editor.getResources().getStringArray(R.array.main_menu_icons)).indexOf(tool + ".png"));
    }

    private void selectTab(int index) {
        ((TabLayout) editor.findViewById(R.id.bottom_tab_layout)).getTabAt(index).select();
        settle();
    }

    private int gridSize() {
        return ((RecyclerView) editor.findViewById(R.id.bottom_grid)).getAdapter().getItemCount();
    }

    private boolean shown(int id) {
        return editor.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private ImageView layer(int id) {
        return editor.findViewById(id);
    }

    private static Bitmap bitmap(ImageView view) {
        // setImageBitmap(null) leaves a BitmapDrawable without a bitmap.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private Bitmap asset(String path) throws IOException {
        try (InputStream in = editor.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static Bitmap render(View view) {
        Bitmap out = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out;
    }

    /**
     * The format follows the extension: JPEG for names ending in .jpg, otherwise PNG, at quality
     * 100. Missing parent folders are created first.
     */
    private static void saveImage(File file, int width, int height, int color) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(file.getName().endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The last activity the editor started for a result, checked against its class and request code. */
    private ShadowActivity.IntentForResult started(Class<?> cls, int requestCode) {
        // Consumes the next for-result intent, so each call checks a different start.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    /** The canvas takes the ratio, the menu opens each tool, Back steps out and asks "Exit Work". */
    @Test
    public void canvasMenuAndBack() {
        open();
        View canvas = editor.findViewById(R.id.canvas);
        // The 9:16 canvas is laid out with its height equal to the screen width. For a screen
        // width of 480, the canvas would be 270 wide and 480 high.
        assertEquals(AppUtils.screenWidth(), canvas.getHeight());
        assertEquals(AppUtils.screenWidth() * 9 / 16, canvas.getWidth());

        // Tools with their own screens start them.
        menu("texticon");
        assertEquals(SENAAddTextActivityy.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        menu("watermarkicon");
        // The watermark screen uses request 14 and the sticker screen 15. A cancelled sticker
        // result returns the editor to mode "back".
        started(SENAWatermarkActivity.class, 14);
        menu("stickericon");
        shadowOf(editor).receiveResult(started(SENAStickerActivity.class, 15).intent, Activity.RESULT_CANCELED, null);
        assertEquals("back", editor.currentMode);
        menu("tagtipicon");
        // The tag tool shows a popup, dismissed here so later popup() calls see a new one.
        assertTrue(popup().isShowing());
        popup().dismiss();

        // Frames open their grid; Back closes it.
        menu("frameicon");
        assertTrue(shown(R.id.bottom_toolbar) && shown(R.id.bottom_grid));
        editor.onBackPressed();
        settle();
        assertEquals("back", editor.currentMode);
        assertTrue(shown(R.id.bottom_content));

        // The other tools show their two modes; Back steps out of each, and out of a mode first.
        for (String tool : new String[] {"drawicon", "bgicon", "shapeicon"}) {
            menu(tool);
            assertEquals(tool, editor.currentMode);
            assertTrue(shown(R.id.bottom_icons) && !shown(R.id.bottom_content));
            editor.onBackPressed();
            assertEquals("back", editor.currentMode);
            assertTrue(shown(R.id.bottom_content) && !shown(R.id.bottom_icons));
        }
        // In bgicon, the first mode icon enters "watercolor". Back returns to bgicon with the
        // toolbar hidden, and a second Back returns to "back".
        menu("bgicon");
        click(R.id.mode_toolIcon1);
        assertEquals("watercolor", editor.currentMode);
        editor.onBackPressed();
        settle();
        assertEquals("bgicon", editor.currentMode);
        assertFalse(shown(R.id.bottom_toolbar));
        editor.onBackPressed();

        // At the top Back asks "Exit Work"; yes leaves.
        editor.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Exit Work", shadowOf(exit).getTitle().toString());
        // The positive button confirms the exit, and the editor finishes.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(editor.isFinishing());
    }

    /** Background tiles, gradients, the colour bar, and a gallery picture cropped at the canvas ratio. */
    @Test
    public void background() throws IOException {
        open();
        ImageView background = layer(R.id.background);
        menu("bgicon");
        click(R.id.mode_toolIcon2);
        // Background mode has 10 tabs. Below, tab 3 is a folder, 7 is the gallery, 8 is gradients
        // and 9 is colours.
        assertEquals(10, ((TabLayout) editor.findViewById(R.id.bottom_tab_layout)).getTabCount());

        // Folder tab: a tile sets the background, the first tile clears it.
        assertEquals(3, gridSize());
        // Position 0 clears the layer and later positions show folder tiles: in the first tab,
        // position 1 is all_1.png, and in tab 3, position 2 is love_2.png.
        tap(R.id.bottom_grid, 1);
        assertTrue(asset("Backgrounds/All/all_1.png").sameAs(bitmap(background)));
        tap(R.id.bottom_grid, 0);
        assertNull(bitmap(background));
        selectTab(3);
        tap(R.id.bottom_grid, 2);
        assertTrue(asset("Backgrounds/Love/love_2.png").sameAs(bitmap(background)));

        // Gradients: a swatch, horizontal then vertical, then radial.
        selectTab(8);
        assertTrue(shown(R.id.bottom_gradientControls));
        assertEquals(editor.getResources().getStringArray(R.array.background_gradients).length, gridSize());
        // A gradient swatch leaves the bitmap null and paints the view's background drawable.
        // Horizontal is the default: left and right differ, top and bottom match.
        tap(R.id.bottom_grid, 0);
        assertNull(bitmap(background));
        Bitmap horizontal = render(background);
        int w = horizontal.getWidth() - 1, h = horizontal.getHeight() - 1;
        assertNotEquals(horizontal.getPixel(0, h / 2), horizontal.getPixel(w, h / 2));
        assertEquals(horizontal.getPixel(w / 2, 0), horizontal.getPixel(w / 2, h));
        click(R.id.gradient_vertical);
        Bitmap vertical = render(background);
        assertEquals(vertical.getPixel(0, h / 2), vertical.getPixel(w, h / 2));
        assertNotEquals(vertical.getPixel(w / 2, 0), vertical.getPixel(w / 2, h));
        click(R.id.radialGradient);
        PaintDrawable gradient = (PaintDrawable) background.getBackground();
        // For radial, the PaintDrawable's shader factory yields a RadialGradient when sized to the
        // view.
        assertTrue(gradient.getShaderFactory().resize(w, h) instanceof RadialGradient);

        // Colors: the colour bar paints the background plain.
        selectTab(9);
        assertTrue(shown(R.id.colorBar));
        ((SeekBar) editor.findViewById(R.id.seekBar)).setProgress(300);
        // Progress 300 gives rgb(0, 44, 212). It is checked both on the ColorDrawable and on a
        // rendered centre pixel.
        assertEquals(Color.rgb(0, 44, 212), ((ColorDrawable) background.getBackground()).getColor());
        assertEquals(Color.rgb(0, 44, 212), render(background).getPixel(w / 2, h / 2));

        // Gallery: the picked picture goes through uCrop at the canvas ratio and becomes the background.
        selectTab(7);
        assertTrue(shown(R.id.galleryLayout));
        click(R.id.localBackgroundButton);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picture = new File(editor.getCacheDir(), "picked.png");
        saveImage(picture, 400, 300, Color.GREEN);
        // The pick result points at a 400x300 green PNG in the cache directory, delivered as a
        // file URI.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The crop screen is started with request code 69, the code uCrop uses for its results.
        Intent cropIntent = started(UCropActivity.class, 69).intent;
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropIntent).setup().get();
        ImageView cropView = crop.findViewById(com.yalantis.ucrop.R.id.image_view_crop);
        // Waits up to 500 rounds for the crop view to load the picture before cropping. The next
        // loop waits for the crop screen to finish.
        for (int i = 0; i < 500 && cropView.getDrawable() == null; i++) {
            Host.settle(1);
        }
        shadowOf(crop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        for (int i = 0; i < 500 && !crop.isFinishing(); i++) {
            Host.settle(1);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // uCrop's own result intent is passed back to the editor, so the editor reads the output
        // as it would in the app.
        shadowOf(editor).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        Bitmap cropped = bitmap(background);
        // 9 / 16 = 0.5625, and the cropped bitmap's ratio must be within 0.02 of it.
        assertEquals(9f / 16, (float) cropped.getWidth() / cropped.getHeight(), 0.02f);
        // uCrop saves a JPEG: the green comes back within a step or two.
        int middle = cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() / 2);
        assertTrue(Color.red(middle) < 8 && Color.green(middle) > 247 && Color.blue(middle) < 8);

        // Back still steps out after the crop.
        editor.onBackPressed();
        settle();
        assertEquals("bgicon", editor.currentMode);
        editor.onBackPressed();
        assertEquals("back", editor.currentMode);
    }

    /** Watercolor tabs; a tile sets the watercolor, a ThreeD one also its overlay. */
    @Test
    public void watercolor() throws IOException {
        open();
        ImageView watercolor = layer(R.id.watercolor);
        ImageView overlay = layer(R.id.shape_overlayy);
        menu("bgicon");
        click(R.id.mode_toolIcon1);
        // The watercolor mode has 4 tabs, and the first tab's grid has 3 cells, position 0
        // clearing.
        assertEquals(4, ((TabLayout) editor.findViewById(R.id.bottom_tab_layout)).getTabCount());

        assertEquals(3, gridSize());
        tap(R.id.bottom_grid, 1);
        // A ThreeD tile sets the watercolor and shows the overlay layer with the matching _overlay
        // asset. A Smoke tile hides the overlay, and position 0 clears the watercolor.
        assertTrue(asset("WaterColor/ThreeD/threed_1.png").sameAs(bitmap(watercolor)));
        assertTrue(shown(R.id.shape_overlayy));
        assertTrue(asset("WaterColor/ThreeD/threed_1_overlay.png").sameAs(bitmap(overlay)));

        selectTab(1);
        tap(R.id.bottom_grid, 2);
        assertTrue(asset("WaterColor/Smoke/smoke_2.png").sameAs(bitmap(watercolor)));
        assertFalse(shown(R.id.shape_overlayy));
        tap(R.id.bottom_grid, 0);
        assertNull(bitmap(watercolor));
    }

    /** A shape with its stroke sliders, and a frame. */
    @Test
    public void shapesStrokeAndFrames() throws IOException {
        open();
        ImageView stroke = layer(R.id.shape);
        ImageView shape = layer(R.id.shape_overlay);
        menu("shapeicon");
        click(R.id.mode_toolIcon1);
        assertEquals(4, gridSize());
        tap(R.id.bottom_grid, 1);
        // Both layers receive the same shape asset; the stroke layer is the one tinted below.
        assertTrue(asset("Shapes/shape_1.png").sameAs(bitmap(shape)));
        assertTrue(asset("Shapes/shape_1.png").sameAs(bitmap(stroke)));
        // The inset of a 1080 wide portrait canvas is 1080 * 20% - 20 = 196; padding starts at 20% of it.
        assertEquals(39, shape.getPaddingLeft());

        click(R.id.mode_toolIcon2);
        assertTrue(shown(R.id.bottom_strokeControls));
        ((SeekBar) editor.findViewById(R.id.strokeRedSeek)).setProgress(200);
        ((SeekBar) editor.findViewById(R.id.strokeBlueSeek)).setProgress(100);
        // Red 200 and blue 100 with green left at 0 give a multiply colour of rgb(200, 0, 100).
        assertEquals(Color.rgb(200, 0, 100), ((LightingColorFilter) stroke.getColorFilter()).getColorMultiply());
        ((SeekBar) editor.findViewById(R.id.strokePaddingSeek)).setProgress(50);
        // Padding is a percentage of the 196-pixel inset: 50 gives 196 * 50% = 98, just as the
        // default 20 gives 39.
        assertEquals(98, shape.getPaddingLeft());
        ((SeekBar) editor.findViewById(R.id.strokeAlphaSeek)).setProgress(0);
        // At the lowest slider position, the stroke still keeps an image alpha of 55.
        assertEquals(55, stroke.getImageAlpha());
        editor.onBackPressed();
        settle();
        assertEquals("back", editor.currentMode);

        menu("frameicon");
        // The frame grid has 3 cells: position 0 clears the frame layer, and position 1 is
        // frame_1.png.
        assertEquals(3, gridSize());
        tap(R.id.bottom_grid, 1);
        assertTrue(asset("Frames/frame_1.png").sameAs(bitmap(layer(R.id.frame))));
        tap(R.id.bottom_grid, 0);
        assertNull(bitmap(layer(R.id.frame)));
    }

    /** The add-photo button opens each pack screen; on return the grid shows the download. */
    @Test
    public void packScreensAddDownloadsToGrids() throws IOException {
        open();
        // Files written into the editor's storage folders while a pack screen is open appear in
        // the grid on return, even when the result is RESULT_CANCELED.
        File background = new File(AppUtils.storagePath + "Backgrounds/All/dl.jpg");
        File water = new File(AppUtils.storagePath + "WaterColor/ThreeD/dl.png");
        File waterOverlay = new File(AppUtils.storagePath + "WaterColor/ThreeD/dl_overlay.png");
        File frame = new File(AppUtils.storagePath + "Frames/dl.png");
        File shape = new File(AppUtils.storagePath + "Shapes/dl.png");
        try {
            menu("bgicon");
            click(R.id.mode_toolIcon2);
            click(R.id.oimg_btn_addphoto);
            Intent pack = started(SENABGPackActivity.class, 22).intent;
            saveImage(background, 90, 160, Color.BLUE);
            shadowOf(editor).receiveResult(pack, Activity.RESULT_CANCELED, null);
            settle();
            // The background grid grows from 3 to 4 cells, and the new cell at position 3 loads
            // the 90-pixel-wide download.
            assertEquals(4, gridSize());
            tap(R.id.bottom_grid, 3);
            assertEquals(90, bitmap(layer(R.id.background)).getWidth());

            click(R.id.mode_toolIcon1);
            click(R.id.oimg_btn_addphoto);
            pack = started(SENAWaterPackActivity.class, 23).intent;
            saveImage(water, 64, 64, Color.RED);
            // A ThreeD watercolor download comes with its _overlay file. The tap shows the yellow
            // overlay.
            saveImage(waterOverlay, 64, 64, Color.YELLOW);
            shadowOf(editor).receiveResult(pack, Activity.RESULT_CANCELED, null);
            settle();
            assertEquals(4, gridSize());
            tap(R.id.bottom_grid, 3);
            assertEquals(Color.YELLOW, bitmap(layer(R.id.shape_overlayy)).getPixel(1, 1));
            // Two Backs leave watercolor mode and then bgicon, so the frame tool can be picked
            // from the top menu.
            editor.onBackPressed();
            settle();
            editor.onBackPressed();

            menu("frameicon");
            click(R.id.oimg_btn_addphoto);
            pack = started(SENAFramePackActivity.class, 21).intent;
            saveImage(frame, 64, 64, Color.CYAN);
            shadowOf(editor).receiveResult(pack, Activity.RESULT_CANCELED, null);
            settle();
            assertEquals(4, gridSize());
            tap(R.id.bottom_grid, 3);
            assertEquals(Color.CYAN, bitmap(layer(R.id.frame)).getPixel(1, 1));
            editor.onBackPressed();
            settle();

            menu("shapeicon");
            click(R.id.mode_toolIcon1);
            click(R.id.oimg_btn_addphoto);
            pack = started(SENAShapePackActivity.class, 24).intent;
            saveImage(shape, 64, 64, Color.MAGENTA);
            shadowOf(editor).receiveResult(pack, Activity.RESULT_CANCELED, null);
            settle();
            // The shape grid grows from 4 to 5 cells, and position 4 is the download.
            assertEquals(5, gridSize());
            tap(R.id.bottom_grid, 4);
            assertEquals(Color.MAGENTA, bitmap(layer(R.id.shape_overlay)).getPixel(1, 1));
        } finally {
            // The downloads are removed even after a failure, so later tests see only the bundled
            // grid sizes.
            background.delete();
            water.delete();
            waterOverlay.delete();
            frame.delete();
            shape.delete();
        }
    }

    /**
     * Done hides the tag's delete button and hands the canvas snapshot to the vignette
     * screen; a second editor's Done works after a tag was added in the first.
     */
    @Test
    public void doneSnapshotsCanvas() throws IOException {
        open();
        menu("bgicon");
        click(R.id.mode_toolIcon2);
        // Position 1 of the first background tab gives the canvas a non-empty background for the
        // pixel comparison below.
        tap(R.id.bottom_grid, 1);
        editor.onBackPressed();
        settle();
        editor.onBackPressed();
        menu("tagtipicon");
        PopupWindow popup = popup();
        ((EditText) popup.getContentView().findViewById(R.id.editText_add_text)).setText("Tag");
        popup.getContentView().findViewById(R.id.button_add_text).performClick();
        settle();
        assertEquals(View.VISIBLE, editor.doneButton.getVisibility());

        View canvas = editor.findViewById(R.id.canvas);
        // Cleared so the assertions prove this Done wrote a new snapshot.
        AppConstants.placeholderImage = null;
        click(R.id.doneBtn);
        assertEquals(View.INVISIBLE, editor.doneButton.getVisibility());
        assertEquals(SENAVignetteActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        Bitmap snapshot = AppConstants.placeholderImage;
        assertEquals(canvas.getWidth(), snapshot.getWidth());
        assertEquals(canvas.getHeight(), snapshot.getHeight());
        // Done also records the canvas size in AppUtils, where the vignette screen's tests set it
        // by hand.
        assertEquals(canvas.getWidth(), AppUtils.canvasWidth);
        assertEquals(canvas.getHeight(), AppUtils.canvasHeight);
        Bitmap background = render(layer(R.id.background));
        // A pixel 10 px in from the left and bottom edges must match the background layer's own
        // render.
        assertEquals(background.getPixel(10, canvas.getHeight() - 10), snapshot.getPixel(10, canvas.getHeight() - 10));

        // The second editor replaces the field. Its canvas has the same size as the first, because
        // both are opened with the same extras.
        open();
        AppConstants.placeholderImage = null;
        click(R.id.doneBtn);
        assertEquals(canvas.getWidth(), AppConstants.placeholderImage.getWidth());
        assertEquals(SENAVignetteActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }
}
