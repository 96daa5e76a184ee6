/*
 * Lists gradient swatches, one for each color spec string, and sends the tapped spec with the
 * current type and orientation to the photo editor activity. Each bind builds a PaintDrawable
 * whose ShaderFactory parses the spec's space-separated colors and returns a linear or radial
 * shader sized to the swatch view. setGradientType and setOrientation change the mode for all rows
 * at once and rebind them. The context must be the photo editor activity for clicks to work.
 */
package app.editor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import jack.nameartsmokeeffect.nameartsmokeeffect.R;
import jack.nameartsmokeeffect.nameartsmokeeffect.SENAPhotoEditorActivity;
import jack.nameartsmokeeffect.nameartsmokeeffect.utility.ApplicationLoader;
import jack.nameartsmokeeffect.nameartsmokeeffect.view.SquareRelativeLayout;

public class ColorGradientAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Scratch arrays shared by every row's shader factory. Each resize call refills them before
     * use, so they hold only the colors of the swatch drawn last.
     */
    private String[] colorParts;
    private String[] colorSpecs;
    private String orientation;
    private int[] colorValues = new int[0];
    private String gradientType;

    /**
     * The values tested in resize are the literals "Linear" and "Radial" for type and "Horizontal"
     * and "Vertical" for orientation; any other pairing produces no shader.
     */
    public ColorGradientAdapter(Context context, String[] gradientColors, String gradientName, String type, String orientationType) {
        this.context = context;
        this.colorSpecs = gradientColors;
        this.gradientType = type;
        this.orientation = orientationType;
    }

    @Override
    public int getItemCount() {
        // One row for each entry of the color spec array given to the constructor.
        return this.colorSpecs.length;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ApplicationLoader.context).inflate(R.layout.list_gradient_layer, parent, false);
        GradientHolder viewHolder = new GradientHolder(view);
        viewHolder.gradientView = view.findViewById(R.id.gradient_view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGradient(position, (GradientHolder) holder);
    }

    private void bindGradient(final int index, final GradientHolder holder) {
        // The shader is built lazily: PaintDrawable calls the factory's resize when it needs to
        // draw. The factory ignores the width and height it is given and reads the swatch view's
        // own size instead.
        PaintDrawable gradientDrawable = new PaintDrawable();
        gradientDrawable.setShape(new RectShape());
        ShapeDrawable.ShaderFactory factory = new ShapeDrawable.ShaderFactory() {

            @Override
            public Shader resize(int width, int height) {
                ColorGradientAdapter.this.colorParts = new String[0];
                // A spec is space-separated colors in any form Color.parseColor accepts. For
                // example, "#FF0000 #0000FF" gives two colors. A token it cannot parse throws
                // IllegalArgumentException.
                ColorGradientAdapter.this.colorParts = ColorGradientAdapter.this.colorSpecs[index].split(" ");
                ColorGradientAdapter.this.colorValues = new int[0];
                ColorGradientAdapter.this.colorValues = new int[ColorGradientAdapter.this.colorParts.length];
                for (int i = 0; i < ColorGradientAdapter.this.colorParts.length; i++) {
                    ColorGradientAdapter.this.colorValues[i] = Color.parseColor(ColorGradientAdapter.this.colorParts[i]);
                }
                // Linear horizontal runs from the left edge to the view's width. Linear vertical
                // runs from the top to the view's height. Any other orientation returns no shader.
                if (ColorGradientAdapter.this.gradientType == "Linear") {
                    if (ColorGradientAdapter.this.orientation == "Horizontal") {
                        return new LinearGradient(0.0f, 0.0f, (float) holder.gradientView.getWidth(), 0.0f, ColorGradientAdapter.this.colorValues, null, Shader.TileMode.CLAMP);
                    } else if (ColorGradientAdapter.this.orientation == "Vertical") {
                        return new LinearGradient(0.0f, 0.0f, 0.0f, (float) holder.gradientView.getHeight(), ColorGradientAdapter.this.colorValues, null, Shader.TileMode.CLAMP);
                    } else {
                        return null;
                    }
                } else if (ColorGradientAdapter.this.gradientType == "Radial") {
                    // Radial is centred in the view, with a radius equal to the full width, and
                    // mirrored beyond it. A swatch 200 px wide and 100 px high gets centre (100,
                    // 50) and radius 200.
                    return new RadialGradient((float) (holder.gradientView.getWidth() / 2), (float) (holder.gradientView.getHeight() / 2), (float) holder.gradientView.getWidth(), ColorGradientAdapter.this.colorValues, null, Shader.TileMode.MIRROR);
                } else {
                    // Any other type returns no shader, so the swatch has no gradient.
                    return null;
                }
            }
        };
        gradientDrawable.setShaderFactory(factory);
        holder.gradientView.setBackgroundDrawable(gradientDrawable);
        // The click passes the raw spec string, not the parsed colors, along with the row index.
        // Type and orientation are read when the tap happens, so they reflect the latest setter
        // calls.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((SENAPhotoEditorActivity) ColorGradientAdapter.this.context).applyGradient(ColorGradientAdapter.this.gradientType, ColorGradientAdapter.this.orientation, ColorGradientAdapter.this.colorSpecs[index], index);
            }
        });
    }

    /**
     * Orientation is shared by all rows; notifyDataSetChanged rebinds them so that each gets a new
     * drawable.
     */
    public void setOrientation(String orientationType) {
        this.orientation = orientationType;
        notifyDataSetChanged();
    }

    /**
     * Same as setOrientation: the type applies to every swatch, and all rows are rebound.
     */
    public void setGradientType(String type) {
        this.gradientType = type;
        notifyDataSetChanged();
    }

    public static class GradientHolder extends RecyclerView.ViewHolder {
        SquareRelativeLayout gradientView;

        public GradientHolder(View v) {
            super(v);
        }
    }
}
