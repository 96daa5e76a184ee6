/*
 * Shows a four-column grid of thumbnails for the "ThreeD" category and marks which ones already
 * exist in a local folder. The item list comes from the shared AppUtils.selectedCategory. The set
 * of downloaded names comes from listing storagePath/WaterColor/ThreeD. Two local broadcasts
 * refresh the grid: "filldata" reloads the items and "fillexistdata" rescans the folder. Both
 * receivers are registered in onCreateView and removed in onDestroy through the same context.
 * setMenuVisibility fills an empty grid when its page becomes the current one.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jack.nameartsmokeeffect.nameartsmokeeffect.R;
import app.ads.AppUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import pack.thumbs.ThumbAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@SuppressLint("ValidFragment")
public class ThreeDWatercolorFragment extends Fragment {

    public ThreeDWatercolorFragment() {
    }

    /**
     * Only this constructor sets context. The no-argument one leaves it null, and onCreateView and
     * onDestroy pass it to LocalBroadcastManager.getInstance as is.
     */
    @SuppressLint("ValidFragment")
    public ThreeDWatercolorFragment(Context ctx)
    {
        this.context =ctx;
    }
    Context context;
    /**
     * Stays null until setupGrid runs, which is why each receiver and setMenuVisibility check it
     * first.
     */
    ThumbAdapter adapter;
    /**
     * Finds the first category named "ThreeD" and hands its data to the adapter. For results [A,
     * ThreeD, B], threeDIndex becomes 1. If no category matches, the previous index is used, which
     * is 0 at the start.
     */
    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent data) {
            if (AppUtils.selectedCategory != null) {
                for (int i = 0; i < AppUtils.selectedCategory.getResult().size(); i++) {
                    if (AppUtils.selectedCategory.getResult().get(i).getCategoryname().equals("ThreeD")) {
                        threeDIndex = i;
                        break;
                    }
                }
                if (adapter != null) {
                    adapter.setItems(AppUtils.selectedCategory.getResult().get(threeDIndex).getDataResult());
                }
            }
        }
    };
    /**
     * Index into selectedCategory.getResult(). Both the data receiver and setMenuVisibility update
     * it.
     */
    int threeDIndex = 0;
    /**
     * Raw list of file names found in the local ThreeD folder, passed to the adapter as the
     * downloaded set.
     */
    ArrayList fileNames = new ArrayList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);

    }

    /**
     * Rescans the folder when a "fillexistdata" broadcast arrives, so thumbnails saved after
     * creation show as downloaded.
     */
    private BroadcastReceiver fileReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent data) {

            fileNames.clear();
            File file = new File(AppUtils.storagePath + "/WaterColor/ThreeD");
            if (file.exists()) {
                String filesList[] = file.list();
                // File.list returns null if the path is not a readable directory. In that case
                // fileNames stays the empty list cleared above.
                if (filesList != null)
                    fileNames = new ArrayList(Arrays.asList(filesList));
                if (adapter != null) {
                    adapter.setDownloaded(fileNames);
                }
            } else {
                // The folder did not exist, so it is created and the adapter is not updated.
                file.mkdirs();
            }
        }
    };

    private void setupGrid(View view) {
        RecyclerView grid = view.findViewById(R.id.rv_frames);
        grid.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        SharedPreferences shared = getActivity().getSharedPreferences(getString(R.string.shprefname), Context.MODE_PRIVATE);
        // For example, with packname "p" this gives baseUrl + "p/WaterColor_Thumb/ThreeD/". With
        // no stored packname the default "" is used.
        String remoteUrl = AppUtils.baseUrl + shared.getString("packname", "") + "/WaterColor_Thumb/ThreeD/";
        // The new adapter is also stored in the field that the receivers and setMenuVisibility
        // read.
        grid.setAdapter(adapter = new ThumbAdapter(getActivity(), remoteUrl, "ThreeD"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_elements, container, false);
        // Registration needs a non-null context, which only the one-argument constructor provides.
        LocalBroadcastManager.getInstance(context).registerReceiver(dataReceiver, new IntentFilter("filldata"));
        LocalBroadcastManager.getInstance(context).registerReceiver(fileReceiver, new IntentFilter("fillexistdata"));

        setupGrid(rootView);

        // Does the same scan as fileReceiver, so the grid shows what is downloaded as soon as it
        // is built.
        fileNames.clear();
        File file = new File(AppUtils.storagePath + "/WaterColor/ThreeD");
        if (file.exists()) {
            String filesList[] = file.list();
            if (filesList != null)
                fileNames = new ArrayList(Arrays.asList(filesList));
            if (adapter != null) {
                adapter.setDownloaded(fileNames);
            }
        } else {
            file.mkdirs();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unregisters through the same context used to register, because LocalBroadcastManager
        // instances are per application context.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(dataReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(fileReceiver);
        super.onDestroy();
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        // The pager calls this with true when the page becomes current. Items load only if
        // category data exists and the adapter has none, so returning to the page does not reload
        // a filled grid.
        if (visible && AppUtils.selectedCategory != null && adapter != null && adapter.getItemCount() <= 0) {
            for (int i = 0; i < AppUtils.selectedCategory.getResult().size(); i++)
            {
                if (AppUtils.selectedCategory.getResult().get(i).getCategoryname().equals("ThreeD"))
                {
                    threeDIndex = i;
                    break;
                }
            }

            adapter.setItems(AppUtils.selectedCategory.getResult().get(threeDIndex).getDataResult());
        }
        super.setMenuVisibility(visible);
    }
}
