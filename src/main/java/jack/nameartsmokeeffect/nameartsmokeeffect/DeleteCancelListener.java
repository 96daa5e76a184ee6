/*
 * Handles the No button of the tag delete dialog. Its click does nothing, so the dialog just
 * closes and the tag stays on the canvas.
 */
package jack.nameartsmokeeffect.nameartsmokeeffect;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener
{
    final StickerDeleteClickListener deleteListener;

    DeleteCancelListener(StickerDeleteClickListener deleteListener)
    {
        this.deleteListener = deleteListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
