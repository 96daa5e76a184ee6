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
import jack.nameartsmokeeffect.nameartsmokeeffect.SENAAddTextActivityy;
import jack.nameartsmokeeffect.nameartsmokeeffect.utility.ApplicationLoader;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Icon menu loaded from the "addtextmenu/" assets. imageNames and pressedImageNames are parallel
 * lists matched by index.
 */
public class TextMenuAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    Context context;
    int count = 0;
    private ArrayList imageNames = new ArrayList();
    private ArrayList pressedImageNames = new ArrayList();

    public TextMenuAdapter(Context context2) {
        this.context = context2;
    }

    private void loadButtonImages(int i, TextMenuHolder textMenuHolder) {
        try {
            // Both assets are opened on every bind. If either fails, the trace is printed and a
            // recycled holder keeps its previous background.
            Drawable drawable = Drawable.createFromStream(this.context.getAssets().open("addtextmenu/" + ((String) this.imageNames.get(i))), null);
            Drawable drawable2 = Drawable.createFromStream(this.context.getAssets().open("addtextmenu/" + ((String) this.pressedImageNames.get(i))), null);
            StateListDrawable stateListDrawable2 = new StateListDrawable();
            // Pressed and focused states show the highlighted image
            stateListDrawable2.addState(new int[]{android.R.attr.state_pressed}, drawable2);
            stateListDrawable2.addState(new int[]{android.R.attr.state_focused}, drawable2);
            // The empty state set matches anything, so it must stay last. StateListDrawable uses
            // the first entry that matches.
            stateListDrawable2.addState(new int[0], drawable);
            textMenuHolder.thumbnail.setBackgroundDrawable(stateListDrawable2);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Set even when loading failed, so a click still resolves to this position.
        textMenuHolder.container.setTag("" + i);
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
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        loadButtonImages(i, (TextMenuHolder) viewHolder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(ApplicationLoader.context).inflate(R.layout.menu_item_text, viewGroup, false);
        TextMenuHolder textMenuHolder = new TextMenuHolder(inflate);
        textMenuHolder.container = inflate.findViewById(R.id.container);
        textMenuHolder.thumbnail = inflate.findViewById(R.id.icon);
        textMenuHolder.container.setOnClickListener(this);
        return textMenuHolder;
    }

    @Override
    public void onClick(View view) {
        // The activity receives the file name with every ".png" removed, so "shadow.png" becomes
        // "shadow".
        if (view.getId() == R.id.container) {
            ((SENAAddTextActivityy) this.context).switchIconMode(((String) this.imageNames.get(Integer.parseInt("" + view.getTag()))).replace(".png", ""));
            notifyDataSetChanged();
        }
    }

    /**
     * The second list must be at least as long as the first. Otherwise binding throws
     * IndexOutOfBoundsException. The item count follows the first list.
     */
    public void setImages(ArrayList arrayList, ArrayList arrayList2) {
        this.imageNames.clear();
        this.imageNames.addAll(arrayList);
        this.pressedImageNames.clear();
        this.pressedImageNames.addAll(arrayList2);
        this.count = arrayList.size();
        notifyDataSetChanged();
    }

    public static class TextMenuHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        ImageView thumbnail;

        public TextMenuHolder(View view) {
            super(view);
        }
    }
}
