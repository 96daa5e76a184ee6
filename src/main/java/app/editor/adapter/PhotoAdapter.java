/*
 * Lists photo thumbnails from a list of names, loading each with Glide either from a path under
 * the app's storage directory or from a file in an asset folder, and forwards a tapped item to the
 * photo editor activity. Each bind stores the position as a string tag on the row container; the
 * adapter, acting as the one click listener for all rows, parses that tag back to find the item.
 * setItems replaces the whole list and rebinds everything.
 */
package app.editor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import jack.nameartsmokeeffect.nameartsmokeeffect.R;
import jack.nameartsmokeeffect.nameartsmokeeffect.SENAPhotoEditorActivity;
import jack.nameartsmokeeffect.nameartsmokeeffect.utility.ApplicationLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import app.ads.AppUtils;

import java.util.ArrayList;

public class PhotoAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    Context context;
    String folderPath;
    int count = 0;
    /**
     * Raw list of String entries; each is either a path containing AppUtils.storagePath or a file
     * name inside folderPath.
     */
    private ArrayList items = new ArrayList();

    public PhotoAdapter(Context context, String folderPath) {
        this.context = context;
        this.folderPath = folderPath;
    }

    private void loadThumbnail(int i, PhotoHolder photoHolder) {
        RequestBuilder<Drawable> request;
        // Items under the storage path are loaded directly, others from the asset folder
        if (((String) this.items.get(i)).contains(AppUtils.storagePath)) {
            request = Glide.with(this.context).load((String) this.items.get(i));
        } else {
            String path = "file:///android_asset/" + this.folderPath + "/" + (String) this.items.get(i);
            request = Glide.with(this.context).load(path);
        }
        request.into(photoHolder.thumbnail);
        // The tag is how onClick finds the position, since a single listener serves every row.
        photoHolder.container.setTag("" + i);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        loadThumbnail(i, (PhotoHolder) viewHolder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ApplicationLoader.context).inflate(R.layout.menu_item_photo, parent, false);
        PhotoHolder photoHolder = new PhotoHolder(view);
        photoHolder.container = view.findViewById(R.id.container);
        photoHolder.thumbnail = view.findViewById(R.id.icon);
        photoHolder.container.setOnClickListener(this);
        return photoHolder;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.container) {
            // Reads back the position stored at bind time, so tag "3" selects item 3.
            int position = Integer.parseInt("" + view.getTag());
            // The activity receives the full path for storage items and, for the rest, a
            // folder-relative asset path without the asset URL prefix.
            if (((String) this.items.get(position)).contains(AppUtils.storagePath)) {
                ((SENAPhotoEditorActivity) this.context).applyAsset(position, (String) this.items.get(position));
            } else {
                ((SENAPhotoEditorActivity) this.context).applyAsset(position, this.folderPath + "/" + ((String) this.items.get(position)));
            }
            // Rebinds every row after the activity has handled the choice.
            notifyDataSetChanged();
        }
    }

    public void setItems(ArrayList items) {
        this.items.clear();
        // Entries are copied into the adapter's own list, so later changes to the caller's list do
        // not show until setItems is called again.
        this.items.addAll(items);
        this.count = items.size();
        notifyDataSetChanged();
    }

    public static class PhotoHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        ImageView thumbnail;

        public PhotoHolder(View view) {
            super(view);
        }
    }
}
