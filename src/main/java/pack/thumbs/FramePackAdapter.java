/*
 * Presents frame images as a grid of square thumbnails stretched to fill each cell, and forwards a
 * download request for the full-size frame to SENAFramePackActivity. Each DataResult path is
 * appended to baseUrl for the thumbnail. The full image comes from the same base with "_Thumb"
 * removed. Paths held in the downloaded list hide the download icon, and a click on such an item
 * only shows a toast. Positions travel from bindThumbnail to onClick as string tags on the frame
 * and the icon.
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
import jack.nameartsmokeeffect.nameartsmokeeffect.pack.SENAFramePackActivity;
import jack.nameartsmokeeffect.nameartsmokeeffect.utility.ApplicationLoader;
import app.ads.AppUtils;

import java.util.ArrayList;

public class FramePackAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private ArrayList items;
    Context context;
    /**
     * Path strings compared with each item's getPath(). Only setDownloaded fills this list.
     */
    ArrayList downloaded;
    String baseUrl;
    int itemCount;
    int thumbSize;

    public FramePackAdapter(Context context, String url) {
        this.items = new ArrayList<>();
        this.itemCount = 0;
        this.downloaded = new ArrayList<>();
        this.thumbSize = 0;
        this.context = context;
        this.baseUrl = url;
        // Cell side is a quarter of the screen width, for example 1080 / 4 = 270 pixels.
        this.thumbSize = AppUtils.screenWidth() / 4;
    }

    /**
     * Called for every bind, so icon visibility and tags always reflect the current lists and the
     * holder's current position.
     */
    private void bindThumbnail(int i, FrameViewHolder frameViewHolder) {
        Glide.with(this.context).load(this.baseUrl + ((DataResult) this.items.get(i)).getPath()).into(frameViewHolder.thumbnail);
        if (this.downloaded.contains(((DataResult) this.items.get(i)).getPath())) {
            frameViewHolder.downloadButton.setVisibility(View.GONE);
        } else {
            frameViewHolder.downloadButton.setVisibility(View.VISIBLE);
        }
        frameViewHolder.itemFrame.setTag(i + "");
        frameViewHolder.downloadButton.setTag(i + "");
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
        bindThumbnail(i, (FrameViewHolder) viewHolder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(ApplicationLoader.context).inflate(R.layout.pack_thumb_layout, viewGroup, false);
        FrameViewHolder frameViewHolder = new FrameViewHolder(itemView);
        frameViewHolder.itemFrame = itemView.findViewById(R.id.item_frame);
        frameViewHolder.thumbnail = itemView.findViewById(R.id.thumb);
        frameViewHolder.downloadButton = itemView.findViewById(R.id.down);
        // FIT_XY stretches the image to the square cell without keeping its aspect ratio.
        frameViewHolder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
        frameViewHolder.itemFrame.setLayoutParams(new FrameLayout.LayoutParams(this.thumbSize, this.thumbSize));
        // Both views share this adapter as their listener, and onClick separates them by id.
        frameViewHolder.downloadButton.setOnClickListener(this);
        frameViewHolder.itemFrame.setOnClickListener(this);
        return frameViewHolder;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.down) {
            if (id == R.id.item_frame) {
                int position = Integer.parseInt(view.getTag() + "");
                if (this.downloaded.contains(((DataResult) this.items.get(position)).getPath())) {
                    Toast.makeText(this.context, "Already downloaded", Toast.LENGTH_SHORT).show();
                }
            } else {
                return;
            }
        } else {
            int position = Integer.parseInt(view.getTag() + "");
            // Unlike the background and font adapters, no folder is passed, only the full URL and
            // the path. The URL drops each "_Thumb", so "Frames_Thumb/" plus "f.png" becomes
            // "Frames/f.png".
            if (!this.downloaded.contains(((DataResult) this.items.get(position)).getPath())) {
                ((SENAFramePackActivity) this.context).downloadFrame(position, this.baseUrl.replace("_Thumb", "") + ((DataResult) this.items.get(position)).getPath(), ((DataResult) this.items.get(position)).getPath());
            } else {
                Toast.makeText(this.context, "Already downloaded", Toast.LENGTH_SHORT).show();
            }
        }
        // Rebinds the whole grid after a handled click, so the icon reflects whatever
        // setDownloaded last supplied.
        notifyDataSetChanged();
    }

    /**
     * Clears and refills the adapter's list from the argument. A null argument would throw at
     * addAll.
     */
    public void setItems(ArrayList items) {
        this.items.clear();
        this.items.addAll(items);
        this.itemCount = items.size();
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole downloaded set at once, not adding to it, then redraws.
     */
    public void setDownloaded(ArrayList downloaded) {
        this.downloaded.clear();
        this.downloaded.addAll(downloaded);
        notifyDataSetChanged();
    }

    public static class FrameViewHolder extends RecyclerView.ViewHolder {
        ImageView downloadButton;
        FrameLayout itemFrame;
        ImageView thumbnail;

        public FrameViewHolder(View view) {
            super(view);
        }
    }
}
