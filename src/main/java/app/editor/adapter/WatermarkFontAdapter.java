/*
 * Lists font samples for the watermark screen, drawing each label in its font, and hands the
 * tapped font's path to the watermark activity for its preview. Entries containing
 * AppUtils.storagePath are font files on storage; any other entry is a file name in the Fonts
 * asset subfolder named at construction. Binding tags each row's container with its index as text,
 * and the one click handler parses that tag to find the entry. The context must be the watermark
 * activity, since clicks cast it to that type.
 */
package app.editor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jack.nameartsmokeeffect.nameartsmokeeffect.R;
import jack.nameartsmokeeffect.nameartsmokeeffect.SENAWatermarkActivity;
import jack.nameartsmokeeffect.nameartsmokeeffect.utility.ApplicationLoader;
import app.ads.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class WatermarkFontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    int itemCount = 0;
    /**
     * Holds storage paths and bare asset file names together; the storage-path test in bind and
     * click tells them apart.
     */
    private ArrayList<String> fontName = new ArrayList();
    Context context;
    /**
     * Subfolder under Fonts in the assets, used only for entries without the storage path.
     */
    String fontFolder;

    public WatermarkFontAdapter(Context context, String fontFolderName) {
        this.context = context;
        this.fontFolder = fontFolderName;
    }

    @Override
    public int getItemCount() {
        return this.fontName.size();
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ApplicationLoader.context).inflate(R.layout.add_text_fonts_list, parent, false);
        WatermarkFontHolder viewHolder = new WatermarkFontHolder(view);
        viewHolder.container = view.findViewById(R.id.container);
        viewHolder.nameLabel = view.findViewById(R.id.nameFont);
        // All rows share this adapter as listener; the container's tag, not the holder, says which
        // row was tapped.
        viewHolder.container.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        applyTypeface(position, (WatermarkFontHolder) holder);
    }

    /**
     * A fresh Typeface is loaded on each bind. For example, folder "Bold" with entry "x.otf" reads
     * the asset Fonts/Bold/x.otf.
     */
    private void applyTypeface(int index, WatermarkFontHolder holder) {
        Typeface tf;
        if (this.fontName.get(index).contains(AppUtils.storagePath)) {
            tf = Typeface.createFromFile(new File(this.fontName.get(index)));
        } else {
            tf = Typeface.createFromAsset(this.context.getAssets(), "Fonts/" + this.fontFolder + "/" + this.fontName.get(index));
        }
        holder.nameLabel.setTypeface(tf);
        // The index is stored as text, e.g. "0", and rewritten on each bind because a reused
        // holder may now show another position.
        holder.container.setTag(index + "");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.container) {
            int position = Integer.parseInt(v.getTag() + "");
            // The path handed to the preview has the same form used for loading: storage paths
            // stay as they are, and asset names get the Fonts/folder/ prefix.
            if (this.fontName.get(position).contains(AppUtils.storagePath)) {
                ((SENAWatermarkActivity) this.context).setPreviewFont(this.fontName.get(position));
            } else {
                ((SENAWatermarkActivity) this.context).setPreviewFont("Fonts/" + this.fontFolder + "/" + this.fontName.get(position));
            }
            // Rebinds every row once the preview font has been set.
            notifyDataSetChanged();
        }
    }

    public static class WatermarkFontHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView nameLabel;

        public WatermarkFontHolder(View v) {
            super(v);
        }
    }

    /**
     * Copies the names into the adapter's own list, so edits to the caller's list have no effect
     * until this is called again.
     */
    public void setFontNames(ArrayList<String> names) {
        this.fontName.clear();
        this.fontName.addAll(names);
        this.itemCount = names.size();
        notifyDataSetChanged();
    }
}
