// Stand-in for the value popup of the xiaopo "flying sticker" library, which no registry here
// serves: a small bubble that shows a seek bar's value, converted by convertValue(float).
package com.xiaopo.flying.sticker.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Locale;

/**
 * PopupSeekBar shows it above the thumb while the thumb is dragged. Subclasses change the shown
 * value by overriding convertValue(float).
 */
public class SizePopupWindow extends PopupWindow {
    private final TextView textView;

    public SizePopupWindow(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        int padH = (int) (10 * density);
        int padV = (int) (4 * density);
        textView.setPadding(padH, padV, padH, padV);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(0xCC333333);
        bubble.setCornerRadius(12 * density);
        textView.setBackground(bubble);
        setContentView(textView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(false);
        setFocusable(false);
        setBackgroundDrawable(null);
    }

    /**
     * Converts the seek bar's progress into the value shown. This base shows the progress itself.
     */
    public float convertValue(float value) {
        return value;
    }

    /**
     * Shows convertValue(progress) centred above x (in the anchor's coordinates), or moves the
     * popup there if it is already showing.
     */
    void showValue(View anchor, int progress, int x) {
        float value = convertValue(progress);
        String text;
        if (Math.abs(value - Math.round(value)) < 0.05f) {
            text = String.valueOf(Math.round(value));
        } else {
            text = String.format(Locale.US, "%.1f", value);
        }
        textView.setText(text);
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int xOff = x - textView.getMeasuredWidth() / 2;
        int yOff = -(anchor.getHeight() + textView.getMeasuredHeight());
        if (isShowing()) {
            update(anchor, xOff, yOff, -1, -1);
        } else if (anchor.getWindowToken() != null) {
            showAsDropDown(anchor, xOff, yOff);
        }
    }
}
