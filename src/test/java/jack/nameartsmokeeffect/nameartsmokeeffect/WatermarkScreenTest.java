/*
 * Checks the watermark screen and the editor's watermark by driving both activities under
 * Robolectric. Each test opens the editor as the size screen does and taps the watermark tool in
 * the main menu. It then builds the watermark screen from the intent the editor started for a
 * result. After Done, it hands the screen's result back to the editor with receiveResult. The
 * outcome is checked in two places: in the preferences under AppConstants.prefName, and on the
 * editor's watermark TextView (text, colours, shadow, corner gravity and typeface). The helpers
 * must run in the order openEditor, tapWatermarkTool, openScreen, done, because each one reads
 * what the one before it left behind.
 */
package jack.nameartsmokeeffect.nameartsmokeeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;

import app.ads.AppConstants;
import app.ads.AppUtils;

/** The watermark screen and the editor's watermark. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkScreenTest {

    private SENAPhotoEditorActivity editor;
    private SENAWatermarkActivity screen;
    /**
     * The editor's start request is kept so that done can return the screen's result against the
     * same intent.
     */
    private ShadowActivity.IntentForResult started;

    @After
    public void tearDown() {
        Glide.tearDown();
        // The downloaded font copy lives under the shared storagePath, which this class does not
        // redirect. It is deleted so that it stays out of later tests' Comic tab.
        new File(AppUtils.storagePath + "Fonts/Comic/mono.ttf").delete();
    }

    private static void settle() {
        // Ten steps of 100 ms advance the main looper by one second of fake time, which runs
        // delayed tasks as well as posted ones.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Opens the editor as the size screen does, with its extras. */
    private void openEditor() {
        SENASizeOptionsActivity size = Robolectric.buildActivity(SENASizeOptionsActivity.class).setup().get();
        // The editor is built from the intent this call started, so it gets the same extras the
        // size screen gives it.
        size.openEditor(1, 1080, 1080, 1, 1);
        editor = Robolectric.buildActivity(SENAPhotoEditorActivity.class, shadowOf(size).getNextStartedActivity()).setup().get();
        settle();
    }

    /** Taps the watermark tool in the editor's main menu. */
    private void tapWatermarkTool() {
        RecyclerView menu = editor.findViewById(R.id.mainMenuList);
        // The position is looked up in the icon array behind the menu, so the tool is found
        // wherever it sits in the list.
        int position = Arrays.asList(editor.getResources().getStringArray(R.array.main_menu_icons)).indexOf("watermarkicon.png");
        // Scrolled first because only laid-out rows have a view holder; without this, a tool past
        // the first screenful would give null.
        menu.scrollToPosition(position);
        settle();
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /** Starts the watermark screen the editor asked for (request 14). */
    private void openScreen() {
        started = shadowOf(editor).getNextStartedActivityForResult();
        // Request code 14 is the one the editor uses for the watermark screen.
        assertEquals(14, started.requestCode);
        screen = Robolectric.buildActivity(SENAWatermarkActivity.class, started.intent).setup().get();
        settle();
    }

    /** Done on the screen, and its result back to the editor. */
    private void done() {
        screen.findViewById(R.id.wm_done).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Delivers the screen's result code and intent to the editor as if it came back from the
        // started activity.
        shadowOf(editor).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle();
    }

    /** A finger put down and lifted at the given fraction of a bar's width. */
    private static void touch(SeekBar bar, float fraction) {
        // A down and an up at the same spot move the bar to that fraction of its width through its
        // touch handling; 0.5 is the middle of the bar.
        float x = bar.getWidth() * fraction;
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down in event time.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private TextView watermark() {
        return editor.findViewById(R.id.tv_fmwatermark);
    }

    private static void copyAsset(Activity activity, String asset, File to) throws IOException {
        to.getParentFile().mkdirs();
        // Try-with-resources closes both streams even when a read or write fails.
        try (InputStream in = activity.getAssets().open(asset); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream; the loop stops on 0 as well.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    /**
     * Fonts are compared by the width of one sample text in each, because typefaces loaded
     * separately from the same file are different objects. The copy keeps the base paint's size
     * and other settings.
     */
    private static float width(Paint base, Typeface typeface) {
        Paint paint = new Paint(base);
        paint.setTypeface(typeface);
        return paint.measureText("Name Art Mark");
    }

    @Test
    public void doneStoresTheSettingsAndTheEditorShowsThem() throws IOException {
        openEditor();
        // A font downloaded into its category folder, as the font pack screen leaves it.
        File downloaded = new File(AppUtils.storagePath + "Fonts/Comic/mono.ttf");
        // A bundled font is copied to where a download would go, so the screen finds a real font
        // file there.
        copyAsset(editor, "Fonts/Letterbat/letterbat1.ttf", downloaded);
        tapWatermarkTool();
        openScreen();

        TextView preview = screen.findViewById(R.id.tv_watermark);
        ((EditText) screen.findViewById(R.id.et_watermark)).setText("By Me");
        // The preview follows the text field as it changes.
        assertEquals("By Me", preview.getText().toString());

        // The Comic tab lists the bundled font and the downloaded one.
        TabLayout tabs = screen.findViewById(R.id.tab_fonts);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("Comic".contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        settle();
        RecyclerView fonts = screen.findViewById(R.id.rv_fonts);
        // There are two entries: the bundled Comic font and the copy under storagePath. Position 1
        // is the downloaded one, as the saved font path asserted below confirms.
        assertEquals(2, fonts.getAdapter().getItemCount());
        fonts.findViewHolderForAdapterPosition(1).itemView.performClick();

        touch(screen.findViewById(R.id.color_text), 0.5f);
        int textColor = preview.getCurrentTextColor();
        // The tap moved the preview's text colour away from black.
        assertNotEquals(Color.BLACK, textColor);

        screen.findViewById(R.id.btn_watermark_tab).performClick();
        settle();
        // The watermark tab hides the font list and shows the shadow and position controls.
        assertEquals(View.GONE, screen.findViewById(R.id.rv_fonts).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_watermark).getVisibility());
        ((SwitchCompat) screen.findViewById(R.id.switch_shadow)).performClick();
        ((SeekBar) screen.findViewById(R.id.seek_dx)).setProgress(12);
        ((SeekBar) screen.findViewById(R.id.seek_dy)).setProgress(2);
        touch(screen.findViewById(R.id.color_shadow), 0.8f);
        int shadowColor = preview.getShadowColor();
        assertNotEquals(Color.BLACK, shadowColor);
        // Progress 12 and 2 on the offset bars show as shadow offsets 7 and -3.
        assertEquals(7f, preview.getShadowDx(), 0f);
        assertEquals(-3f, preview.getShadowDy(), 0f);

        done();
        SharedPreferences prefs = editor.getSharedPreferences(AppConstants.prefName, 0);
        // The flag 1 marks the watermark as on, and the font is stored as the downloaded file's
        // full path.
        assertEquals(1, prefs.getInt("watermark", 0));
        assertEquals(downloaded.getPath(), prefs.getString("wmstringfont", null));

        TextView shown = watermark();
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals("By Me", shown.getText().toString());
        assertEquals(textColor, shown.getCurrentTextColor());
        assertEquals(shadowColor, shown.getShadowColor());
        assertEquals(7f, shown.getShadowDx(), 0f);
        assertEquals(-3f, shown.getShadowDy(), 0f);
        assertEquals(1.5f, shown.getShadowRadius(), 0f);
        // No position was picked on the screen, so the watermark sits bottom right.
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, ((FrameLayout.LayoutParams) shown.getLayoutParams()).gravity);
        // Drawn in the downloaded font, not the bundled default.
        Paint paint = shown.getPaint();
        // The shown text measures like the downloaded font and unlike the bundled all1.otf, which
        // tells the two apart.
        assertEquals(width(paint, Typeface.createFromFile(downloaded)), width(paint, shown.getTypeface()), 0.01f);
        assertNotEquals(width(paint, Typeface.createFromAsset(editor.getAssets(), "Fonts/All/all1.otf")), width(paint, shown.getTypeface()), 0.01f);
    }

    @Test
    public void eachCornerThenEditAndRemoveFromTheEditor() {
        openEditor();
        // Listed in the order of the position picker's items, so picking item corner should give
        // gravities[corner].
        int[] gravities = {Gravity.LEFT | Gravity.TOP, Gravity.RIGHT | Gravity.TOP, Gravity.LEFT | Gravity.BOTTOM, Gravity.RIGHT | Gravity.BOTTOM};
        for (int corner = 0; corner < 4; corner++) {
            tapWatermarkTool();
            if (corner > 0) {
                // A watermark is on: the tool asks first, and Edit reopens the screen on it.
                AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
                assertEquals("Remove Watermark", shadowOf(choice).getItems()[0].toString());
                // Item 1 is Edit; item 0, checked above, is Remove Watermark.
                shadowOf(choice).clickOnItem(1);
                openScreen();
                // The screen reopens showing the text saved the first time.
                assertEquals("Corner", ((TextView) screen.findViewById(R.id.tv_watermark)).getText().toString());
            } else {
                openScreen();
                ((EditText) screen.findViewById(R.id.et_watermark)).setText("Corner");
            }
            screen.findViewById(R.id.btn_watermark_tab).performClick();
            screen.findViewById(R.id.wm_position).performClick();
            settle();
            // The position picker is an AppCompat dialog, unlike the tool's framework dialog, so
            // it is fetched through ShadowDialog and cast.
            ListView positions = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            // performItemClick needs a row view, which is built from the adapter because the list
            // may have no laid-out rows.
            positions.performItemClick(positions.getAdapter().getView(corner, null, positions), corner, corner);
            settle();
            done();
            assertEquals(View.VISIBLE, watermark().getVisibility());
            assertEquals(gravities[corner], ((FrameLayout.LayoutParams) watermark().getLayoutParams()).gravity);
        }

        tapWatermarkTool();
        // Item 0 removes the watermark.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settle();
        assertEquals(View.GONE, watermark().getVisibility());
        SharedPreferences prefs = editor.getSharedPreferences(AppConstants.prefName, 0);
        assertEquals(0, prefs.getInt("watermark", 1));
        // Removing the watermark also writes back the default text.
        assertEquals("Water Mark", prefs.getString("wmstring", null));
        // With the watermark removed, the tool opens the screen again straight away.
        tapWatermarkTool();
        // No choice dialog comes up; a new request 14 starts at once.
        assertEquals(14, shadowOf(editor).getNextStartedActivityForResult().requestCode);
    }
}
