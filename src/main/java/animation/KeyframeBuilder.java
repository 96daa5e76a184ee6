/*
 * Mutable holder for one interpolation request. set overwrites all seven fields at once and
 * returns the same instance, so one builder can be refilled and passed inline on each call without
 * allocating a new object.
 */
package animation;

public class KeyframeBuilder {
    private float startFrame;
    private float endFrame;
    private Object startValue;
    private Object endValue;
    private float startProgress;
    private float endProgress;
    private float duration;

    public KeyframeBuilder set(float startFrame, float endFrame, Object startValue, Object endValue, float startProgress, float endProgress, float duration) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.startValue = startValue;
        this.endValue = endValue;
        this.startProgress = startProgress;
        this.endProgress = endProgress;
        this.duration = duration;
        return this;
    }
}
