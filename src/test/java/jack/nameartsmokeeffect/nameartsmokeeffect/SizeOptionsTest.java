/*
 * Robolectric checks of the size picker screen. Each check opens it through open(), acts on the
 * preset list or the custom size dialog, and reads back the editor intent with assertEditor. The
 * three arrays are parallel and indexed by adapter position. The plus and minus buttons are driven
 * with raw touch events because they react to press and release, not to clicks.
 */
package jack.nameartsmokeeffect.nameartsmokeeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The size options screen: the nine presets and the custom size dialog, each opening the editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class SizeOptionsTest {
    /**
     * Label resources in adapter order. SIZES and BOXES use the same index, so reordering the
     * presets means reordering all three arrays.
     */
    private static final int[] LABELS = {R.string.instagram_post, R.string.instagram_landscape,
            R.string.instagram_portrait, R.string.instagram_story, R.string.facebook_cover, R.string.facebook_post,
            R.string.twitter_header, R.string.twitter_post, R.string.snapchat_story};
    /**
     * Each entry is width by height, shown in the row with " px" after it; indexes 3 and 8 are
     * both 1080x1920. The box's short side is truncated, not rounded: 1080x1350 gives 56*1080/1350
     * = 44.8, expected as 44, and 1500x500 gives 18.67, expected as 18.
     */
    private static final String[] SIZES = {"1080x1080", "1080x566", "1080x1350", "1080x1920", "820x310",
            "1200x630", "1500x500", "880x440", "1080x1920"};
    // Preview boxes: the longer side is the action bar size (56 px here), the other in proportion.
    private static final int[][] BOXES = {{56, 56}, {56, 29}, {44, 56}, {31, 56}, {56, 21}, {56, 29}, {56, 18},
            {56, 28}, {31, 56}};

    /**
     * setup() takes the activity through create, start, resume and visible, and idling the main
     * looper then runs the work it posted. The tall w360dp-h1200dp screen lets all nine rows be
     * laid out at once, which the preset loop needs because findViewHolderForAdapterPosition gives
     * null for a row not laid out.
     */
    private static SENASizeOptionsActivity open() {
        SENASizeOptionsActivity sizes = Robolectric.buildActivity(SENASizeOptionsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return sizes;
    }

    /**
     * getNextStartedActivity pops the intent, so each call checks a single start. The socialPos
     * default is -9 rather than 0 because 0 is what custom sizes expect, so a missing extra fails
     * instead of passing.
     */
    private static void assertEditor(SENASizeOptionsActivity sizes, int width, int height, int ratioW, int ratioH,
                                     int socialPos) {
        Intent editor = shadowOf(sizes).getNextStartedActivity();
        assertEquals(SENAPhotoEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(width, editor.getIntExtra("width", 0));
        assertEquals(height, editor.getIntExtra("height", 0));
        assertEquals(ratioW, editor.getIntExtra("ratioW", 0));
        assertEquals(ratioH, editor.getIntExtra("ratioH", 0));
        assertEquals(socialPos, editor.getIntExtra("socialPos", -9));
        assertTrue(sizes.isFinishing());
    }

    /**
     * Each click opens a new dialog, returned as the latest one shown; text typed into an earlier
     * dialog does not carry over.
     */
    private static AlertDialog openCustomSize(SENASizeOptionsActivity sizes) {
        sizes.findViewById(R.id.btn_custom_size).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idling after the click runs whatever the OK handler posted to the main looper before the
     * toast or the started editor is checked.
     */
    private static void pressOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * MotionEvent.obtain(downTime, eventTime, action, x, y, metaState) with everything but the
     * action at zero. It is sent straight to the button's dispatchTouchEvent, so its touch
     * listener sees it with no parent view involved.
     */
    private static void touch(AlertDialog dialog, int button, int action) {
        dialog.findViewById(button).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private static void tap(AlertDialog dialog, int button) {
        touch(dialog, button, MotionEvent.ACTION_DOWN);
        touch(dialog, button, MotionEvent.ACTION_UP);
    }

    private static String text(AlertDialog dialog, int field) {
        return ((EditText) dialog.findViewById(field)).getText().toString();
    }

    @Test
    public void presetsShowTheirLabelsSizesAndBoxesAndATapOpensTheEditor() {
        SENASizeOptionsActivity sizes = open();
        RecyclerView list = sizes.findViewById(R.id.size_list);
        assertEquals(9, list.getAdapter().getItemCount());
        for (int i = 0; i < 9; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(sizes.getString(LABELS[i]), ((TextView) row.findViewById(R.id.sizeLabel)).getText().toString());
            assertEquals(SIZES[i] + " px", ((TextView) row.findViewById(R.id.dimensions)).getText().toString());
            View box = row.findViewById(R.id.size_box);
            assertEquals(BOXES[i][0], box.getWidth());
            assertEquals(BOXES[i][1], box.getHeight());
        }

        // Row 3 is 1080x1920, and both sides divide by their greatest common divisor 120, giving
        // the 9:16 ratio.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEditor(sizes, 1080, 1920, 9, 16, 2);
        // The selection is counted for the interstitial pacing (TotalCount against ClickCount).
        assertEquals(1, sizes.getSharedPreferences(sizes.getString(R.string.PREF), 0).getInt("TotalCount", 0));
    }

    @Test
    public void customSizeRefusesEmptyFieldsStepsWithPlusMinusAndOpensTheEditorAtTheReducedRatio() {
        SENASizeOptionsActivity sizes = open();

        AlertDialog dialog = openCustomSize(sizes);
        ((EditText) dialog.findViewById(R.id.widthInput)).setText("");
        pressOk(dialog);
        assertEquals("Width Required", ShadowToast.getTextOfLatestToast());
        // Only height is cleared on this fresh dialog, and the toast names height, so the width
        // field is filled in again when the dialog opens.
        dialog = openCustomSize(sizes);
        ((EditText) dialog.findViewById(R.id.heightInput)).setText("");
        pressOk(dialog);
        assertEquals("Height Required", ShadowToast.getTextOfLatestToast());
        // Neither refused OK started an activity.
        assertNull(shadowOf(sizes).peekNextStartedActivity());

        // A press clamps the typed value to 50..5000, each tap steps it by one; minus stops at 50.
        dialog = openCustomSize(sizes);
        ((EditText) dialog.findViewById(R.id.widthInput)).setText("30");
        ((EditText) dialog.findViewById(R.id.heightInput)).setText("400");
        touch(dialog, R.id.widthIncrease, MotionEvent.ACTION_DOWN);
        assertEquals("50", text(dialog, R.id.widthInput));
        assertEquals("Minimum Width 50", ShadowToast.getTextOfLatestToast());
        // A move changes nothing. The step is applied on release, taking the clamped 50 to 51.
        touch(dialog, R.id.widthIncrease, MotionEvent.ACTION_MOVE);
        assertEquals("50", text(dialog, R.id.widthInput));
        touch(dialog, R.id.widthIncrease, MotionEvent.ACTION_UP);
        assertEquals("51", text(dialog, R.id.widthInput));
        // From 51 the first tap reaches 50 and the second stays at the floor.
        tap(dialog, R.id.widthDecrease);
        tap(dialog, R.id.widthDecrease);
        assertEquals("50", text(dialog, R.id.widthInput));
        tap(dialog, R.id.heightIncrease);
        assertEquals("401", text(dialog, R.id.heightInput));
        tap(dialog, R.id.heightDecrease);
        assertEquals("400", text(dialog, R.id.heightInput));

        ((EditText) dialog.findViewById(R.id.widthInput)).setText("1000");
        ((EditText) dialog.findViewById(R.id.heightInput)).setText("600");
        pressOk(dialog);
        // 1000 and 600 share the divisor 200, so the ratio reduces to 5:3, with socialPos 0 for a
        // custom size.
        assertEditor(sizes, 1000, 600, 5, 3, 0);

        // Typed sizes are clamped on OK too: zeros do not reach the ratio's division.
        sizes = open();
        dialog = openCustomSize(sizes);
        ((EditText) dialog.findViewById(R.id.widthInput)).setText("0");
        ((EditText) dialog.findViewById(R.id.heightInput)).setText("9000");
        pressOk(dialog);
        // 0 rises to 50 and 9000 falls to 5000, and their divisor 50 reduces the ratio to 1:100.
        assertEditor(sizes, 50, 5000, 1, 100, 0);
    }
}
