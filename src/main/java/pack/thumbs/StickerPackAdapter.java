/*
 * Lists sticker packs as wide cells, three per row, and asks SENAStickerPackActivity to download a
 * pack as a zip. Each item's path names a .png preview loaded from baseUrl. The downloaded list
 * holds pack names without that extension, so each check strips ".png" before matching.
 * bindThumbnail stores the position in string tags on the frame and the icon, and onClick parses
 * it to choose the item. setItems and setDownloaded copy in new data and redraw.
 */
package pack.thumbs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.gson.classes.DataResult;

import com.bumptech.glide.Glide;
import jack.nameartsmokeeffect.nameartsmokeeffect.R;
import jack.nameartsmokeeffect.nameartsmokeeffect.pack.SENAStickerPackActivity;
import jack.nameartsmokeeffect.nameartsmokeeffect.utility.ApplicationLoader;
import app.ads.AppUtils;

import java.util.ArrayList;

public class StickerPackAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private ArrayList items;
    int itemCount;
    Context context;
    /**
     * Pack names without ".png", so "Cats.png" counts as downloaded when "Cats" is present.
     */
    ArrayList downloaded;
    String baseUrl;
    int thumbHeight;
    int thumbWidth;

    public StickerPackAdapter(Context context, String url) {
        this.items = new ArrayList<>();
        this.itemCount = 0;
        this.thumbWidth = 0;
        this.thumbHeight = 0;
        this.downloaded = new ArrayList<>();
        this.context = context;
        this.baseUrl = url;
        // three thumbnails per row, each 70% as tall as it is wide
        this.thumbWidth = AppUtils.screenWidth() / 3;
        // On a 1080-pixel-wide screen the cell is 360 wide and (int)(360 × 0.7) = 252 tall.
        this.thumbHeight = (int) (this.thumbWidth * 0.7d);
    }

    /**
     * Loads baseUrl plus the path, which includes ".png". The icon check below compares the path
     * with ".png" removed.
     */
    private void bindThumbnail(int i, StickerViewHolder stickerViewHolder) {
        Glide.with(this.context).load(this.baseUrl + ((DataResult) this.items.get(i)).getPath()).into(stickerViewHolder.thumbnail);
        if (this.downloaded.contains(((DataResult) this.items.get(i)).getPath().replace(".png", ""))) {
            stickerViewHolder.downloadButton.setVisibility(View.GONE);
        } else {
            stickerViewHolder.downloadButton.setVisibility(View.VISIBLE);
        }
        stickerViewHolder.itemFrame.setTag(i + "");
        // Tags are strings and are rewritten on every bind, so onClick always gets the holder's
        // current position.
        stickerViewHolder.downloadButton.setTag(i + "");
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
        bindThumbnail(i, (StickerViewHolder) viewHolder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(ApplicationLoader.context).inflate(R.layout.pack_thumb_layout, viewGroup, false);
        StickerViewHolder stickerViewHolder = new StickerViewHolder(itemView);
        stickerViewHolder.itemFrame = itemView.findViewById(R.id.item_frame);
        stickerViewHolder.thumbnail = itemView.findViewById(R.id.thumb);
        stickerViewHolder.downloadButton = itemView.findViewById(R.id.down);
        // The only adapter whose cells are not square.
        stickerViewHolder.itemFrame.setLayoutParams(new FrameLayout.LayoutParams(this.thumbWidth, this.thumbHeight));
        // FIT_XY stretches the preview over the whole 360 by 252 cell.
        stickerViewHolder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
        stickerViewHolder.downloadButton.setOnClickListener(this);
        stickerViewHolder.itemFrame.setOnClickListener(this);
        return stickerViewHolder;
    }

    @Override
    public void onClick(View view) {
        int id =view.getId();
        if (id != R.id.down) {
            if (id == R.id.item_frame) {
                // Tapping the frame only shows a toast when the pack name is in the downloaded
                // list.
                int position = Integer.parseInt(view.getTag() + "");
                if (this.downloaded.contains(((DataResult) this.items.get(position)).getPath().replace(".png", ""))) {
                    Toast.makeText(this.context, "Already downloaded", Toast.LENGTH_SHORT).show();
                }
            } else {
                return;
            }
        } else {
            int position = Integer.parseInt(view.getTag() + "");
            // For "Cats.png" the URL is baseUrl + "Cats.png" and the name passed is "Cats.zip".
            // replace changes every ".png" in the path.
            if (!this.downloaded.contains(((DataResult) this.items.get(position)).getPath().replace(".png", ""))) {
                ((SENAStickerPackActivity) this.context).downloadSticker(position, this.baseUrl + ((DataResult) this.items.get(position)).getPath(), ((DataResult) this.items.get(position)).getPath().replace(".png", ".zip"));
            } else {
                Toast.makeText(this.context, "Already downloaded", Toast.LENGTH_SHORT).show();
            }
        }
        // Rebinds all cells after a handled click. Other views returned above.
        notifyDataSetChanged();
    }

    /**
     * The adapter keeps its own list. getItemCount reports its size.
     */
    public void setItems(ArrayList items) {
        this.items.clear();
        this.items.addAll(items);
        this.itemCount = items.size();
        notifyDataSetChanged();
    }

    /**
     * Entries must already lack ".png" to match the checks in bindThumbnail and onClick.
     */
    public void setDownloaded(ArrayList downloaded) {
        this.downloaded.clear();
        this.downloaded.addAll(downloaded);
        notifyDataSetChanged();
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView downloadButton;
        FrameLayout itemFrame;
        ImageView thumbnail;

        public StickerViewHolder(View view) {
            super(view);
        }
    }
}
