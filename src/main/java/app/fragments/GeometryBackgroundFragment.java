/*
 * Shows a four-column grid of Geometry background thumbnails and marks the ones already saved in
 * local storage. setupRecyclerView builds the adapter from a remote thumbnail path before
 * onCreateView lists the local Geometry background folder and gives those names to the adapter.
 * Later, the local broadcast "filldata" loads the items of the Geometry entry in the shared
 * AppUtils.selectedCategory, and "fillexistdata" rescans the folder. setMenuVisibility fills the
 * grid when it becomes visible while still empty.
 */
package app.fragments;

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
import pack.thumbs.BackgroundPackAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class GeometryBackgroundFragment extends Fragment {

    /**
     * Used only to register and unregister the receivers with LocalBroadcastManager; only the
     * one-argument constructor sets it.
     */
    Context context;
    public GeometryBackgroundFragment( ) {
        // Required empty public constructor
    }

    public GeometryBackgroundFragment(Context context) {
        this.context= context;
    }

    BackgroundPackAdapter adapter;
    /**
     * Index of the Geometry entry within selectedCategory's results; it begins at 0 and is left
     * unchanged when a search finds no match.
     */
    int selectedIndex = 0;

    /**
     * Needs to run before the folder scan in onCreateView, since that scan passes its results to
     * the adapter created here.
     */
    private void setupRecyclerView(View root) {
        RecyclerView recyclerView = root.findViewById(R.id.recyclerView);

        int columns = 4;
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columns));

        // Reads the packname entry from the preferences file named by app_name to pick the pack; a
        // missing entry gives an empty name.
        SharedPreferences prefs =getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);

        // For pack name p1 this yields baseUrl + "p1/Backgrounds_Thumb/Geometry/".
        String path = AppUtils.baseUrl + prefs.getString("packname","")+"/Backgrounds_Thumb/Geometry/";

        adapter = new BackgroundPackAdapter(getActivity(), path, "Geometry");
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    ArrayList fileNames = new ArrayList();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pack_thumb_list, container, false);
        // Registered as the view is made and unregistered in onDestroy, so both broadcasts update
        // this grid in between.
        LocalBroadcastManager.getInstance(context).registerReceiver(dataReceiver, new IntentFilter("filldata"));
        LocalBroadcastManager.getInstance(context).registerReceiver(fileReceiver, new IntentFilter("fillexistdata"));
        setupRecyclerView(root);

        // Clearing first means a folder listing that returns null gives the adapter an empty list,
        // not stale names.
        fileNames.clear();
        // Check in storage directory
        File f = new File(AppUtils.storagePath + "/Backgrounds/" + "Geometry");
        if (f.exists()) {
            String[] fArray = f.list();
            if (fArray != null)
                fileNames = new ArrayList(Arrays.asList(fArray));
            if (adapter != null) {
                adapter.setDownloaded(fileNames);
            }
        } else {
            // An absent folder is created rather than listed, and this call then gives the adapter
            // no downloaded list.
            f.mkdirs();
        }
        return root;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(dataReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(fileReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppUtils.selectedCategory != null) {
                // Searches by category name; for results [Flower, Geometry] it stops at i = 1 and
                // sets selectedIndex to 1.
                for (int i = 0; i < AppUtils.selectedCategory.getResult().size(); i++) {
                    if (AppUtils.selectedCategory.getResult().get(i).getCategoryname().equals("Geometry")) {
                        selectedIndex = i;
                        break;
                    }
                }

                if (adapter != null) {
                    adapter.setItems(AppUtils.selectedCategory.getResult().get(selectedIndex).getDataResult());
                }
            }
        }
    };

    private BroadcastReceiver fileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Repeats the onCreateView scan on every fillexistdata broadcast, so newly saved
            // backgrounds show as downloaded.
            fileNames.clear();
            // Check in storage directory
            File f = new File(AppUtils.storagePath + "/Backgrounds/" + "Geometry");
            if (f.exists()) {
                String[] fArray = f.list();
                if (fArray != null)
                    fileNames = new ArrayList(Arrays.asList(fArray));


                if (adapter != null) {
                    adapter.setDownloaded(fileNames);
                }
            } else {
                f.mkdirs();
            }
        }
    };

    @Override
    public void setMenuVisibility(final boolean visible) {

        if (visible) {
            if (AppUtils.selectedCategory != null && adapter != null) {
                // Items are loaded only while the adapter is empty, so content already set by
                // filldata is kept.
                if (adapter.getItemCount() <= 0) {
                    for (int i = 0; i < AppUtils.selectedCategory.getResult().size(); i++) {
                        if (AppUtils.selectedCategory.getResult().get(i).getCategoryname().equals("Geometry")) {
                            selectedIndex = i;
                            break;
                        }
                    }
                    adapter.setItems(AppUtils.selectedCategory.getResult().get(selectedIndex).getDataResult());
                }
            }
        }
        // The base call runs after the fill for both the visible and the hidden state.
        super.setMenuVisibility(visible);
    }
}
