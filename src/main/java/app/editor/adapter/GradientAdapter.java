/*
 * Shows a list of gradient previews, one per space-separated color list, and sends the chosen list
 * to the add-text screen. Binding gives each preview a PaintDrawable whose shader factory parses
 * that entry's colors and builds a linear or radial shader when the preview is sized, reading the
 * adapter's current type and orientation at that moment. The two setters rebind every item so the
 * previews pick up a new style. Tapping an item passes the type, orientation, color string and
 * index to the hosting activity, which must be a SENAAddTextActivityy for the cast to succeed.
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
import jack.nameartsmokeeffect.nameartsmokeeffect.SENAAddTextActivityy;
import jack.nameartsmokeeffect.nameartsmokeeffect.utility.ApplicationLoader;
import jack.nameartsmokeeffect.nameartsmokeeffect.view.SquareRelativeLayout;

public class GradientAdapter extends RecyclerView.Adapter {

    /**
     * These arrays are shared by all items and rebuilt on each resize, so they only hold the
     * colors of whichever preview was sized last.
     */
    private String[] colorParts;
    private String[] colorSpecs;
    Context context;
    private int[] colorValues = new int[0];
    private String gradientType;
    private String orientation;

    public static class GradientHolder extends RecyclerView.ViewHolder {
        SquareRelativeLayout preview;

        public GradientHolder(View view) {
            super(view);
        }
    }

    public GradientAdapter(Context context, String[] colors, String solidColor, String gradientType, String orientation) {
        this.context = context;
        this.colorSpecs = colors;
        this.gradientType = gradientType;
        this.orientation = orientation;
    }

    private void applyGradient(final int index, final GradientHolder holder) {
        // Builds the shader from the space-separated colors of this entry whenever the preview is sized
        ShapeDrawable.ShaderFactory factory = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                GradientAdapter.this.colorParts = new String[0];
                // Each space-separated token must be a color string that Color.parseColor accepts,
                // so "#FF0000 #0000FF" gives two colors; an unknown token makes parseColor throw
                // IllegalArgumentException.
                GradientAdapter.this.colorParts = GradientAdapter.this.colorSpecs[index].split(" ");
                GradientAdapter.this.colorValues = new int[0];
                GradientAdapter.this.colorValues = new int[GradientAdapter.this.colorParts.length];
                for (int i = 0; i < GradientAdapter.this.colorParts.length; i++) {
                    GradientAdapter.this.colorValues[i] = Color.parseColor(GradientAdapter.this.colorParts[i]);
                }
                // When neither the linear nor the radial branch is taken, or the orientation
                // branch finds no match, null is returned and the preview is drawn without a
                // gradient.
                if (GradientAdapter.this.gradientType == "Linear") {
                    if (GradientAdapter.this.orientation == "Horizontal") {
                        // Runs from the left edge to the right edge; CLAMP repeats the end colors
                        // outside that span.
                        return new LinearGradient(0.0f, 0.0f, (float) holder.preview.getWidth(), 0.0f, GradientAdapter.this.colorValues, null, Shader.TileMode.CLAMP);
                    } else if (GradientAdapter.this.orientation != "Vertical") {
                        return null;
                    } else {
                        return new LinearGradient(0.0f, 0.0f, 0.0f, (float) holder.preview.getHeight(), GradientAdapter.this.colorValues, null, Shader.TileMode.CLAMP);
                    }
                } else if (GradientAdapter.this.gradientType != "Radial") {
                    return null;
                } else {
                    // Centered in the preview with the full width as radius; integer division
                    // means a width of 201 gives a center x of 100, and MIRROR reflects the colors
                    // beyond the radius.
                    return new RadialGradient((float) (holder.preview.getWidth() / 2), (float) (holder.preview.getHeight() / 2), (float) holder.preview.getWidth(), GradientAdapter.this.colorValues, null, Shader.TileMode.MIRROR);
                }
            }
        };
        PaintDrawable paintDrawable = new PaintDrawable();
        paintDrawable.setShape(new RectShape());
        paintDrawable.setShaderFactory(factory);
        holder.preview.setBackgroundDrawable(paintDrawable);
        // The listener is set again on each bind so it captures the index of the entry now shown
        // by this recycled row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SENAAddTextActivityy) GradientAdapter.this.context).applyGradient(GradientAdapter.this.gradientType, GradientAdapter.this.orientation, GradientAdapter.this.colorSpecs[index], index);
            }
        });
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
        // Rebinding installs fresh drawables, so every preview's shader is rebuilt with the new
        // value.
        notifyDataSetChanged();
    }

    public void setGradientType(String gradientType) {
        this.gradientType = gradientType;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.colorSpecs.length;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        applyGradient(position, (GradientHolder) holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the application-wide context instead of the parent's context.
        GradientHolder viewHolder = new GradientHolder(LayoutInflater.from(ApplicationLoader.context).inflate(R.layout.list_gradient_layer, parent, false));
        // The preview has to be found here because applyGradient dereferences it on every bind.
        viewHolder.preview = viewHolder.itemView.findViewById(R.id.gradient_view);
        return viewHolder;
    }
}
