/*
 * Shows a row of square image thumbnails, taken from storage paths or an asset folder, and reports
 * the tapped pattern to the add-text activity. setThumbnails fills the list. Binding loads each
 * image with Glide and tags the row with its index, which the single click handler reads back.
 * Entries containing AppUtils.storagePath load as file paths; other entries are bare names under
 * the asset folder given at construction.
 */
package app.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import jack.nameartsmokeeffect.nameartsmokeeffect.R;
import jack.nameartsmokeeffect.nameartsmokeeffect.SENAAddTextActivityy;
import jack.nameartsmokeeffect.nameartsmokeeffect.utility.ApplicationLoader;
import app.ads.AppUtils;

import java.util.ArrayList;

public class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    int itemCount = 0;
    private ArrayList<String> imageNames = new ArrayList();
    Context context;
    String folder;
    /**
     * Side of each square cell: a sixth of the screen width, fixed at construction. A 1080 px
     * screen gives 180 px.
     */
    int thumbnailSize = 0;

    public ThumbnailAdapter(Context context, String imageFolder) {
        this.context = context;
        this.folder = imageFolder;
        this.thumbnailSize = AppUtils.screenWidth() / 6;
    }

    @Override
    public int getItemCount() {
        return this.imageNames.size();
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ApplicationLoader.context).inflate(R.layout.compose_mode_selector_list, parent, false);
        ThumbnailHolder viewHolder = new ThumbnailHolder(view);
        viewHolder.container = view.findViewById(R.id.container);
        viewHolder.thumbView = view.findViewById(R.id.icon);
        // Set once per holder. The size does not depend on the item, so rebinding never changes
        // it.
        viewHolder.container.setLayoutParams(new LinearLayout.LayoutParams(this.thumbnailSize, this.thumbnailSize));
        viewHolder.container.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        loadThumbnail(position, (ThumbnailHolder) holder);
    }

    private void loadThumbnail(int index, ThumbnailHolder holder) {
        if (this.imageNames.get(index).contains(AppUtils.storagePath)) {
            Glide.with(this.context).load(this.imageNames.get(index)).into(holder.thumbView);
        } else {
            Glide.with(this.context).load("file:///android_asset/" + this.folder + "/" + this.imageNames.get(index)).into(holder.thumbView);
        }
        holder.container.setTag(index + "");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.container) {
            int position = Integer.parseInt(v.getTag() + "");
            if (this.imageNames.get(position).contains(AppUtils.storagePath)) {
                ((SENAAddTextActivityy) this.context).onPatternSelected(position, this.imageNames.get(position));
            } else {
                ((SENAAddTextActivityy) this.context).onPatternSelected(position, this.folder + "/" + this.imageNames.get(position));
            }
            // Rebinds every row after the selection has been reported.
            notifyDataSetChanged();
        }
    }

    public static class ThumbnailHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        ImageView thumbView;

        public ThumbnailHolder(View v) {
            super(v);
        }
    }

    /**
     * Replaces the contents of the adapter's own list and rebinds every row.
     */
    public void setThumbnails(ArrayList<String> thumbnails) {
        this.imageNames.clear();
        this.imageNames.addAll(thumbnails);
        this.itemCount = thumbnails.size();
        notifyDataSetChanged();
    }
}
