/*
 * Handles the Yes button of the tag delete dialog. It reaches the canvas through the delete
 * listener's AddTagClickListener and removes that listener's tag view.
 */
package jack.nameartsmokeeffect.nameartsmokeeffect;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener
{
    final StickerDeleteClickListener deleteListener;
    
    DeleteConfirmListener(StickerDeleteClickListener deleteListener)
    {
        this.deleteListener = deleteListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        deleteListener.addTagListener.activity.canvas.removeView(deleteListener.stickerView);
        // The flag is cleared no matter how many other tags remain on the canvas.
        SENAPhotoEditorActivity.snapAdded = false;
    }
}
