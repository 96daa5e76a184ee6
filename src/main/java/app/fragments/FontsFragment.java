/*
 * Shows a four-column grid of font thumbnails for the category named "All" and marks which of them
 * are already stored on the device. Item data comes from the shared AppUtils.selectedCategory. It
 * is loaded either when a "filldata" local broadcast arrives or when the page first becomes
 * visible with an empty grid. The set of downloaded files comes from listing the local Fonts/All
 * folder, once when the view is created and again on each "fillexistdata" broadcast. Both
 * receivers use the Context given to the constructor and are registered in onCreateView.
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
import pack.thumbs.FontPackAdapter;
import app.ads.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FontsFragment extends Fragment {
    Context context;
    private BroadcastReceiver categoryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppUtils.selectedCategory != null) {
                // If no category is named "All", categoryIndex keeps its previous value, starting
                // at 0, and that category's items are shown instead.
                for (int i = 0; i < AppUtils.selectedCategory.getResult().size(); i++) {
                    if (AppUtils.selectedCategory.getResult().get(i).getCategoryname().equals("All")) {
                        categoryIndex = i;
                        break;
                    }
                }
                // adapter stays null until setupRecycler has run in onCreateView, and the
                // receivers are registered before that call.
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
            fontFiles.clear();
            File localDir = new File(AppUtils.storagePath + "/Fonts/All");
            if (localDir.exists()) {
                String[] localFiles = localDir.list();
                if (localFiles != null) {
                    fontFiles = new ArrayList<>(Arrays.asList(localFiles));
                }
                if (adapter != null) {
                    adapter.setDownloaded(fontFiles);
                }
            } else {
                localDir.mkdirs();
            }
        }
    };

    FontPackAdapter adapter;

    ArrayList fontFiles = new ArrayList();

    int categoryIndex = 0;

    public FontsFragment() {
        // Required empty public constructor
    }

    public FontsFragment(Context context) {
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
        // Both receivers are unregistered from the same LocalBroadcastManager in onDestroy.
        LocalBroadcastManager.getInstance(context).registerReceiver(categoryReceiver, new IntentFilter("filldata"));
        LocalBroadcastManager.getInstance(context).registerReceiver(fileReceiver, new IntentFilter("fillexistdata"));

        // Must run before the folder scan below so that adapter is non-null when setDownloaded is
        // called.
        setupRecycler(view);
        fontFiles.clear();
        File localDir = new File(AppUtils.storagePath + "/Fonts/All");
        if (localDir.exists()) {
            String[] localFiles = localDir.list();
            if (localFiles != null) {
                fontFiles = new ArrayList<>(Arrays.asList(localFiles));
            }
            if (adapter != null) {
                adapter.setDownloaded(fontFiles);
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
        RecyclerView rvFonts = view.findViewById(R.id.rvFonts);
        RecyclerView.LayoutManager lm = new GridLayoutManager(getActivity(), 4);
        rvFonts.setLayoutManager(lm);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        // Thumbnails are fetched from baseUrl, then the saved pack name, then this folder; with no
        // saved pack name an empty string is used.
        final String thumbPath = AppUtils.baseUrl + sharedPreferences.getString("packname", "") + "/Fonts_Thumb/All/";
        adapter = new FontPackAdapter(getActivity(), thumbPath, "All");
        rvFonts.setAdapter(adapter);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // Fills the grid only when the page becomes visible and the adapter is still empty, so a
        // page already filled by a broadcast is not reloaded.
        if (menuVisible) {
            if (AppUtils.selectedCategory != null) {
                if (adapter != null && adapter.getItemCount() <= 0) {
                    for (int i = 0; i < AppUtils.selectedCategory.getResult().size(); i++) {
                        if (AppUtils.selectedCategory.getResult().get(i).getCategoryname().equals("All")) {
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
