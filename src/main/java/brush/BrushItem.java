package brush;

/**
 * One drawing brush: its colour and the width of its widest stroke.
 */
public class BrushItem {
    public int color;
    private final float maxSizeDp;

    public BrushItem(int color, float maxSizeDp) {
        this.color = color;
        this.maxSizeDp = maxSizeDp;
    }

    /**
     * The stroke width in dp at the given share (0 to 1) of the widest stroke; e.g. 0.5 of a
     * 40 dp brush gives 20.
     */
    public float scale(float share) {
        return share * maxSizeDp;
    }
}
