/*
 * A RelativeLayout that sets its measured height to its measured width, which makes it a square
 * sized by the width it gets.
 */
package jack.nameartsmokeeffect.nameartsmokeeffect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Children were measured by super with the original height spec and are not measured again
        // for the square height.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
