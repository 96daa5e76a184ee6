/*
 * Shows saved images from a list of content URIs, one full-width row each loaded with Glide, and
 * opens a preview of the tapped image. Before asking the creations activity to open the preview, a
 * tap stores the image's file path, its URI and an opened-for-result flag in the AppSession
 * singleton, so the preview reads its input from there. The context must be that activity, both
 * for the click and for the path query.
 */
package app.editor.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import jack.nameartsmokeeffect.nameartsmokeeffect.R;
import jack.nameartsmokeeffect.nameartsmokeeffect.SENAMyCreationaActivity;
import app.ads.AppSession;
import app.ads.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class CreationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private ArrayList<Uri> imageUri = new ArrayList();
    private Context context;

    public CreationAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return this.imageUri.size();
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.creation_image_item, parent, false);
        CreationImageHolder imageHolder = new CreationImageHolder(view);
        imageHolder.frame = view.findViewById(R.id.parent);
        // Full width, and a third of the screen width high. A 1080 px wide screen
        // gives rows 360 px high.
        imageHolder.frame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.screenWidth() / 3));
        imageHolder.frame.setOnClickListener(this);
        imageHolder.imageView = view.findViewById(R.id.creation);
        return imageHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Glide loads into the reused ImageView without blocking. The frame's tag holds the
        // position so onClick can find the URI.
        Glide.with(this.context).load(this.imageUri.get(position)).into(((CreationImageHolder) holder).imageView);
        ((CreationImageHolder) holder).frame.setTag(position + "");
    }

    @Override
    public void onClick(View v) {
        // The tag is parsed before the id check, so any view using this listener must carry a
        // numeric tag.
        int position = Integer.parseInt(v.getTag() + "");
        switch (v.getId()) {
            case R.id.parent:
                // The file path is read from the _data column for the URI and is stored before the
                // URI itself.
                AppSession.getInstance().setImageFile(new File(getPathFromUri(this.imageUri.get(position))));
                AppSession.getInstance().setImageUri(this.imageUri.get(position));
                AppSession.getInstance().setOpenedForResult(true);
                ((SENAMyCreationaActivity) this.context).openPreview();
                return;
            default:
                return;
        }
    }

    public static class CreationImageHolder extends RecyclerView.ViewHolder {
        FrameLayout frame;
        ImageView imageView;

        public CreationImageHolder(View v) {
            super(v);
        }
    }

    /**
     * Replaces the contents of the adapter's own list and rebinds every row.
     */
    public void setUris(ArrayList<Uri> uris) {
        this.imageUri.clear();
        this.imageUri.addAll(uris);
        notifyDataSetChanged();
    }

    /**
     * Queries the URI for its _data column and returns the value from the first row. The query
     * must yield at least one row; if the column is absent, getColumnIndexOrThrow throws
     * IllegalArgumentException.
     */
    public String getPathFromUri(Uri uri) {
        String[] projection = {"_data"};
        Cursor cursor = ((SENAMyCreationaActivity) this.context).managedQuery(uri, projection, null, null, null);
        cursor.getColumnIndexOrThrow("_data");
        cursor.moveToFirst();
        return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
    }
}
