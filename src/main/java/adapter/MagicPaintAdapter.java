/*
 * Shows a list of asset file names as thumbnail cells built in code, with no layout file. setItems
 * fills the list and refreshes the whole strip. onCreateViewHolder gives every cell the adapter
 * itself as its click listener. onBindViewHolder loads the image with Glide and stores the file
 * name in the cell's tag, which onClick reads back, so a tap reports whatever name the cell was
 * last bound to.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.ads.AppUtils;
import jack.nameartsmokeeffect.nameartsmokeeffect.SENAPhotoEditorActivity;

import java.util.ArrayList;

/**
 * Strip of the magic paints in assets/MagicPaint, 42 dp cells, the selected one on a light cell.
 * The hosting context must be a SENAPhotoEditorActivity; a tap passes the type and the file name
 * to its onMagicPaintSelected.
 */
public class MagicPaintAdapter extends RecyclerView.Adapter<MagicPaintAdapter.PaintHolder> implements View.OnClickListener {

    /**
     * Used to load thumbnails with Glide, and cast to the editor activity on each tap.
     */
    Context context;
    String selectedName;
    /**
     * Passed on unchanged with every tap.
     */
    String type;
    private ArrayList<String> items = new ArrayList<>();

    public MagicPaintAdapter(Context context, String selectedName, String type) {
        this.context = context;
        this.selectedName = selectedName;
        this.type = type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public PaintHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A 42 dp cell with 4 dp padding leaves a 34 dp image, so the background colour shows as a
        // 4 dp ring around it.
        int size = AppUtils.dpToPx(42);
        int padding = AppUtils.dpToPx(4);
        FrameLayout container = new FrameLayout(parent.getContext());
        container.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        container.setPadding(padding, padding, padding, padding);
        ImageView thumbnail = new ImageView(parent.getContext());
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(thumbnail, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // One listener serves every cell, and it finds the item through the tag rather than the
        // adapter position.
        container.setOnClickListener(this);
        PaintHolder holder = new PaintHolder(container);
        holder.container = container;
        holder.thumbnail = thumbnail;
        return holder;
    }

    @Override
    public void onBindViewHolder(PaintHolder holder, int position) {
        String name = items.get(position);
        Glide.with(context).load("file:///android_asset/MagicPaint/" + name).into(holder.thumbnail);
        // Both colours are set because cells are recycled; otherwise a reused cell could keep an
        // old highlight.
        holder.container.setBackgroundColor(name.equals(selectedName) ? Color.rgb(144, 202, 249) : Color.TRANSPARENT);
        // This is refreshed on every bind, so a recycled cell reports its new name.
        holder.container.setTag(name);
    }

    @Override
    public void onClick(View view) {
        ((SENAPhotoEditorActivity) context).onMagicPaintSelected(type, (String) view.getTag());
    }

    /**
     * The entries (asset file names) are copied into this adapter's own list.
     */
    public void setItems(ArrayList list) {
        items.clear();
        // Each element must be a String, or the cast fails.
        for (Object item : list) {
            items.add((String) item);
        }
        notifyDataSetChanged();
    }

    public static class PaintHolder extends RecyclerView.ViewHolder {
        FrameLayout container;
        ImageView thumbnail;

        public PaintHolder(View view) {
            super(view);
        }
    }
}
