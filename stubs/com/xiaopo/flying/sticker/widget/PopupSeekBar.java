// Stand-in for the popup seek bar of the xiaopo "flying sticker" library, which no registry here
// serves: a SeekBar that shows its value in a SizePopupWindow while the thumb is dragged.
package com.xiaopo.flying.sticker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class PopupSeekBar extends SeekBar {
    private SizePopupWindow valuePopupWindow;
    private OnSeekBarChangeListener clientListener;
    private boolean tracking;

    public PopupSeekBar(Context context) {
        super(context);
        listenToSelf();
    }

    public PopupSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        listenToSelf();
    }

    /**
     * The popup used while dragging; SizePopupWindow or a subclass of it.
     */
    public void setValuePopupWindow(SizePopupWindow popupWindow) {
        if (valuePopupWindow != null && valuePopupWindow.isShowing()) {
            valuePopupWindow.dismiss();
        }
        this.valuePopupWindow = popupWindow;
    }

    /**
     * The listener gets every event as on a plain SeekBar; the popup is handled around it.
     */
    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.clientListener = listener;
    }

    private void listenToSelf() {
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (tracking) {
                    showPopup();
                }
                if (clientListener != null) {
                    clientListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
                showPopup();
                if (clientListener != null) {
                    clientListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                if (valuePopupWindow != null && valuePopupWindow.isShowing()) {
                    valuePopupWindow.dismiss();
                }
                if (clientListener != null) {
                    clientListener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    private void showPopup() {
        if (valuePopupWindow == null) {
            return;
        }
        int trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int range = Math.max(1, getMax());
        int x = getPaddingLeft() + trackWidth * getProgress() / range;
        valuePopupWindow.showValue(this, getProgress(), x);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (valuePopupWindow != null && valuePopupWindow.isShowing()) {
            valuePopupWindow.dismiss();
        }
        super.onDetachedFromWindow();
    }
}
