/*
 * Creates the row views of a cursor-backed list by inflating one layout resource, for both normal
 * and drop-down rows, while binding cursor data into those views is left to subclasses through
 * CursorAdapter's bindView.
 */
package app.cursor;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

public abstract class InflatingCursorAdapter extends CursorAdapter {
    private int itemLayoutId;
    private int dropDownLayoutId;
    private LayoutInflater inflater;

    public InflatingCursorAdapter(Context context, int layoutId, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        this.itemLayoutId = layoutId;
        this.dropDownLayoutId = layoutId;
        // The inflater is fetched once here and reused by both view factories below.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing false keeps the new row detached so the adapter can return it, while the parent
        // still supplies its layout parameters.
        return this.inflater.inflate(this.itemLayoutId, parent, false);
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return this.inflater.inflate(this.dropDownLayoutId, parent, false);
    }
}
