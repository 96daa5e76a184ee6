/*
 * Robolectric checks of the sticker picker, run with native graphics so that bitmaps hold real
 * pixels that can be read back. The screen and the checks share the static
 * AppConstants.placeholderImage: tapping a sticker puts its bitmap there, the hue and alpha bars
 * tint it on release, and Done leaves the result there. Each check gets a fresh screen in setUp.
 * tearDown resets Glide and removes the pack folder written under AppUtils.storagePath, so the
 * other checks still see two gallery categories.
 */
package jack.nameartsmokeeffect.nameartsmokeeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import app.ads.AppConstants;
import app.ads.AppUtils;
import jack.nameartsmokeeffect.nameartsmokeeffect.pack.SENAStickerPackActivity;

/** The sticker screen (gallery, grid, tinted preview, Done, reset, Back, packs). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerScreenTest {

    private SENAStickerActivity screen;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(SENAStickerActivity.class).setup().get();
        settle();
    }

    @After
    public void tearDown() {
        Glide.tearDown();
        deleteTree(new File(AppUtils.storagePath + "Stickers/Dots"));
    }

    /**
     * Ten rounds of 50 ms, 500 ms of looper time in all, so posted and delayed work such as image
     * loads can finish before anything is checked.
     */
    private static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Post-order, so children go before their folder, which must be empty to delete. listFiles
     * gives null for a plain file or a missing path, and that ends the recursion.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    private RecyclerView grid() {
        return screen.findViewById(R.id.recycler_view);
    }

    /** Taps the grid cell at position, as the user does. */
    private void tapSticker(int position) {
        // Clicks the frame_container child of the row rather than the row itself, then settles.
        grid().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.frame_container).performClick();
        settle();
    }

    /** Moves a bar and lets it go: the screen tints on release. */
    private void release(int barId, int progress) {
        SeekBar bar = screen.findViewById(barId);
        // setProgress alone does not call onStopTrackingTouch, so the bar's own listener is called
        // by hand.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        settle();
    }

    private boolean previewShown() {
        return screen.findViewById(R.id.preview_layout).getVisibility() == View.VISIBLE;
    }

    private Bitmap previewBitmap() {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.preview_image)).getDrawable()).getBitmap();
    }

    private static int progress(Activity activity, int barId) {
        return ((SeekBar) activity.findViewById(barId)).getProgress();
    }

    /** Coordinates {x, y} of an opaque pixel with colour (not black) in the sticker. */
    private static int[] colouredPixel(Bitmap sticker) {
        // Scans row by row for the first fully opaque pixel with brightness above 0.2. A black or
        // transparent pixel shows no hue, so a tint could not be measured there.
        float[] hsv = new float[3];
        for (int y = 0; y < sticker.getHeight(); y++) {
            for (int x = 0; x < sticker.getWidth(); x++) {
                Color.colorToHSV(sticker.getPixel(x, y), hsv);
                if (Color.alpha(sticker.getPixel(x, y)) == 255 && hsv[2] > 0.2f) {
                    return new int[]{x, y};
                }
            }
        }
        throw new AssertionError("sticker has no coloured pixel");
    }

    /**
     * Hue within 3 degrees and alpha within 2, allowing for rounding in the tint.
     */
    private static void assertTint(Bitmap tinted, int[] at, float hue, int alpha) {
        int pixel = tinted.getPixel(at[0], at[1]);
        float[] hsv = new float[3];
        Color.colorToHSV(pixel, hsv);
        assertEquals(hue, hsv[0], 3f);
        assertEquals(alpha, Color.alpha(pixel), 2);
    }

    @Test
    public void doneReturnsTheTintedSticker() {
        // The gallery holds the bundled categories; the grid opens on Butterfly.
        assertEquals(2, ((Gallery) screen.findViewById(R.id.stickersGallery)).getCount());
        // The first category opens with three stickers, and no preview is shown until one is
        // tapped.
        assertEquals(3, grid().getAdapter().getItemCount());
        assertFalse(previewShown());

        tapSticker(0);
        assertTrue(previewShown());
        // Tapping stores the sticker in the shared static, and the preview shows that same bitmap
        // instance.
        Bitmap sticker = AppConstants.placeholderImage;
        assertSame(sticker, previewBitmap());
        int[] at = colouredPixel(sticker);

        // Hue 120 and alpha 128, read back at the coloured pixel found before tinting.
        release(R.id.hue_bar, 120);
        release(R.id.alpha_bar, 128);
        assertTint(previewBitmap(), at, 120f, 128);

        click(R.id.done_button);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // After Done the shared static holds the tinted bitmap, at the sticker's width.
        assertTint(AppConstants.placeholderImage, at, 120f, 128);
        assertEquals(sticker.getWidth(), AppConstants.placeholderImage.getWidth());
    }

    @Test
    public void resetAndANewStickerDropTheTint() {
        tapSticker(0);
        Bitmap first = AppConstants.placeholderImage;
        release(R.id.hue_bar, 200);
        release(R.id.alpha_bar, 90);
        click(R.id.reset_button);
        // Reset shows the untinted bitmap again and returns the bars to 0 and 255.
        assertSame(first, previewBitmap());
        assertEquals(0, progress(screen, R.id.hue_bar));
        assertEquals(255, progress(screen, R.id.alpha_bar));

        // A tint left on one sticker does not carry over to the next one picked.
        release(R.id.hue_bar, 200);
        release(R.id.alpha_bar, 90);
        click(R.id.close_preview);
        tapSticker(1);
        // Copied at once so the untinted pixels of the second sticker are kept for comparison
        // after Done.
        Bitmap second = AppConstants.placeholderImage.copy(Bitmap.Config.ARGB_8888, false);
        assertEquals(0, progress(screen, R.id.hue_bar));
        assertEquals(255, progress(screen, R.id.alpha_bar));
        click(R.id.done_button);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Done with the bars at their defaults returns pixels equal to the untinted sticker.
        assertTrue(second.sameAs(AppConstants.placeholderImage));
    }

    @Test
    public void backClosesThePreviewThenLeavesWithoutResult() {
        tapSticker(0);
        click(R.id.close_preview);
        assertFalse(previewShown());

        tapSticker(0);
        // With the preview open, back only closes it.
        click(R.id.back_btn);
        assertFalse(previewShown());
        assertFalse(screen.isFinishing());

        // A second back leaves with RESULT_CANCELED.
        click(R.id.back_btn);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void thePackScreenOpensAndItsDownloadShowsOnReturn() throws IOException {
        click(R.id.menu_btn);
        // The pack screen is started for a result.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SENAStickerPackActivity.class.getName(), started.intent.getComponent().getClassName());

        // What a pack download leaves: Stickers/<Name>/ with its thumb and stickers.
        File pack = new File(AppUtils.storagePath + "Stickers/Dots");
        pack.mkdirs();
        writePng(new File(pack, "thumb_Dots.png"), Color.GRAY);
        writePng(new File(pack, "1.png"), Color.WHITE);
        // Even a cancelled result makes the screen pick up the new folder, which shows as a third
        // gallery entry.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        settle();

        Gallery gallery = screen.findViewById(R.id.stickersGallery);
        assertEquals(3, gallery.getCount());
        gallery.setSelection(2);
        settle();
        // The pack holds one sticker; the thumb file is not counted among them.
        assertEquals(1, grid().getAdapter().getItemCount());
        tapSticker(0);
        assertTrue(previewShown());
        // The tapped sticker is the white PNG written above.
        assertEquals(Color.WHITE, AppConstants.placeholderImage.getPixel(4, 4));
    }

    private static void writePng(File file, int color) throws IOException {
        // A 16x16 bitmap of one colour saved as PNG; the quality argument has no effect on
        // lossless PNG.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
