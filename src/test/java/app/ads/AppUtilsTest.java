/*
 * Checks that AppUtils.dpToPx rounds up, using a fixed density that is put back afterwards.
 */
package app.ads;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void dpToPxRoundsUp() {
        float density = AppUtils.density;
        AppUtils.density = 2.75f;
        try {
            assertEquals(28, AppUtils.dpToPx(10));
            // 0.1 dp is 0.275 px, and getting 1 shows the value is rounded up, not to the nearest
            // whole number.
            assertEquals(1, AppUtils.dpToPx(0.1f));
        } finally {
            AppUtils.density = density;
        }
    }
}
