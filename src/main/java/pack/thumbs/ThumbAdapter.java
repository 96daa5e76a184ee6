/*
 * Binds a list of DataResult items into square thumbnail cells and starts downloads of the
 * full-size files. Thumbnails load with Glide from basePath plus each item's path; the full file
 * URL is the same with "_Thumb" removed from basePath. A cell's download icon is hidden when its
 * path is in the downloaded list the hosting fragment supplies through setDownloaded. Each cell's
 * position is stored as a string tag on its views so the one shared click listener can find the
 * item again.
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

import jack.nameartsmokeeffect.nameartsmokeeffect.R;
import jack.nameartsmokeeffect.nameartsmokeeffect.pack.SENAWaterPackActivity;
import jack.nameartsmokeeffect.nameartsmokeeffect.utility.ApplicationLoader;

import com.bumptech.glide.Glide;
import app.ads.AppUtils;

import java.util.ArrayList;

public class ThumbAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    int itemCount = 0;
    int thumbWidth = 0;
    private ArrayList items = new ArrayList();
    Context context;
    String basePath;
    ArrayList downloaded = new ArrayList();
    String category;


    public ThumbAdapter(Context context, String basePath, String category) {
        this.context = context;
        this.basePath = basePath;
        this.category = category;
        // One quarter of the screen width, matching a four-column grid: a 1080-pixel-wide screen
        // gives 270-pixel square cells.
        thumbWidth = AppUtils.screenWidth() / 4;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(ApplicationLoader.context).inflate(R.layout.view_thumb, parent, false);
        ThumbHolder thumbHolder = new ThumbHolder(itemView);
        thumbHolder.container = itemView.findViewById(R.id.container);
        thumbHolder.thumbnail = itemView.findViewById(R.id.thunbnail);
        thumbHolder.downloadIcon = itemView.findViewById(R.id.downloadIcon);
        thumbHolder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(thumbWidth, thumbWidth);
        thumbHolder.container.setLayoutParams(imageParams);
        thumbHolder.downloadIcon.setOnClickListener(this);
        thumbHolder.container.setOnClickListener(this);
        return thumbHolder;
    }

    private void bindThumb(int index, ThumbHolder holder) {
        Glide.with(context).load(basePath + ((DataResult) items.get(index)).getPath()).into(holder.thumbnail);
        // Compared with equals, so the path must match a listed file name exactly for the icon to
        // hide.
        if (downloaded.contains(((DataResult) items.get(index)).getPath()))
            holder.downloadIcon.setVisibility(View.GONE);
        else
            holder.downloadIcon.setVisibility(View.VISIBLE);
        // The position is stored as text and read back with Integer.parseInt in onClick.
        holder.container.setTag(index + "");
        holder.downloadIcon.setTag(index + "");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindThumb(position, (ThumbHolder) holder);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.container: {
                // Tapping the thumbnail itself starts nothing; it only shows a message when the
                // file is already present.
                int index = Integer.parseInt(v.getTag() + "");
                if (downloaded.contains(((DataResult) items.get(index)).getPath()))
                    Toast.makeText(context, "Already downloaded", Toast.LENGTH_SHORT).show();
                break;
            }
            case R.id.downloadIcon: {
                // The context must be a SENAWaterPackActivity, since downloads are handed to it by
                // cast. For basePath ".../Backgrounds_Thumb/All/" the file URL becomes
                // ".../Backgrounds/All/" plus the path. For ThreeD the main file gets false as the
                // last argument and the overlay gets true.
                int index = Integer.parseInt(v.getTag() + "");
                if (downloaded.contains(((DataResult) items.get(index)).getPath()))
                    Toast.makeText(context, "Already downloaded", Toast.LENGTH_SHORT).show();
                else if (category.equals("ThreeD")) {
                    // 3D items come with a separate overlay image that is downloaded as well
                    String filePath = ((DataResult) items.get(index)).getPath();
                    // The path needs a dot, otherwise lastIndexOf returns -1 and substring throws;
                    // "cars/a.jpg" yields "cars/a_overlay.png".
                    String topOverlay = filePath.substring(0, filePath.lastIndexOf("."));
                    topOverlay += "_overlay.png";
                    ((SENAWaterPackActivity) context).downloadWatercolor(index, basePath.replace("_Thumb", "") + ((DataResult) items.get(index)).getPath(), ((DataResult) items.get(index)).getPath(), category, false);
                    ((SENAWaterPackActivity) context).downloadWatercolor(index, basePath.replace("_Thumb", "") + topOverlay, topOverlay, category, true);
                } else
                    ((SENAWaterPackActivity) context).downloadWatercolor(index, basePath.replace("_Thumb", "") + ((DataResult) items.get(index)).getPath(), ((DataResult) items.get(index)).getPath(), category, true);
                break;
            }
            default:
                // Clicks on other views return before the refresh below.
                return;
        }

        notifyDataSetChanged();
    }

    /**
     * Copies the new items into the adapter's own list, so later changes to the caller's list are
     * not seen.
     */
    public void setItems(ArrayList newItems) {
        items.clear();
        items.addAll(newItems);
        itemCount = newItems.size();
        notifyDataSetChanged();
    }


    public void setDownloaded(ArrayList fileNames) {
        downloaded.clear();
        downloaded.addAll(fileNames);
        notifyDataSetChanged();
    }


    public static class ThumbHolder extends RecyclerView.ViewHolder {
        FrameLayout container;
        ImageView thumbnail, downloadIcon;

        /**
         * The child views are looked up and assigned in onCreateViewHolder, not here.
         */
        public ThumbHolder(View itemView) {
            super(itemView);

        }


    }
}
