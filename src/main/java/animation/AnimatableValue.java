/*
 * Holds one value and reports it for a point between two keyframes. getValueAt writes the frame
 * range, both end values and three progress figures into one reused KeyframeBuilder and passes it
 * to getValue, which here returns the stored value unchanged.
 */
package animation;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation.AnimationListener;

public class AnimatableValue {
    protected Object value;
    private final KeyframeBuilder builder = new KeyframeBuilder();
    private AnimationListener listener;

    public AnimatableValue(Object value) {
        this.value = value;
    }

    public Object getValue(KeyframeBuilder builder) {
        return value;
    }

    public final Object getValueAt(float startFrame, float endFrame, Object startValue, Object endValue, float linearKeyframeProgress, float interpolatedKeyframeProgress, float overallProgress) {
        return getValue(builder.set(startFrame, endFrame, startValue, endValue, linearKeyframeProgress, interpolatedKeyframeProgress, overallProgress));
    }

    public final void setListener(AnimationListener listener) {
        this.listener = listener;
    }

}
