/*
 * Lets a tag view be dragged vertically on the canvas. Every touch event makes the activity's
 * current done button visible.
 */
package jack.nameartsmokeeffect.nameartsmokeeffect;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

class StickerTouchListener implements View.OnTouchListener
{
    final AddTagClickListener addTagListener;
    
    StickerTouchListener(AddTagClickListener listener)
    {
        addTagListener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        addTagListener.activity.doneButton.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams)view.getLayoutParams();
        // Any action other than a move only reveals the done button and is consumed.
        if(event.getAction() == MotionEvent.ACTION_MOVE)
        {
            // Adds the touch's y offset within the view to its top margin, so a finger 30 pixels
            // below the view's top moves it down 30 pixels on that move event. The left margin is
            // pinned to 0.
            layoutparams.topMargin += (int)event.getY();
            layoutparams.leftMargin = 0;
            view.setLayoutParams(layoutparams);
        }
        return true;
    }
}
