/*
 * Handles a tag's delete button by showing a confirmation dialog on the owning activity. Yes
 * removes the given tag view through DeleteConfirmListener, and No leaves it in place.
 */
package jack.nameartsmokeeffect.nameartsmokeeffect;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class StickerDeleteClickListener implements View.OnClickListener
{
    final AddTagClickListener addTagListener;
    final View stickerView;
    
    StickerDeleteClickListener(AddTagClickListener addTagListener, View stickerView)
    {
        this.addTagListener = addTagListener;
        this.stickerView = stickerView;
    }

    @Override
    public void onClick(View view)
    {
        (new AlertDialog.Builder(addTagListener.activity)).setMessage("Delete this TAG?").setPositiveButton("Yes", new DeleteConfirmListener(this)).setNegativeButton("No", new DeleteCancelListener(this)).show();
    }
}
