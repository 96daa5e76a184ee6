/*
 * Drives the add-text activity under Robolectric with native graphics, so paints, shaders and font
 * widths are real. Each test starts from a reset AppSession and AppUtils.backgroundColor, builds
 * the screen and works it through its own widgets: chooseMode opens a panel from the mode bar,
 * chooseItem taps a grid item, and both end with settle so animations finish before the next
 * check. Results are read from the preview's paint and from the static session fields that
 * TextEditView reads when it is created.
 */
package jack.nameartsmokeeffect.nameartsmokeeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;

import app.ads.AppSession;
import app.ads.AppUtils;
import jack.nameartsmokeeffect.nameartsmokeeffect.pack.SENAFontPackActivity;
import jack.nameartsmokeeffect.nameartsmokeeffect.pack.SENAPatternPackActivity;
import testsupport.Host;

/** The text screen: the empty-text refusal, each style choice reaching the preview, the mode bar panel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddTextScreenTest {

    /**
     * Built anew in setUp for each test.
     */
    private SENAAddTextActivityy screen;
    /**
     * The preview TextView that every style choice is checked against.
     */
    private TextView preview;

    /** AppSession and AppUtils are static: each test starts from what a fresh process holds. */
    static void resetSession() {
        AppSession session = AppSession.getInstance();
        session.setSavedText(null);
        session.setTypeface(null);
        session.setSavedShader(null);
        session.setMaskFilter(null);
        session.setShadowOffset(0);
        session.setShadowRadius(0);
        session.setShadowColor(0);
        // Opaque black, the text colour the tests expect before any colour is chosen.
        AppUtils.backgroundColor = 0xFF000000;
    }

    /** Idles the main looper past the panel's slide and resize animations. */
    static void settle() {
        // Runs everything posted to the main looper within one second, so slide and resize
        // animations reach their end values before heights or visibility are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.settle(3);
    }

    /** Taps the mode bar item whose icon file is name + ".png". */
    static void chooseMode(Activity screen, String name) {
        // A name missing from the array gives index -1, which has no view holder, so the call
        // below fails with a NullPointerException; a holder that is not laid out also comes back
        // null.
        int index = Arrays.asList(screen.getResources().getStringArray(R.array.color_menu_name)).indexOf(name + ".png");
        RecyclerView menu = screen.findViewById(R.id.rvColorMenuList);
        // The click is sent to the item's inner container view, not to the item root.
        menu.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.container).performClick();
        settle();
    }

    /** Taps item i of the panel's grid (fonts, gradients or patterns). */
    static void chooseItem(Activity screen, int i) {
        RecyclerView grid = screen.findViewById(R.id.rvBottom);
        View item = grid.findViewHolderForAdapterPosition(i).itemView;
        // Some grids put a container view inside each item and some do not, so the click goes to
        // whichever exists.
        View container = item.findViewById(R.id.container);
        (container != null ? container : item).performClick();
        settle();
    }

    static int gridCount(Activity screen) {
        // Counts the adapter's items, including any that are not laid out.
        return ((RecyclerView) screen.findViewById(R.id.rvBottom)).getAdapter().getItemCount();
    }

    static int drawableRes(Activity screen, int buttonId) {
        // Robolectric's shadow reports the resource a drawable was built from, which lets the
        // tests tell active icons from inactive ones.
        return shadowOf(((ImageView) screen.findViewById(buttonId)).getDrawable()).getCreatedFromResId();
    }

    @Before
    public void setUp() {
        // Resetting before the activity is built means the activity reads the cleared session
        // values.
        resetSession();
        // setup() takes the activity through create, start and resume, so its views are in place.
        screen = Robolectric.buildActivity(SENAAddTextActivityy.class).setup().get();
        settle();
        preview = screen.findViewById(R.id.tvTextPreview);
    }

    @After
    public void tearDown() {
        // Clears Glide's shared state so loads from one test do not carry over into the next.
        Glide.tearDown();
        // Reset again so other test classes also start from cleared static state.
        resetSession();
    }

    @Test
    public void doneWithEmptyTextIsRefusedAndTheScreenStays() {
        // Done with nothing typed shows a toast, keeps the screen open and saves nothing.
        screen.findViewById(R.id.ibEffectsDone).performClick();

        assertEquals("Fill the Text !", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertNull(AppSession.getInstance().getSavedText());

        ((EditText) screen.findViewById(R.id.acInputText)).setText("Name");
        // Typing reaches the preview straight away, before done is pressed.
        assertEquals("Name", preview.getText().toString());
        // Before any colour is chosen the preview shows the colour the text sticker takes.
        assertEquals(AppUtils.backgroundColor, preview.getCurrentTextColor());
        screen.findViewById(R.id.ibEffectsDone).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("Name", AppSession.getInstance().getSavedText());
    }

    @Test
    public void fontFromTheChosenTabReachesThePreview() {
        ((EditText) screen.findViewById(R.id.acInputText)).setText("Name");
        chooseMode(screen, "fonticon");
        TabLayout tabs = screen.findViewById(R.id.tlFonts);
        // The font panel has ten tabs, and tab 1 is the ThreeD folder, which holds one font.
        assertEquals(10, tabs.getTabCount());

        tabs.getTabAt(1).select();
        settle();
        assertEquals(1, gridCount(screen));
        chooseItem(screen, 0);

        Typeface font = AppSession.getInstance().getTypeface();
        assertNotNull(font);
        assertSame(font, preview.getTypeface());
        assertSame(font, ((EditText) screen.findViewById(R.id.acInputText)).getTypeface());
        // The font is the one of the chosen tab's folder (ThreeD), not the first tab's.
        Paint threeD = new Paint(preview.getPaint());
        threeD.setTypeface(Typeface.createFromAsset(screen.getAssets(), "Fonts/ThreeD/threed1.ttf"));
        Paint all = new Paint(preview.getPaint());
        all.setTypeface(Typeface.createFromAsset(screen.getAssets(), "Fonts/All/all1.otf"));
        assertEquals(threeD.measureText("Name"), preview.getPaint().measureText("Name"), 0.01f);
        assertNotEquals(all.measureText("Name"), preview.getPaint().measureText("Name"), 0.01f);
    }

    @Test
    public void colourBarSetsThePreviewColourAndTheStickerColour() {
        ((EditText) screen.findViewById(R.id.acInputText)).setText("Name");
        chooseMode(screen, "gradienticon");
        // A gradient is chosen first so the test can show that a plain colour replaces it.
        chooseItem(screen, 0);
        chooseMode(screen, "coloricon");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.colorPickerWithShader).getVisibility());

        ((SeekBar) screen.findViewById(R.id.colorPickerWithShader)).setProgress(300);

        // The colour the bar gives at progress 300 goes both to the preview and to
        // AppUtils.backgroundColor, which TextEditView takes as its text colour.
        assertEquals(Color.rgb(0, 44, 212), preview.getCurrentTextColor());
        assertEquals(Color.rgb(0, 44, 212), AppUtils.backgroundColor);
        // A plain colour takes the place of the gradient chosen before.
        assertNull(preview.getPaint().getShader());
    }

    @Test
    public void gradientSwatchesTypesAndEmbossReachThePreview() {
        ((EditText) screen.findViewById(R.id.acInputText)).setText("Name");
        settle();
        chooseMode(screen, "gradienticon");
        // The grid holds one swatch for each gradient_cfg entry.
        assertEquals(screen.getResources().getStringArray(R.array.gradient_cfg).length, gridCount(screen));

        chooseItem(screen, 0);
        // The first swatch gives a linear gradient and no mask filter.
        assertTrue(preview.getPaint().getShader() instanceof LinearGradient);
        assertNull(preview.getPaint().getMaskFilter());

        screen.findViewById(R.id.ibSecondMode).performClick();
        // The second mode switches to a radial gradient and hides the gradient controller.
        assertTrue(preview.getPaint().getShader() instanceof RadialGradient);
        assertEquals(View.GONE, screen.findViewById(R.id.rlGradientController).getVisibility());
        // An edit rebuilds the gradient for the new text.
        Shader radial = preview.getPaint().getShader();
        ((EditText) screen.findViewById(R.id.acInputText)).setText("Longer name");
        // A new shader object for the new text shows the gradient is rebuilt on each edit, and it
        // stays radial.
        assertNotSame(radial, preview.getPaint().getShader());
        assertTrue(preview.getPaint().getShader() instanceof RadialGradient);

        screen.findViewById(R.id.ibEffectEmboss).performClick();
        assertTrue(preview.getPaint().getMaskFilter() instanceof EmbossMaskFilter);
        // The preview and AppSession hold the same filter object, which the text sticker later
        // reads.
        assertSame(preview.getPaint().getMaskFilter(), AppSession.getInstance().getMaskFilter());
        screen.findViewById(R.id.ibEffectNormal).performClick();
        assertNull(preview.getPaint().getMaskFilter());
    }

    @Test
    public void patternTileModesAndEmbossReachThePreview() {
        ((EditText) screen.findViewById(R.id.acInputText)).setText("Name");
        chooseMode(screen, "patternicon");
        // Three patterns are listed, and repeat is the active tile mode from the start.
        assertEquals(3, gridCount(screen));
        assertEquals(R.drawable.ico_repeat_active, drawableRes(screen, R.id.ibSecondMode));

        chooseItem(screen, 1);
        assertTrue(preview.getPaint().getShader() instanceof BitmapShader);
        Shader picked = preview.getPaint().getShader();
        ((EditText) screen.findViewById(R.id.acInputText)).setText("Longer name");
        // Editing the text builds a new BitmapShader.
        assertNotSame(picked, preview.getPaint().getShader());

        Shader repeated = preview.getPaint().getShader();
        screen.findViewById(R.id.ibFirstMode).performClick();
        assertEquals(R.drawable.ico_mirror_active, drawableRes(screen, R.id.ibFirstMode));
        assertEquals(R.drawable.ico_repeat, drawableRes(screen, R.id.ibSecondMode));
        // Switching to mirror swaps the active icons and builds a new shader.
        assertNotSame(repeated, preview.getPaint().getShader());

        screen.findViewById(R.id.ibSecondMode).performClick();
        assertEquals(R.drawable.ico_mirror, drawableRes(screen, R.id.ibFirstMode));
        // The second mode button brings repeat back and makes its icon active again.
        assertEquals(R.drawable.ico_repeat_active, drawableRes(screen, R.id.ibSecondMode));

        screen.findViewById(R.id.ibEffectEmboss).performClick();
        assertTrue(preview.getPaint().getMaskFilter() instanceof EmbossMaskFilter);
        // Emboss also works over a pattern, and its button shows its active icon.
        assertEquals(R.drawable.ico_effect_emboss_active, drawableRes(screen, R.id.ibEffectEmboss));
    }

    @Test
    public void shadowColourDepthAndOffsetReachThePreviewAndAreSavedOnDone() {
        ((EditText) screen.findViewById(R.id.acInputText)).setText("Name");
        chooseMode(screen, "shadowicon");

        ((SeekBar) screen.findViewById(R.id.seekbarShadowDepth)).setProgress(10);
        ((SeekBar) screen.findViewById(R.id.seekbarShadowOpacity)).setProgress(3);
        ((SeekBar) screen.findViewById(R.id.colorPickerShadowShader)).setProgress(1100);

        int red = Color.rgb(255, 0, 76);
        // Depth progress 10 gives a shadow radius of 15, and progress 3 on the opacity bar gives
        // an offset of -2 on both axes, matching TextEditView, which uses one offset for x and y.
        assertEquals(15f, preview.getShadowRadius(), 0f);
        assertEquals(-2f, preview.getShadowDx(), 0f);
        assertEquals(-2f, preview.getShadowDy(), 0f);
        assertEquals(red, preview.getShadowColor());

        screen.findViewById(R.id.ibEffectsDone).performClick();
        // Done stores the same values in AppSession as whole numbers.
        assertEquals(15, AppSession.getInstance().getShadowRadius());
        assertEquals(-2, AppSession.getInstance().getShadowOffset());
        assertEquals(red, AppSession.getInstance().getShadowColor());
    }

    @Test
    public void addButtonOpensThePackScreensAndWhatTheyDownloadShows() throws Exception {
        // Files under AppUtils.storagePath outlast the test, so the finally block deletes both.
        File font = new File(AppUtils.storagePath + "Fonts/All/comic1.ttf");
        File pattern = new File(AppUtils.storagePath + "Patterns/downloaded.jpg");
        try {
            chooseMode(screen, "fonticon");
            screen.findViewById(R.id.llAdd).performClick();
            ShadowActivity.IntentForResult fonts = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(SENAFontPackActivity.class.getName(), fonts.intent.getComponent().getClassName());
            // The file is copied into place before the result arrives, so that when the screen
            // gets RESULT_OK its font list finds the new file in the All folder, and the grid
            // grows to 2.
            copyAsset("Fonts/Comic/comic1.ttf", font);
            shadowOf(screen).receiveResult(fonts.intent, Activity.RESULT_OK, null);
            settle();
            assertEquals(2, gridCount(screen));
            chooseItem(screen, 1);
            assertNotNull(AppSession.getInstance().getTypeface());
            assertSame(AppSession.getInstance().getTypeface(), preview.getTypeface());

            chooseMode(screen, "patternicon");
            screen.findViewById(R.id.llAdd).performClick();
            ShadowActivity.IntentForResult patterns = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(SENAPatternPackActivity.class.getName(), patterns.intent.getComponent().getClassName());
            copyAsset("Patterns/pattern_1.png", pattern);
            shadowOf(screen).receiveResult(patterns.intent, Activity.RESULT_OK, null);
            settle();
            // The downloaded pattern joins the three built-in ones and is tapped at index 3.
            assertEquals(4, gridCount(screen));
            ((EditText) screen.findViewById(R.id.acInputText)).setText("Name");
            chooseItem(screen, 3);
            assertTrue(preview.getPaint().getShader() instanceof BitmapShader);
        } finally {
            font.delete();
            pattern.delete();
        }
    }

    @Test
    public void backCollapsesThenHidesThePanelThenLeaves() {
        chooseMode(screen, "coloricon");
        View panel = screen.findViewById(R.id.clFontStylePanel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The panel opens at 250 dp.
        assertEquals(AppUtils.dpToPx(250), panel.getHeight());

        screen.findViewById(R.id.ibTopUpDown).performClick();
        settle();
        // The first tap expands the panel to 320 dp and shows the down icon.
        assertEquals(AppUtils.dpToPx(320), panel.getHeight());
        assertEquals(R.drawable.down, drawableRes(screen, R.id.ibTopUpDown));

        screen.findViewById(R.id.ibTopUpDown).performClick();
        settle();
        assertEquals(AppUtils.dpToPx(250), panel.getHeight());
        assertEquals(R.drawable.up, drawableRes(screen, R.id.ibTopUpDown));
        // The panel is expanded once more, so the first back press has something to collapse.
        screen.findViewById(R.id.ibTopUpDown).performClick();
        settle();

        screen.findViewById(R.id.ibEffectsBack).performClick();
        settle();
        // The first back press only collapses the panel, the second hides it, and the third leaves
        // the screen without saving any text.
        assertEquals(AppUtils.dpToPx(250), panel.getHeight());
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.ibEffectsBack).performClick();
        settle();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.ibEffectsBack).performClick();
        assertTrue(screen.isFinishing());
        assertNull(AppSession.getInstance().getSavedText());
    }

    private void copyAsset(String asset, File file) throws Exception {
        // The storage folders may not exist yet, so they are created first.
        file.getParentFile().mkdirs();
        try (InputStream in = screen.getAssets().open(asset); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the asset.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
