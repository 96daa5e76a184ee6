/*
 * Describes one span of an animation: a start and end value, the frames where the span begins and
 * ends, and either one interpolator or separate X and Y ones. Frame numbers are turned into
 * fractions of the composition's length on first use and cached. containsProgress uses those
 * fractions to tell whether a global progress falls inside this span. Numeric start and end values
 * are unboxed once and cached too. A keyframe built from a single value has no composition, so it
 * covers the whole range 0 to 1 and is static.
 */
package animation;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import com.airbnb.lottie.LottieComposition;

public class Keyframe {
    private final LottieComposition timeline;

    public final Object startValue;
    public Object endValue;
    public final Interpolator interpolator;
    public final Interpolator interpolatorX;
    public final Interpolator interpolatorY;
    /**
     * Float.MIN_VALUE marks a progress not yet computed; each progress getter fills its field on
     * the first call.
     */
    private float startProgress = Float.MIN_VALUE;
    private float endProgress = Float.MIN_VALUE;
    public PointF startControlPoint = null;
    public PointF endControlPoint = null;

    public final float startFrame;
    public Float endFrame;


    // Sentinel values mark caches that have not been filled yet
    private float startValueFloatCache = -3.9876458E06F;
    private float endValueFloatCache = -3.9876458E06F;
    private int startValueIntCache = 784923401;
    private int endValueIntCache = 784923401;


    public Keyframe(LottieComposition timeline, Object startValue, Object endValue, Interpolator interpolator, float startFrame, Float endFrame) {
        this.timeline = timeline;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.interpolatorX = null;
        this.interpolatorY = null;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public Keyframe(LottieComposition timeline, Object startValue, Object endValue,
                    Interpolator interpolatorX, Interpolator interpolatorY, float startFrame, Float endFrame) {
        this.timeline = timeline;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = null;
        this.interpolatorX = interpolatorX;
        this.interpolatorY = interpolatorY;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    protected Keyframe(LottieComposition timeline, Object startValue, Object endValue,
                       Interpolator interpolator, Interpolator interpolatorX, Interpolator interpolatorY,
                       float startFrame, Float endFrame) {
        this.timeline = timeline;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.interpolatorX = interpolatorX;
        this.interpolatorY = interpolatorY;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public Keyframe(Object value) {
        timeline = null;
        this.startValue = value;
        this.endValue = value;
        this.interpolator = null;
        this.interpolatorX = null;
        this.interpolatorY = null;
        // Without a composition the progress getters ignore these frames and return 0 and 1.
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }


    /**
     * The range is half-open: with start 0.25 and end 0.75, progress 0.25 is inside and 0.75 is
     * not, so two adjacent keyframes never both claim their shared boundary.
     */
    public boolean containsProgress(float progress) {
        return progress >= getStartProgress() && progress < getEndProgress();
    }

    public float getEndProgress() {
        if (timeline == null) {
            return 1f;
        }
        if (endProgress == Float.MIN_VALUE) {
            if (endFrame == null) {
                endProgress = 1f;
            } else {
                // Example: composition of 100 frames, start frame 25, end frame 75 gives 50 / 100
                // = 0.5, which added to a start progress of 0.25 gives 0.75. A null endFrame makes
                // the span run to progress 1.
                float durationFrames = endFrame - startFrame;
                float durationProgress = durationFrames / (float) timeline.getDurationFrames();
                endProgress = getStartProgress() + durationProgress;
            }
        }
        return endProgress;
    }

    public float getEndValueFloat() {
        if (endValueFloatCache == -3.9876458E06F) {
            // Throws ClassCastException if endValue is not a Float and NullPointerException if it
            // is null; a real value equal to the marker is cast again on every call.
            endValueFloatCache = (Float) endValue;
        }
        return endValueFloatCache;
    }

    public int getEndValueInt() {
        if (endValueIntCache == 784923401) {
            endValueIntCache = (Integer) endValue;
        }
        return endValueIntCache;
    }

    public float getStartProgress() {
        if (timeline == null) {
            return 0f;
        }
        if (startProgress == Float.MIN_VALUE) {
            // Offset from the composition's first frame divided by its length: start frame 10,
            // first frame 0 and 200 frames give 0.05.
            startProgress = (startFrame - timeline.getStartFrame()) / timeline.getDurationFrames();
        }
        return startProgress;
    }

    public float getStartValueFloat() {
        if (startValueFloatCache == -3.9876458E06F) {
            startValueFloatCache = (Float) startValue;
        }
        return startValueFloatCache;
    }

    public int getStartValueInt() {
        if (startValueIntCache == 784923401) {
            startValueIntCache = (Integer) startValue;
        }
        return startValueIntCache;
    }


    /**
     * True for the single-value constructor, and for the other constructors only when every
     * interpolator passed in is null.
     */
    public boolean isStatic() {
        return interpolator == null && interpolatorX == null && interpolatorY == null;
    }

    @Override
    public String toString() {
        return "Keyframe{" +
                "startValue=" + startValue +
                ", endValue=" + endValue +
                ", startFrame=" + startFrame +
                ", endFrame=" + endFrame +
                ", interpolator=" + interpolator +
                '}';
    }
}
