package popup;

import android.content.Context;

import com.xiaopo.flying.sticker.widget.SizePopupWindow;

/**
 * The bubble over the brush opacity slider. The slider runs in percent, which the bubble shows
 * as it is.
 */
public class OpacityPopup extends SizePopupWindow {

    public OpacityPopup(Context context) {
        super(context);
    }
}
