/*
 * Builds the brush grid in code, without a layout. newInstance keeps the selected id in the
 * fragment arguments, which survive recreation, and onCreateView reads it back. The grid adapter
 * indexes AppConstants.resourceIds by position, so the selected id, the highlight and the returned
 * "brushId" are all list positions.
 */
package common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.ads.AppConstants;
import app.ads.AppUtils;

/**
 * Grid of the brush previews (AppConstants.resourceIds) with the current brush marked. A tap
 * returns RESULT_OK with the tapped position as the int extra "brushId" and finishes the host
 * activity. There is one kind of brush, so the brush type is not used.
 */
public class BrushFragment extends Fragment {

    /**
     * The same string is the extra name used for the result.
     */
    private static final String ARG_BRUSH_ID = "brushId";

    /**
     * brushType is accepted but not stored.
     */
    public static BrushFragment newInstance(int brushId, int brushType) {
        BrushFragment fragment = new BrushFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_BRUSH_ID, brushId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments or a missing key give 0, which marks the first brush; an id outside
        // the list marks none.
        final int selectedId = getArguments() != null ? getArguments().getInt(ARG_BRUSH_ID, 0) : 0;
        // With AUTO_FIT, a 360 dp wide grid loses 12 dp to padding, and (348 + 6) / (72 + 6) gives
        // 4 columns. The leftover width then goes into the columns.
        final int cellSize = AppUtils.dpToPx(72);
        final int cellPadding = AppUtils.dpToPx(6);

        GridView grid = new GridView(getActivity());
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(cellSize);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setHorizontalSpacing(cellPadding);
        grid.setVerticalSpacing(cellPadding);
        grid.setPadding(cellPadding, cellPadding, cellPadding, cellPadding);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return AppConstants.resourceIds.length;
            }

            @Override
            public Object getItem(int position) {
                return AppConstants.resourceIds[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view keeps its size and padding from creation, and only the image and
                // background are set again below.
                ImageView preview = (ImageView) convertView;
                if (preview == null) {
                    preview = new ImageView(parent.getContext());
                    preview.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
                    preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // The cell padding lets the background colour show as a frame around the
                    // preview.
                    preview.setPadding(cellPadding, cellPadding, cellPadding, cellPadding);
                }
                preview.setImageResource(AppConstants.resourceIds[position]);
                // The current brush sits on a light blue cell, the others on light grey.
                preview.setBackgroundColor(position == selectedId ? Color.rgb(144, 202, 249) : Color.rgb(238, 238, 238));
                return preview;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Activity activity = getActivity();
                // A tap that arrives after the fragment has left its activity is ignored.
                if (activity == null) {
                    return;
                }
                Intent data = new Intent();
                data.putExtra("brushId", position);
                // The result is set before finish so that the calling screen receives it.
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        });
        return grid;
    }
}
