/*
 * Shows a four-column grid of background thumbnails for the category named "Smoke" and marks which
 * of them are already stored on the device. Item data comes from the shared
 * AppUtils.selectedCategory. It is loaded either when a "filldata" local broadcast arrives or when
 * the page first becomes visible with an empty grid. The set of downloaded files comes from
 * listing the local Backgrounds/Smoke folder, once when the view is created and again on each
 * "fillexistdata" broadcast. Both receivers use the Context given to the constructor, are
 * registered in onCreateView and removed in onDestroy.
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import pack.thumbs.BackgroundPackAdapter;
import app.ads.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SmokeBackgroundsFragment extends Fragment {
    Context context;
    private BroadcastReceiver categoryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppUtils.selectedCategory != null) {
                for (int i = 0; i < AppUtils.selectedCategory.getResult().size(); i++) {
                    // If no category is named "Smoke", categoryIndex keeps its previous value,
                    // starting at 0, and that category's items are shown instead.
                    if (AppUtils.selectedCategory.getResult().get(i).getCategoryname().equals("Smoke")) {
                        categoryIndex = i;
                        break;
                    }
                }
                // adapter stays null until setupRecycler has run in onCreateView.
                if (adapter != null) {
                    adapter.setItems(AppUtils.selectedCategory.getResult().get(categoryIndex).getDataResult());
                }
            }
        }
    };

    private BroadcastReceiver fileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the folder exists but cannot be listed, the list stays empty and every
            // thumbnail shows its download icon; when the folder is missing it is created and the
            // adapter keeps its earlier downloaded set.
            backgroundFiles.clear();
            File localDir = new File(AppUtils.storagePath + "/Backgrounds/Smoke");
            if (localDir.exists()) {
                String[] localFiles = localDir.list();
                if (localFiles != null) {
                    backgroundFiles = new ArrayList<>(Arrays.asList(localFiles));
                }
                if (adapter != null) {
                    adapter.setDownloaded(backgroundFiles);
                }
            } else {
                localDir.mkdirs();
            }
        }
    };

    BackgroundPackAdapter adapter;

    ArrayList backgroundFiles = new ArrayList();

    int categoryIndex = 0;

    public SmokeBackgroundsFragment() {
    }

    public SmokeBackgroundsFragment(Context context) {
        this.context = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fonts, container, false);
        // Registered before the adapter exists, which is why both receivers check adapter for
        // null.
        LocalBroadcastManager.getInstance(context).registerReceiver(categoryReceiver, new IntentFilter("filldata"));
        LocalBroadcastManager.getInstance(context).registerReceiver(fileReceiver, new IntentFilter("fillexistdata"));

        // Must run before the folder scan below so that adapter is non-null when setDownloaded is
        // called.
        setupRecycler(view);
        backgroundFiles.clear();
        File localDir = new File(AppUtils.storagePath + "/Backgrounds/Smoke");
        if (localDir.exists()) {
            String[] localFiles = localDir.list();
            if (localFiles != null) {
                backgroundFiles = new ArrayList<>(Arrays.asList(localFiles));
            }
            if (adapter != null) {
                adapter.setDownloaded(backgroundFiles);
            }
        } else {
            localDir.mkdirs();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(categoryReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(fileReceiver);
        super.onDestroy();
    }

    private void setupRecycler(View view) {
        RecyclerView rvThumbs = view.findViewById(R.id.rvFonts);
        RecyclerView.LayoutManager lm = new GridLayoutManager(getActivity(), 4);
        rvThumbs.setLayoutManager(lm);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        // Thumbnails are fetched from baseUrl, then the saved pack name, then this folder; with no
        // saved pack name an empty string is used.
        final String thumbPath = AppUtils.baseUrl + sharedPreferences.getString("packname", "") + "/Backgrounds_Thumb/Smoke/";
        adapter = new BackgroundPackAdapter(getActivity(), thumbPath, "Smoke");
        rvThumbs.setAdapter(adapter);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        if (menuVisible) {
            if (AppUtils.selectedCategory != null) {
                // Fills the grid only when the page becomes visible and the adapter is still
                // empty, so a page already filled by a broadcast is not reloaded.
                if (adapter != null && adapter.getItemCount() <= 0) {
                    for (int i = 0; i < AppUtils.selectedCategory.getResult().size(); i++) {
                        if (AppUtils.selectedCategory.getResult().get(i).getCategoryname().equals("Smoke")) {
                            categoryIndex = i;
                            break;
                        }
                    }
                    adapter.setItems(AppUtils.selectedCategory.getResult().get(categoryIndex).getDataResult());

                }
            }
        }
        super.setMenuVisibility(menuVisible);
    }

}
