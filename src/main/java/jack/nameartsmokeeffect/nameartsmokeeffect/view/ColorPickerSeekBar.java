/*
 * A SeekBar that acts as its own change listener and turns the thumb position into an opaque
 * colour for an OnColorChangeListener, forwarding the touch start and stop events too. Each time
 * the size changes, the view redraws its track as an eight-stop gradient and sets the range to
 * 0..1791, because the gradient's end depends on the measured width. Each 256-step band of
 * progress runs between two neighbouring stops. Events arriving before a listener is set are
 * dropped.
 */
package jack.nameartsmokeeffect.nameartsmokeeffect.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.widget.SeekBar;

@SuppressLint("AppCompatCustomView")
public class ColorPickerSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    public ColorPickerSeekBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The view registers itself, so an outside call to setOnSeekBarChangeListener would
        // replace it and stop the colour callbacks.
        setOnSeekBarChangeListener(this);
    }

    public void updateGradient() {
        int[] gradientColor = new int[8];

        gradientColor[0] = 0xFF000000;
        gradientColor[1] = 0xFF0000FF;
        gradientColor[2] = 0xFF00FF00;
        gradientColor[3] = 0xFF00FFFF;
        gradientColor[4] = 0xFFFF0000;
        gradientColor[5] = 0xFFFF00FF;
        gradientColor[6] = 0xFFFFFF00;
        gradientColor[7] = 0xFFFFFFFF;
        // The stops are spread evenly up to the width minus the thumb width. Past that point,
        // CLAMP keeps the last colour, white.
        Shader shader = new LinearGradient(0.0f, 0.0f,
                (getMeasuredWidth() - getThumb().getIntrinsicWidth()), 0.0f,
                gradientColor, null, Shader.TileMode.CLAMP);

        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.getPaint().setShader(shader);
        setProgressDrawable(shapeDrawable);

        // 256*7-1 = 1791 gives seven bands of 256 values, one for each branch in
        // onProgressChanged.
        setMax(256*7-1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateGradient();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        // Without a listener, no colour is computed.
        if (colorListener == null) return;

        int red = 0;
        int green = 0;
        int blue = 0;


        // The band is i / 256 and the offset is i % 256. For example, i = 300 is in band 1 with
        // offset 44, giving green 44 and blue min(255, 212) = 212.
        if(i < 256) {
            // black to blue
            blue = i;
        }else if(i < 512) {
            // blue to green
            green = i % 256;
            // The min keeps blue at 255 rather than 256 when the offset is 0.
            blue = Math.min(255, 256 - green);
        }else if(i < 768) {
            // green to cyan
            green = 255;
            blue = i % 256;

        }else if (i < 1024) {
            // cyan to red
            red = i % 256;
            // For example, i = 1000 gives red 232 and green = blue = 24, fading from cyan toward
            // red.
            green = Math.min(255, 256 - red);
            blue = Math.min(255, 256 - red);

        }else if(i < 1280) {
            // red to magenta
            red = 255;
            blue = i % 256;

        }else if(i < 1536) {
            // magenta to yellow
            red = 255;
            green = i % 256;
            blue = Math.min(255, 256 - green);
        }else if(i < 1792) {
            // yellow to white
            red = 255;
            green = 255;
            blue = i % 256;

        } else {

            // Only progress of 1792 or more reaches this branch, and the range set in
            // updateGradient stops at 1791.
            red = 0;
            green = 0;
            blue = 0;
        }

        // final progress color
        colorListener.onColorChanged(seekBar, Color.argb(0xFF, red,green,blue), fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if(colorListener == null ) return;

        colorListener.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(colorListener == null ) return;

        colorListener.onStopTrackingTouch(seekBar);
    }

    /**
     * Passing null turns the colour and tracking callbacks off again.
     */
    public void setOnColorSeekbarChangeListener(OnColorChangeListener onColorChangeListener) {
        this.colorListener = onColorChangeListener;
    }

    private OnColorChangeListener colorListener;

    public interface OnColorChangeListener {
        void onColorChanged(SeekBar seekBar, int color, boolean fromUser);
        public void onStartTrackingTouch(SeekBar seekBar);
        public void onStopTrackingTouch(SeekBar seekBar);
    }
}
