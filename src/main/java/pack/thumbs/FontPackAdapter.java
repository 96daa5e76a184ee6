/*
 * Lists downloadable fonts as square preview cells and hands a download request for the chosen
 * font file to SENAFontPackActivity. Items are DataResult entries whose paths name font files.
 * Each preview image is fetched from a .png beside the font, and the download icon is hidden once
 * the font's path appears in the downloaded list. bindThumbnail stores each cell's position as a
 * string tag, and onClick parses that tag back to choose the item. setItems and setDownloaded
 * replace the adapter's copies of both lists and redraw every cell.
 */
package pack.thumbs;

import android.content.Context;
import android.net.Uri;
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
import jack.nameartsmokeeffect.nameartsmokeeffect.pack.SENAFontPackActivity;
import jack.nameartsmokeeffect.nameartsmokeeffect.utility.ApplicationLoader;
import app.ads.AppUtils;

import java.util.ArrayList;

public class FontPackAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private ArrayList items;

    Context context;
    /**
     * Font paths that are already on the device. An entry must equal getPath() exactly to hide the
     * icon.
     */
    ArrayList downloaded;
    int itemCount;
    /**
     * Passed unchanged to downloadFont as the target folder.
     */
    String saveDir;
    String baseUrl;
    int thumbSize;


    public FontPackAdapter(Context context, String url, String subdirectory) {
        this.items = new ArrayList<>();
        this.itemCount = 0;
        this.downloaded = new ArrayList<>();
        this.thumbSize = 0;
        this.context = context;
        this.baseUrl = url;
        this.saveDir = subdirectory;
        // A quarter of the screen width, used for both sides of the square cell, so a
        // 1080-pixel-wide screen gives 270.
        this.thumbSize = AppUtils.screenWidth() / 4;
    }

    /**
     * For the path "Script.otf" the preview loads baseUrl + "Script.png". replace removes each
     * ".ttf" or ".otf" wherever it occurs in the path, not only at its end.
     */
    private void bindThumbnail(int i, FontViewHolder fontViewHolder) {
        // the preview image shares the font file's name with a .png extension
        Glide.with(this.context).load(Uri.parse(this.baseUrl + ((DataResult) this.items.get(i)).getPath().replace(".ttf", "").replace(".otf", "") + ".png")).into(fontViewHolder.thumbnail);
        if (this.downloaded.contains(((DataResult) this.items.get(i)).getPath())) {
            fontViewHolder.downloadButton.setVisibility(View.GONE);
        } else {
            fontViewHolder.downloadButton.setVisibility(View.VISIBLE);
        }
        // Positions are stored as strings and parsed back with Integer.parseInt in onClick.
        // Binding refreshes them after recycling.
        fontViewHolder.itemFrame.setTag(i + "");
        fontViewHolder.downloadButton.setTag(i + "");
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
        bindThumbnail(i, (FontViewHolder) viewHolder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(ApplicationLoader.context).inflate(R.layout.pack_thumb_layout, viewGroup, false);
        FontViewHolder fontViewHolder = new FontViewHolder(itemView);
        fontViewHolder.itemFrame = itemView.findViewById(R.id.item_frame);
        fontViewHolder.thumbnail = itemView.findViewById(R.id.thumb);
        fontViewHolder.downloadButton = itemView.findViewById(R.id.down);
        fontViewHolder.itemFrame.setLayoutParams(new FrameLayout.LayoutParams(this.thumbSize, this.thumbSize));
        // One listener serves every cell, so onClick must branch on the clicked view's id.
        fontViewHolder.downloadButton.setOnClickListener(this);
        fontViewHolder.itemFrame.setOnClickListener(this);
        return fontViewHolder;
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
            // The font is fetched from the base URL with "_Thumb" removed, so "Fonts_Thumb/" plus
            // "a.ttf" becomes "Fonts/a.ttf". The context must be a SENAFontPackActivity, or the
            // cast throws.
            if (!this.downloaded.contains(((DataResult) this.items.get(position)).getPath())) {
                ((SENAFontPackActivity) this.context).downloadFont(position, this.baseUrl.replace("_Thumb", "") + ((DataResult) this.items.get(position)).getPath(), ((DataResult) this.items.get(position)).getPath(), this.saveDir);
            } else {
                Toast.makeText(this.context, "Already downloaded", Toast.LENGTH_SHORT).show();
            }
        }
        // Redraws after either handled click. Views other than the icon and the frame returned
        // earlier.
        notifyDataSetChanged();
    }

    /**
     * Holds its own list, filled from the argument, so the caller may reuse or change its list
     * afterwards.
     */
    public void setItems(ArrayList items) {
        this.items.clear();
        this.items.addAll(items);
        this.itemCount = items.size();
        notifyDataSetChanged();
    }

    /**
     * The icon for a path disappears only after the path arrives here. onClick never adds to this
     * list.
     */
    public void setDownloaded(ArrayList downloaded) {
        this.downloaded.clear();
        this.downloaded.addAll(downloaded);
        notifyDataSetChanged();
    }

    public static class FontViewHolder extends RecyclerView.ViewHolder {
        ImageView downloadButton;
        FrameLayout itemFrame;
        ImageView thumbnail;

        public FontViewHolder(View view) {
            super(view);
        }
    }
}
