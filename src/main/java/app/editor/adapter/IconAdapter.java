/*
 * Shows the photo editor's tool menu as icons from the menuicon asset folder, each with a
 * highlighted variant while pressed or focused. setIcons fills two parallel lists of file names,
 * normal and selected; binding reads both at the same index, so their orders must match. A tap
 * sends the normal icon's file name, without ".png", to the photo editor activity as the tool
 * name.
 */
package app.editor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import jack.nameartsmokeeffect.nameartsmokeeffect.R;
import jack.nameartsmokeeffect.nameartsmokeeffect.SENAPhotoEditorActivity;
import jack.nameartsmokeeffect.nameartsmokeeffect.utility.ApplicationLoader;

import java.io.IOException;
import java.util.ArrayList;

public class IconAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    Context context;
    int itemCount = 0;
    private ArrayList<String> iconNames = new ArrayList();
    /**
     * Parallel to iconNames: entry i is the pressed or focused image for tool i.
     */
    private ArrayList<String> selectedIconNames = new ArrayList();

    public IconAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return this.iconNames.size();
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ApplicationLoader.context).inflate(R.layout.menu_item_icon, parent, false);
        IconHolder viewHolder = new IconHolder(view);
        viewHolder.container = view.findViewById(R.id.container);
        viewHolder.iconView = view.findViewById(R.id.icon);
        viewHolder.container.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindIcon(position, (IconHolder) holder);
    }

    private void bindIcon(int index, IconHolder holder) {
        try {
            // Both images are decoded from assets again on every bind.
            Drawable icon = Drawable.createFromStream(this.context.getAssets().open("menuicon/" + this.iconNames.get(index)), null);
            Drawable selectedIcon = Drawable.createFromStream(this.context.getAssets().open("menuicon/" + this.selectedIconNames.get(index)), null);
            StateListDrawable drawable = new StateListDrawable();
            // StateListDrawable uses the first state set that matches. The empty set matches any
            // state, so it must come last as the default.
            drawable.addState(new int[]{android.R.attr.state_pressed}, selectedIcon);
            drawable.addState(new int[]{android.R.attr.state_focused}, selectedIcon);
            drawable.addState(new int[0], icon);
            holder.iconView.setBackgroundDrawable(drawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
        holder.container.setTag(index + "");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.container) {
            // The tag gives the row index. The tool name is the normal icon's file name with
            // ".png" removed, so "crop.png" becomes "crop".
            int position = Integer.parseInt(v.getTag() + "");
            ((SENAPhotoEditorActivity) this.context).onToolSelected(this.iconNames.get(position).replace(".png", ""));
            notifyDataSetChanged();
        }
    }

    public static class IconHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        ImageView iconView;

        public IconHolder(View v) {
            super(v);
        }
    }

    /**
     * Copies both lists. If the selected list is shorter than the normal one, binding throws
     * IndexOutOfBoundsException for the rows it lacks.
     */
    public void setIcons(ArrayList<String> normalIcons, ArrayList<String> selectedIcons) {
        this.iconNames.clear();
        this.iconNames.addAll(normalIcons);
        this.selectedIconNames.clear();
        this.selectedIconNames.addAll(selectedIcons);
        this.itemCount = normalIcons.size();
        notifyDataSetChanged();
    }
}
