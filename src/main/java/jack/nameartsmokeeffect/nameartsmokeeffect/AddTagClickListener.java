/*
 * Turns the text typed into a tag popup into a tag view on the activity's canvas. A non-empty
 * entry is inflated with that text and given a touch listener that drags it vertically. Its delete
 * button opens a confirmation dialog before the tag is removed. In every case the input loses
 * focus, the soft keyboard is hidden, the popup is dismissed and the activity's mode is set to
 * "back".
 */
package jack.nameartsmokeeffect.nameartsmokeeffect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

class AddTagClickListener implements View.OnClickListener {
    final EditText tagInput;
    final LayoutInflater inflater;
    final PopupWindow popupWindow;
    final SENAPhotoEditorActivity activity;

    AddTagClickListener(SENAPhotoEditorActivity activity, EditText tagInput, LayoutInflater inflater, PopupWindow popupWindow) {
        this.activity = activity;
        this.tagInput = tagInput;
        this.inflater = inflater;
        this.popupWindow = popupWindow;
    }

    public void onClick(View view) {

        String text = tagInput.getText().toString();
        // Empty text adds nothing but still closes the popup below. Text of only spaces is not
        // equal to the empty string, so it becomes a tag.
        if (!text.equals(""))
        {
            RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            View tagView = inflater.inflate(R.layout.layout_tag, null);
            TextView textview = tagView.findViewById(R.id.layoutColorTxt);
            // Each new tag overwrites the activity's doneButton field, so the field holds the most
            // recently added tag's button. StickerTouchListener shows whichever button the field
            // holds at that moment.
            activity.doneButton = tagView.findViewById(R.id.doneButton);
            textview.setText(text);
            
            tagView.setOnTouchListener(new StickerTouchListener(this));
            
            activity.doneButton.setOnClickListener(new StickerDeleteClickListener(this, tagView));
            
            activity.canvas.addView(tagView, layoutparams);
            // Static flag saying a tag is on the canvas. DeleteConfirmListener and
            // SENAPreviewActivity's back handling set it to false again.
            SENAPhotoEditorActivity.snapAdded = true;
        }
        
        
        tagInput.clearFocus();
        ((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(tagInput.getWindowToken(), 0);
        popupWindow.dismiss();
        activity.currentMode = "back";
    }
}
