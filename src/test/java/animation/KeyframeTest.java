/*
 * Checks how a Keyframe turns its start and end frames into progress within a composition that
 * runs from frame 10 to frame 110. It also checks the end that is used when no end frame is given,
 * which keyframe owns a shared boundary, and when a keyframe counts as static.
 */
package animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.collection.LongSparseArray;
import androidx.collection.SparseArrayCompat;

import com.airbnb.lottie.LottieComposition;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

public class KeyframeTest {
    private final LottieComposition composition = new LottieComposition();

    @Before
    public void spanFrames10To110() {
        // Rebuilds the composition before each test with frames 10 to 110, a span of 100, which
        // every progress value below is measured against.
        composition.init(null, 10, 110, 30, Collections.emptyList(), new LongSparseArray<>(), Collections.emptyMap(),
                Collections.emptyMap(), 1f, new SparseArrayCompat<>(), Collections.emptyMap(), Collections.emptyList(), 0, 0);
    }

    @Test
    public void progressIsTheFrameSpanAsFractionOfTheComposition() {
        Keyframe keyframe = new Keyframe(composition, 0f, 1f, null, 30f, 80f);

        // Progress is (30 - 10) / 100 = 0.2 at the start and (80 - 10) / 100 = 0.7 at the end.
        assertEquals(0.2f, keyframe.getStartProgress(), 1e-6f);
        assertEquals(0.7f, keyframe.getEndProgress(), 1e-6f);
    }

    @Test
    public void noEndFrameRunsToTheEndOfTheComposition() {
        Keyframe keyframe = new Keyframe(composition, 0f, 1f, null, 30f, null);

        assertEquals(1f, keyframe.getEndProgress(), 0f);
    }

    @Test
    public void sharedBoundaryBelongsToTheLaterKeyframe() {
        Keyframe first = new Keyframe(composition, 0f, 1f, null, 30f, 80f);
        Keyframe second = new Keyframe(composition, 1f, 2f, null, 80f, 110f);
        float boundary = first.getEndProgress();

        // At 0.7 the first keyframe has already ended and the second has begun, so a progress
        // value never belongs to both keyframes.
        assertFalse(first.containsProgress(boundary));
        assertTrue(second.containsProgress(boundary));
    }

    @Test
    public void fixedValueSpansTheWholeRangeWithoutComposition() {
        Keyframe keyframe = new Keyframe(5f);

        assertEquals(0f, keyframe.getStartProgress(), 0f);
        assertEquals(1f, keyframe.getEndProgress(), 0f);
    }

    @Test
    public void staticOnlyWithoutAnyInterpolator() {
        assertTrue(new Keyframe(5f).isStatic());
        // Passing an identity function alongside a null is enough to make the keyframe non-static.
        assertFalse(new Keyframe(composition, 0f, 1f, null, t -> t, 30f, 80f).isStatic());
    }
}
