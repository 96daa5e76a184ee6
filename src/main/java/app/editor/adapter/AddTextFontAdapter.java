/*
 * Shows a list of font samples, each label drawn in its own typeface, and passes the tapped font's
 * path to the add-text activity. setFontNames replaces the list and rebinds. Binding loads a
 * typeface for each row and tags the row's container with its index as a string; the single click
 * handler parses that tag to find the entry. The context must be the add-text activity, since
 * clicks cast it to that type.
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
import jack.nameartsmokeeffect.nameartsmokeeffect.SENAAddTextActivityy;
import jack.nameartsmokeeffect.nameartsmokeeffect.utility.ApplicationLoader;
import app.ads.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class AddTextFontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    int itemCount = 0;
    /**
     * Each entry is either a full file path containing AppUtils.storagePath or a bare file name
     * inside the font asset folder.
     */
    private ArrayList<String> fontName = new ArrayList();
    Context context;
    /**
     * Subfolder under the Fonts asset directory, used only for entries that are not storage paths.
     */
    String fontFolder;

    public AddTextFontAdapter(Context context, String fontFolderName) {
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
        AddTextFontHolder viewHolder = new AddTextFontHolder(view);
        viewHolder.container = view.findViewById(R.id.container);
        viewHolder.nameLabel = view.findViewById(R.id.nameFont);
        // The adapter itself is the one listener for every row, so a row is identified by its
        // container's tag rather than by its holder.
        viewHolder.container.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        applyTypeface(position, (AddTextFontHolder) holder);
    }

    /**
     * A new Typeface is created on every bind, so rebinding re-reads the font file or asset. For
     * example, folder "Script" and entry "a.ttf" load the asset Fonts/Script/a.ttf.
     */
    private void applyTypeface(int index, AddTextFontHolder holder) {
        Typeface tf;
        if (this.fontName.get(index).contains(AppUtils.storagePath)) {
            tf = Typeface.createFromFile(new File(this.fontName.get(index)));
        } else {
            tf = Typeface.createFromAsset(this.context.getAssets(), "Fonts/" + this.fontFolder + "/" + this.fontName.get(index));
        }
        holder.nameLabel.setTypeface(tf);
        // The tag is the index as text, e.g. "3", which onClick turns back into an int. It is
        // rewritten on every bind because holders are reused for other positions.
        holder.container.setTag(index + "");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.container) {
            int position = Integer.parseInt(v.getTag() + "");
            // Uses the same storage-path test as binding: storage entries are passed on unchanged,
            // and asset entries get the Fonts/folder/ prefix.
            if (this.fontName.get(position).contains(AppUtils.storagePath)) {
                ((SENAAddTextActivityy) this.context).applyFontTypeface(this.fontName.get(position));
            } else {
                ((SENAAddTextActivityy) this.context).applyFontTypeface("Fonts/" + this.fontFolder + "/" + this.fontName.get(position));
            }
            // Rebinds every row once the activity has been told the font.
            notifyDataSetChanged();
        }
    }

    public static class AddTextFontHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView nameLabel;

        public AddTextFontHolder(View v) {
            super(v);
        }
    }

    /**
     * Copies the names into the adapter's own list, so later changes to the caller's list do not
     * show until this is called again.
     */
    public void setFontNames(ArrayList<String> names) {
        this.fontName.clear();
        this.fontName.addAll(names);
        this.itemCount = names.size();
        notifyDataSetChanged();
    }
}
