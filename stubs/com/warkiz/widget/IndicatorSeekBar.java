// Stand-in for the warkiz IndicatorSeekBar library, which no registry here serves: a plain
// SeekBar that reports to the library's listener. max, min and progress come from the standard
// android:max, android:min and android:progress attributes.
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {
    private OnSeekBarChangeListener seekChangeListener;

    public IndicatorSeekBar(Context context) {
        super(context);
        listenToSeekBar();
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        listenToSeekBar();
    }

    /**
     * Every progress change, by touch or by setProgress, reaches onProgressChanged; progressFloat
     * is the same value, since this bar has no fractional steps.
     */
    public void setOnSeekChangeListener(OnSeekBarChangeListener listener) {
        this.seekChangeListener = listener;
    }

    private void listenToSeekBar() {
        super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekChangeListener != null) {
                    seekChangeListener.onProgressChanged(IndicatorSeekBar.this, progress,
                            (float) progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (seekChangeListener != null) {
                    seekChangeListener.onStartTrackingTouch(IndicatorSeekBar.this, getProgress());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekChangeListener != null) {
                    seekChangeListener.onStopTrackingTouch(IndicatorSeekBar.this);
                }
            }
        });
    }

    /**
     * The bar has no ticks: thumbPosOnTick is the progress, and onSectionChanged is never called.
     */
    public interface OnSeekBarChangeListener {

        void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat,
                               boolean fromUser);

        void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick,
                              boolean fromUser);

        void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick);

        void onStopTrackingTouch(IndicatorSeekBar seekBar);
    }
}
