/*
 * Shows the items of the "Love" category as a four-column grid and marks which of them already
 * exist on local storage. onCreateView builds the grid through setupGrid, registers two local
 * broadcast receivers, and passes the adapter the file names found in this category's storage
 * folder. The "filldata" broadcast and setMenuVisibility both find the "Love" entry in the shared
 * AppUtils.selectedCategory and hand its data to the adapter, while "fillexistdata" rescans the
 * folder. The adapter only exists once setupGrid has run, so every handler checks it for null, and
 * onDestroy unregisters both receivers.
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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import pack.thumbs.BackgroundPackAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import jack.nameartsmokeeffect.nameartsmokeeffect.R;
import app.ads.AppUtils;

public class LoveFragment extends Fragment {

    /**
     * Created in setupGrid, so it stays null until onCreateView has run, and every later update
     * first checks for that.
     */
    BackgroundPackAdapter adapter;
    /**
     * Only set by the one-argument constructor; both receivers are registered and unregistered
     * through the LocalBroadcastManager of this context.
     */
    Context context;
    public LoveFragment() {
    }

    public LoveFragment(Context context) {
        this.context = context;
    }

    /**
     * Position of the "Love" entry in AppUtils.selectedCategory's result list; when no entry
     * matches, it keeps its last value (0 at first), and that position's data is used.
     */
    int selectedIndex = 0;
    /**
     * Builds a 4-column grid whose adapter gets a thumbnail URL made of the base URL, the pack
     * name saved under "packname" and the category path, e.g. pack "p1" gives baseUrl +
     * "p1/Backgrounds_Thumb/Love/".
     */
    private void setupGrid(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        SharedPreferences settings = getActivity().getSharedPreferences(getString(R.string.pref), Context.MODE_PRIVATE);
        String categoryUrl = AppUtils.baseUrl + settings.getString("packname", "") + "/Backgrounds_Thumb/Love/";
        adapter = (new BackgroundPackAdapter(getActivity(), categoryUrl, "Love"));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * File names found in the local folder for this category; each scan replaces it with a new
     * list, or leaves it empty when listing fails.
     */
    ArrayList fileNames = new ArrayList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_items, container, false);

        // Both receivers listen on the constructor's context, and onDestroy removes them again
        // from that same context.
        LocalBroadcastManager.getInstance(context).registerReceiver(fillReceiver, new IntentFilter("filldata"));
        LocalBroadcastManager.getInstance(context).registerReceiver(existReceiver, new IntentFilter("fillexistdata"));

        setupGrid(rootView);
        // The scan marks already stored items; if the folder is missing it is created instead, and
        // the adapter gets no downloaded list.
        fileNames.clear();
        File mediaStorageDir = new File(AppUtils.storagePath + "/Backgrounds/Love");
        if (mediaStorageDir.exists()) {
            String[] names = mediaStorageDir.list();
            // File.list returns null on an I/O error or if the path is not a directory; fileNames
            // then stays the cleared empty list, which is still passed to the adapter.
            if (names != null) {
                fileNames = new ArrayList(Arrays.asList(names));
            }
            if (adapter != null) {
                adapter.setDownloaded(fileNames);
            }
        } else {
            mediaStorageDir.mkdirs();
        }

        return rootView;
    }

    // Fills the grid with this category's items once the data is loaded
    private BroadcastReceiver fillReceiver = new BroadcastReceiver() {
        // Walks the result list until an entry is named "Love", e.g. names ["Neon", "Love"] stop
        // the loop at i = 1, then gives that entry's data to the adapter; nothing happens while no
        // category data is loaded.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppUtils.selectedCategory != null) {
                for (int i = 0; i < AppUtils.selectedCategory.getResult().size(); i++) {
                    if (AppUtils.selectedCategory.getResult().get(i).getCategoryname().equals("Love")) {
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
    // Refreshes the list of files already stored for this category
    private BroadcastReceiver existReceiver = new BroadcastReceiver() {
        // Repeats the scan from onCreateView, so the downloaded marks follow files saved after the
        // view was built.
        @Override
        public void onReceive(Context context, Intent intent) {
            fileNames.clear();
            File mediaStorageDir = new File(AppUtils.storagePath + "/Backgrounds/Love");
            if (mediaStorageDir.exists()) {
                String[] names = mediaStorageDir.list();
                if (names != null) {
                    fileNames = new ArrayList(Arrays.asList(names));
                }
                if (adapter != null) {
                    adapter.setDownloaded(fileNames);
                }
            } else {
                mediaStorageDir.mkdirs();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Removing the receivers stops broadcasts from reaching a fragment that is being
        // destroyed.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(fillReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(existReceiver);
        super.onDestroy();
    }

    /**
     * Fills the adapter only when the page is shown, category data exists and the adapter holds no
     * items, so a page that missed the "filldata" broadcast still gets its data while a filled
     * grid is left as it is.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        if (menuVisible) {
            if (AppUtils.selectedCategory != null) {
                if (adapter != null) {
                    if (adapter.getItemCount() <= 0) {
                        for (int i = 0; i < AppUtils.selectedCategory.getResult().size(); i++) {
                            if (AppUtils.selectedCategory.getResult().get(i).getCategoryname().equals("Love")) {
                                selectedIndex = i;
                                break;
                            }
                        }
                        adapter.setItems(AppUtils.selectedCategory.getResult().get(selectedIndex).getDataResult());
                    }
                }
            }
        }
        super.setMenuVisibility(menuVisible);
    }
}
