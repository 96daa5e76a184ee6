/*
 * Lists canvas size presets as boxes drawn in each preset's aspect ratio, scaled to the theme's
 * action bar height, and opens the editor with the chosen dimensions. Each key is looked up in
 * AspectRatios.ratios to get a spec of four integers separated by "x". The first two are shown as
 * width and height, and all four are passed to the editor on tap. The key is also used as a string
 * resource id for the row's label. Each bind gives the holder a new listener, which the holder
 * calls with its adapter position.
 */
package app.editor.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jack.nameartsmokeeffect.nameartsmokeeffect.R;
import jack.nameartsmokeeffect.nameartsmokeeffect.SENASizeOptionsActivity;
import app.ads.AspectRatios;
import app.ui.OnItemClickListener;

import java.util.ArrayList;

public class SizeOptionsAdapter extends RecyclerView.Adapter<SizeOptionsAdapter.SizeHolder> {
    /**
     * Longest box edge in pixels, taken from the theme's actionBarSize attribute. It stays 0 if
     * the theme does not resolve that attribute, which makes every box 0 by 0.
     */
    private int actionBarSize;

    private Context context;
    private ArrayList<Integer> sizeKeys = new ArrayList<>();

    public SizeOptionsAdapter(Context context, ArrayList<Integer> keyList) {
        this.context = context;
        // Copies the keys, so later changes to the caller's list are not seen.
        for (int i = 0; i < keyList.size(); i++) {
            this.sizeKeys.add(keyList.get(i));
        }
        TypedValue tv = new TypedValue();
        if (this.context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            this.actionBarSize = TypedValue.complexToDimensionPixelSize(tv.data, this.context.getResources().getDisplayMetrics());
        }
    }

    @Override
    public int getItemCount() {
        return this.sizeKeys.size();
    }

    @Override
    public void onBindViewHolder(SizeHolder holder, int position) {
        bindSize(holder, position);
    }

    public void bindSize(SizeHolder holder, int index) {
        // For example, "1200x600x4x2" gives width 1200, height 600, s_width 4 and s_height 2. A
        // spec with fewer than four parts throws ArrayIndexOutOfBoundsException.
        String[] sizes = ((String) AspectRatios.ratios.get(this.sizeKeys.get(index))).split("x");
        final int width = Integer.parseInt(sizes[0]);
        final int height = Integer.parseInt(sizes[1]);
        final int s_width = Integer.parseInt(sizes[2]);
        final int s_height = Integer.parseInt(sizes[3]);
        int w = 0;
        int h = 0;
        // The longer side gets the action bar size and the shorter side is scaled by the ratio.
        // With a 144 px action bar, 1200x600 gives w 144 and h 72, 600x1200 gives w 72 and h 144,
        // and a square gives 144 by 144.
        if (width > height) {
            w = this.actionBarSize;
            h = (int) ((double) height / width * w);
        } else if (width < height) {
            h = this.actionBarSize;
            w = (int) ((double) width / height * h);
        } else if (width == height) {
            w = this.actionBarSize;
            h = this.actionBarSize;
        }
        // Changes the existing layout params in place rather than setting new ones.
        holder.container.getLayoutParams().width = w;
        holder.container.getLayoutParams().height = h;
        // setText(int) treats the key as a string resource id, so every key must name a string
        // resource.
        holder.label.setText(this.sizeKeys.get(index).intValue());
        holder.dimensionsText.setText(width + "x" + height + " px");
        // The listener keeps this row's parsed values; itemPosition comes from the holder's
        // getAdapterPosition. The tap is ignored unless the context is the size options activity.
        holder.setClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View v, int itemPosition) {
                if (SizeOptionsAdapter.this.context instanceof SENASizeOptionsActivity) {
                    ((SENASizeOptionsActivity) SizeOptionsAdapter.this.context).openEditor(itemPosition, width, height, s_width, s_height);
                }
            }
        });
    }

    @Override
    public SizeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SizeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_size, parent, false));
    }

    static class SizeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        OnItemClickListener clickListener;
        RelativeLayout container;
        TextView dimensionsText;
        TextView label;

        public SizeHolder(View itemView) {
            super(itemView);
            this.label = itemView.findViewById(R.id.sizeLabel);
            this.dimensionsText = itemView.findViewById(R.id.dimensions);
            this.container = itemView.findViewById(R.id.size_box);
            itemView.setOnClickListener(this);
        }

        public void setClickListener(OnItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            // clickListener is set on every bind, so it exists for any row that has been bound.
            this.clickListener.onItemClick(view, getAdapterPosition());
        }
    }
}
