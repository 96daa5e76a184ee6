/*
 * Shows sticker thumbnails in square cells a quarter of the screen wide, loading each with Glide
 * from a storage path or from the asset folder set through setAssetFolder. Each bind tags its cell
 * with the position. The adapter is the click listener for every cell and uses that tag to send
 * the item to SENAStickerActivity as either a file image or an asset image. setItems replaces the
 * entries and rebinds all cells.
 */
package app.editor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import jack.nameartsmokeeffect.nameartsmokeeffect.R;
import jack.nameartsmokeeffect.nameartsmokeeffect.SENAStickerActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import app.ads.AppUtils;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    Context context;
    String assetFolder;

    int count = 0;
    int thumbSize = 0;
    private ArrayList items = new ArrayList();

    public StickerAdapter(Context context) {
        this.context = context;
        // A screen 1080 pixels wide gives 270-pixel cells, so four of them fit across.
        thumbSize = AppUtils.screenWidth() / 4;
    }

    private void loadThumbnail(int i, StickerHolder stickerHolder) {
        RequestBuilder<Drawable> request;
        // Items under the storage path are loaded directly, others from the asset folder
        if (((String) this.items.get(i)).contains(AppUtils.storagePath)) {
            request = Glide.with(this.context).load((String) this.items.get(i));
        } else {
            // assetFolder must be set before asset items are bound; if it is left unset, string
            // concatenation puts "null" into the path.
            String path = "file:///android_asset/" + this.assetFolder + "/" + (String) this.items.get(i);
            request = Glide.with(this.context).load(path);
        }
        request.into(stickerHolder.thumbnail);
        // The tag is the only link from a clicked cell back to its position in items.
        stickerHolder.container.setTag("" + i);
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
        loadThumbnail(i, (StickerHolder) viewHolder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.menu_item_sticker, parent, false);
        StickerHolder stickerHolder = new StickerHolder(view);
        stickerHolder.container = view.findViewById(R.id.frame_container);
        stickerHolder.thumbnail = view.findViewById(R.id.icon);
        // Every cell gets the same square size, applied once when the holder is created and kept
        // when the holder is recycled.
        stickerHolder.container.setLayoutParams(new FrameLayout.LayoutParams(this.thumbSize, this.thumbSize));
        stickerHolder.container.setOnClickListener(this);
        return stickerHolder;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.frame_container) {
            int position = Integer.parseInt("" + view.getTag());
            // Storage items go to loadFileImage with their full path; other items go to
            // loadAssetImage with the bare name, without the asset folder.
            if (((String) this.items.get(position)).contains(AppUtils.storagePath)) {
                ((SENAStickerActivity) this.context).loadFileImage((String) this.items.get(position));
            } else {
                ((SENAStickerActivity) this.context).loadAssetImage((String) this.items.get(position));
            }
            notifyDataSetChanged();
        }
    }

    public void setItems(ArrayList items) {
        this.items.clear();
        // Entries are copied, so the adapter's list is independent of the caller's list.
        this.items.addAll(items);
        this.count = items.size();
        notifyDataSetChanged();
    }

    public void setAssetFolder(String assetFolder) {
        this.assetFolder = assetFolder;
    }

    public static class StickerHolder extends RecyclerView.ViewHolder {
        FrameLayout container;
        ImageView thumbnail;

        public StickerHolder(View view) {
            super(view);
        }
    }
}
