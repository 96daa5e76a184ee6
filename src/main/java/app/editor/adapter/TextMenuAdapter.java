/*
 * Builds the add-text menu as buttons whose images come from the "addtextmenu" asset folder, with
 * a second image shown while a button is pressed or focused. setImages fills two parallel name
 * lists, one for normal images and one for pressed images, matched by index. Tapping a button
 * finds its position through the tag set at bind time. It then tells SENAAddTextActivityy to
 * switch to the mode named by that button's image file, with ".png" removed.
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
import jack.nameartsmokeeffect.nameartsmokeeffect.SENAAddTextActivityy;
import jack.nameartsmokeeffect.nameartsmokeeffect.utility.ApplicationLoader;

import java.io.IOException;
import java.util.ArrayList;

public class TextMenuAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    Context context;
    int count = 0;
    private ArrayList imageNames = new ArrayList();
    /**
     * Must hold at least as many names as imageNames, because each bound position reads both lists
     * at the same index.
     */
    private ArrayList pressedImageNames = new ArrayList();

    public TextMenuAdapter(Context context) {
        this.context = context;
    }

    private void loadButtonImages(int i, TextMenuHolder textMenuHolder) {
        try {
            Drawable image = Drawable.createFromStream(this.context.getAssets().open("addtextmenu/" + ((String) this.imageNames.get(i))), null);
            Drawable pressedImage = Drawable.createFromStream(this.context.getAssets().open("addtextmenu/" + ((String) this.pressedImageNames.get(i))), null);
            StateListDrawable stateDrawable = new StateListDrawable();
            // Pressed and focused states show the highlighted image
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedImage);
            stateDrawable.addState(new int[]{android.R.attr.state_focused}, pressedImage);
            stateDrawable.addState(new int[0], image);
            textMenuHolder.thumbnail.setBackgroundDrawable(stateDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The tag is set even when loading fails, so a click still resolves to this position.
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
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ApplicationLoader.context).inflate(R.layout.menu_item_text, parent, false);
        TextMenuHolder textMenuHolder = new TextMenuHolder(view);
        textMenuHolder.container = view.findViewById(R.id.container);
        textMenuHolder.thumbnail = view.findViewById(R.id.icon);
        textMenuHolder.container.setOnClickListener(this);
        return textMenuHolder;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.container) {
            ((SENAAddTextActivityy) this.context).switchIconMode(((String) this.imageNames.get(Integer.parseInt("" + view.getTag()))).replace(".png", ""));
            notifyDataSetChanged();
        }
    }

    public void setImages(ArrayList names, ArrayList pressedNames) {
        this.imageNames.clear();
        this.imageNames.addAll(names);
        this.pressedImageNames.clear();
        // The pressed list is replaced together with the normal list so the two stay aligned by
        // index.
        this.pressedImageNames.addAll(pressedNames);
        this.count = names.size();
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
