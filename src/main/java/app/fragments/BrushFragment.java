/*
 * Shows the "Brush" entry of the shared AppUtils.selectedCategory as a four-column thumbnail grid
 * backed by a ThumbAdapter. Item data reaches the adapter in two ways. setMenuVisibility fills it
 * once, when the fragment turns visible while the adapter is still empty. A "filldata" local
 * broadcast refills it at any time. Separately, the names of files in storagePath/WaterColor/Brush
 * go to the adapter through setDownloaded, both when the view is built and on each "fillexistdata"
 * broadcast.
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

import pack.thumbs.ThumbAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import jack.nameartsmokeeffect.nameartsmokeeffect.R;
import app.ads.AppUtils;

public class BrushFragment extends Fragment {

    /**
     * Null until initRecyclerView runs inside onCreateView, which is why setMenuVisibility and
     * both receivers test it before use.
     */
    ThumbAdapter adapter;
    /**
     * Set only by the one-argument constructor and used only to reach LocalBroadcastManager.
     */
    Context context;
    /**
     * Position of the "Brush" entry in selectedCategory's results. It keeps its last value, 0 at
     * first, when no entry matches.
     */
    int selectedIndex = 0;

    /**
     * Raw list of bare file names, without the directory part. A successful listing replaces it
     * with a new list instead of refilling the old one.
     */
    ArrayList fileNames = new ArrayList<>();

    public BrushFragment(Context c){
        context = c;
    }
    public BrushFragment (){
        // empty
    }

    /**
     * Creates a new adapter on every call and replaces the field, so items set on an earlier
     * adapter stay with that earlier instance.
     */
    private void initRecyclerView(View v) {
        RecyclerView recyclerView = v.findViewById(R.id.recyclerview_fragment);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));

        SharedPreferences pref = getActivity().getSharedPreferences(getString(R.string.sharedpref_filename), Context.MODE_PRIVATE);
        // With pack name "p1" this gives baseUrl + "p1/WaterColor_Thumb/Brush/".
        String thumbURL = AppUtils.baseUrl + pref.getString("packname", "") + "/WaterColor_Thumb/Brush/";

        // With no saved "packname", getString returns "" and the URL becomes baseUrl +
        // "/WaterColor_Thumb/Brush/".
        adapter = new ThumbAdapter(getActivity(), thumbURL, "Brush");
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_thumbview, container, false);

        // Both receivers are registered again on every view creation but removed only in
        // onDestroy, through the LocalBroadcastManager obtained from context.
        LocalBroadcastManager.getInstance(context).registerReceiver(fillDataReceiver, new IntentFilter("filldata"));
        LocalBroadcastManager.getInstance(context).registerReceiver(fillExistDataReceiver, new IntentFilter("fillexistdata"));
        initRecyclerView(v);

        // collect the items already present on disk
        fileNames.clear();
        File f = new File(AppUtils.storagePath + "/WaterColor/Brush");
        if (f.exists()) {
            // File.list returns null when the path cannot be listed as a directory; the field then
            // stays the cleared list, so setDownloaded receives an empty list.
            String fn[] = f.list();
            if (fn != null) {
                fileNames = new ArrayList<>(Arrays.asList(fn));
            }
            if (adapter != null) {
                adapter.setDownloaded(fileNames);
            }
        }else{
            // A missing folder is created, and setDownloaded is not called on this path.
            f.mkdirs();
        }

        return v;
    }

    /**
     * The adapter-empty check keeps a list already filled by a "filldata" broadcast from being
     * replaced; super runs in every case.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {

        if(menuVisible && AppUtils.selectedCategory != null) {
            if(adapter != null && adapter.getItemCount() <= 0) {
                // Case-sensitive search that stops at the first match. For names ["Smoke",
                // "Brush", "Brush"], selectedIndex becomes 1. With no match the old index is
                // reused, so the result list must hold that position.
                for (int i = 0; i < AppUtils.selectedCategory.getResult().size(); i++) {
                    if (AppUtils.selectedCategory.getResult().get(i).getCategoryname().equals("Brush")) {
                        selectedIndex = i;
                        break;
                    }
                }
                adapter.setItems(AppUtils.selectedCategory.getResult().get(selectedIndex).getDataResult());
            }
        }
        super.setMenuVisibility(menuVisible);
    }

    /**
     * Unlike setMenuVisibility, this ignores visibility and item count, replacing the items on
     * every "filldata" broadcast while a category is selected.
     */
    private BroadcastReceiver fillDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(AppUtils.selectedCategory != null){
                for (int i = 0; i < AppUtils.selectedCategory.getResult().size(); i++) {
                    if (AppUtils.selectedCategory.getResult().get(i).getCategoryname().equals("Brush")) {
                        selectedIndex = i;
                        break;
                    }
                }
                if(adapter != null) {
                    adapter.setItems(AppUtils.selectedCategory.getResult().get(selectedIndex).getDataResult());
                }
            }
        }
    };

    /**
     * Reads the folder again on each "fillexistdata" broadcast, so the downloaded set matches the
     * folder at that moment.
     */
    private BroadcastReceiver fillExistDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fileNames.clear();
            File f = new File(AppUtils.storagePath + "/WaterColor/Brush");
            if (f.exists()) {
                String fn[] = f.list();
                if (fn != null) {
                    fileNames = new ArrayList<>(Arrays.asList(fn));
                }
                if (adapter != null) {
                    adapter.setDownloaded(fileNames);
                }
            }else{
                f.mkdirs();
            }
        }
    };

    @Override
    public void onDestroy() {
        // The receivers outlive the view and stay registered until the fragment itself is
        // destroyed.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(fillDataReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(fillExistDataReceiver);
        super.onDestroy();
    }
}
