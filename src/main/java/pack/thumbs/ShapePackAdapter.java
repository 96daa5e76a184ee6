/*
 * Shows shape images as square, centred thumbnails and passes download requests to
 * SENAShapePackActivity. Thumbnails and downloads use the same address: baseUrl followed by the
 * DataResult path. The downloaded list of paths decides whether each cell shows its download icon
 * and whether a click starts a download or only shows a toast. bindThumbnail writes each position
 * into the views' tags, and onClick reads it back. Callers feed data through setItems and
 * setDownloaded, which both redraw the grid.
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
import jack.nameartsmokeeffect.nameartsmokeeffect.pack.SENAShapePackActivity;
import jack.nameartsmokeeffect.nameartsmokeeffect.utility.ApplicationLoader;
import app.ads.AppUtils;

import java.util.ArrayList;

public class ShapePackAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private ArrayList items;
    int itemCount;
    Context context;
    /**
     * Paths matched against getPath() with equals. Nothing in this class adds to it except
     * setDownloaded.
     */
    ArrayList downloaded;
    String baseUrl;
    int thumbSize;

    public ShapePackAdapter(Context context, String url) {
        this.items = new ArrayList<>();
        this.itemCount = 0;
        this.downloaded = new ArrayList<>();
        this.thumbSize = 0;
        this.context = context;
        this.baseUrl = url;
        // For a 1080-pixel-wide screen each cell is 270 by 270.
        this.thumbSize = AppUtils.screenWidth() / 4;
    }

    /**
     * Runs for each bind and rewrites the tags, so a reused holder reports its new position to
     * onClick.
     */
    private void bindThumbnail(int i, ShapeViewHolder shapeViewHolder) {
        Glide.with(this.context).load(this.baseUrl + ((DataResult) this.items.get(i)).getPath()).into(shapeViewHolder.thumbnail);
        if (this.downloaded.contains(((DataResult) this.items.get(i)).getPath())) {
            shapeViewHolder.downloadButton.setVisibility(View.GONE);
        } else {
            shapeViewHolder.downloadButton.setVisibility(View.VISIBLE);
        }
        shapeViewHolder.itemFrame.setTag(i + "");
        shapeViewHolder.downloadButton.setTag(i + "");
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
        bindThumbnail(i, (ShapeViewHolder) viewHolder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(ApplicationLoader.context).inflate(R.layout.pack_thumb_layout, viewGroup, false);
        ShapeViewHolder shapeViewHolder = new ShapeViewHolder(itemView);
        shapeViewHolder.itemFrame = itemView.findViewById(R.id.item_frame);
        shapeViewHolder.thumbnail = itemView.findViewById(R.id.thumb);
        // CENTER_INSIDE keeps the shape's proportions and only shrinks images larger than the
        // cell.
        shapeViewHolder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        shapeViewHolder.downloadButton = itemView.findViewById(R.id.down);
        shapeViewHolder.itemFrame.setLayoutParams(new FrameLayout.LayoutParams(this.thumbSize, this.thumbSize));
        // Every holder shares this adapter as its listener, so onClick tells views apart by id.
        shapeViewHolder.downloadButton.setOnClickListener(this);
        shapeViewHolder.itemFrame.setOnClickListener(this);
        return shapeViewHolder;
    }

    @Override
    public void onClick(View view) {
        int id =view.getId();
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
            // The same URL that loaded the thumbnail is requested. The context must be a
            // SENAShapePackActivity or the cast throws ClassCastException.
            if (!this.downloaded.contains(((DataResult) this.items.get(position)).getPath())) {
                ((SENAShapePackActivity) this.context).startDownload(position, this.baseUrl + ((DataResult) this.items.get(position)).getPath(), ((DataResult) this.items.get(position)).getPath());
            } else {
                Toast.makeText(this.context, "Already downloaded", Toast.LENGTH_SHORT).show();
            }
        }
        // Redraws all cells after either handled click. Taps on other views exit earlier without a
        // redraw.
        notifyDataSetChanged();
    }

    /**
     * Refills the adapter's own list from the argument, so later changes to the caller's list are
     * not seen.
     */
    public void setItems(ArrayList items) {
        this.items.clear();
        this.items.addAll(items);
        this.itemCount = items.size();
        notifyDataSetChanged();
    }

    /**
     * Clears and replaces the downloaded paths, then rebinds so the icons match the new set.
     */
    public void setDownloaded(ArrayList downloaded) {
        this.downloaded.clear();
        this.downloaded.addAll(downloaded);
        notifyDataSetChanged();
    }

    public static class ShapeViewHolder extends RecyclerView.ViewHolder {
        ImageView downloadButton;
        FrameLayout itemFrame;
        ImageView thumbnail;

        public ShapeViewHolder(View view) {
            super(view);
        }
    }
}
