package app.ui;

import android.view.View;

/**
 * Click on a list item: the clicked view and the item's adapter position.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
