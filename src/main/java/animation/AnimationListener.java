package animation;

/**
 * Listener type an AnimatableValue can hold.
 */
public interface AnimationListener {
}
