/*
 * Lists frames from the server in a four-column grid and downloads a chosen frame into the local
 * Frames folder. The fetched category is handed straight to FramePackAdapter, and the items of its
 * first result become the grid content. The set of downloaded names starts from a listing of the
 * Frames folder in onCreate and grows by one name for each successful download; each change is
 * passed to the adapter with setDownloaded. setupRecycler must run before the first fetch and
 * before the folder listing, because both reach the grid only when frameAdapter is non-null.
 */
package jack.nameartsmokeeffect.nameartsmokeeffect.pack;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdSize;
import com.google.gson.Gson;
import com.gson.classes.CategoryEntity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import jack.nameartsmokeeffect.nameartsmokeeffect.R;
import jack.nameartsmokeeffect.nameartsmokeeffect.utility.ApplicationLoader;
import jack.nameartsmokeeffect.nameartsmokeeffect.utility.DownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.ads.AdManager;
import app.ads.AppUtils;
import pack.thumbs.FramePackAdapter;

public class SENAFramePackActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    SwipeRefreshLayout refreshLayout;
    FramePackAdapter frameAdapter;
    ProgressDialog progressDialog;
    AdManager adManager;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Names of files in the local Frames folder. The list is replaced by the listing in onCreate
     * and extended by each completed download.
     */
    ArrayList frameNames = new ArrayList();
    String outputPath = null;
    String fileName = null;

    /**
     * Posts type=frame to AppUtils.baseUrl and fills the grid from the reply. When offline, it
     * stops the spinner and shows the no-internet panel.
     */
    private void loadFrames() {
        if (AppUtils.isNetworkAvailable()) {
            findViewById(R.id.layout_No_InterNet).setVisibility(View.GONE);
            try {
                refreshLayout.setRefreshing(true);
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                params.add("type", "frame");

                client.post(AppUtils.baseUrl, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        refreshLayout.setRefreshing(false);
                        // A reply that fails to parse leaves the shared category null, so the grid
                        // keeps its current items.
                        try {
                            String resStr = new String(response);
                            Gson g = new Gson();
                            AppUtils.selectedCategory = g.fromJson(resStr, CategoryEntity.class);
                        } catch (Exception e) {
                            AppUtils.selectedCategory = null;
                        }
                        // Only the first element of the result list is shown. A null category, a
                        // null or empty result list, or an adapter not yet built leaves the grid
                        // unchanged.
                        if (AppUtils.selectedCategory != null && AppUtils.selectedCategory.getResult() != null && !AppUtils.selectedCategory.getResult().isEmpty())
                            if (frameAdapter != null)
                                frameAdapter.setItems(AppUtils.selectedCategory.getResult().get(0).getDataResult());
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        // A failed request only stops the spinner. The no-internet panel appears
                        // only when the network is unavailable before any request is sent.
                        refreshLayout.setRefreshing(false);
                    }
                });
            } catch (Exception e) {
            }

        } else {
            refreshLayout.setRefreshing(false);
            findViewById(R.id.layout_No_InterNet).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Thumbnail URLs are rooted at baseUrl plus the packname preference plus /Frames_Thumb/. For
     * example, packname p1 gives baseUrl + "p1/Frames_Thumb/", and a missing packname gives
     * baseUrl + "/Frames_Thumb/".
     */
    private void setupRecycler() {
        RecyclerView recyclerView = findViewById(R.id.main_recycler);
        GridLayoutManager layoutManager = new GridLayoutManager(SENAFramePackActivity.this, 4);
        recyclerView.setLayoutManager(layoutManager);
        String packName = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).getString("packname", "");
        String thumbDir = AppUtils.baseUrl + packName + "/Frames_Thumb/";
        frameAdapter = new FramePackAdapter(SENAFramePackActivity.this, thumbDir);
        recyclerView.setAdapter(frameAdapter);
    }

    /**
     * The AllBanner preference chooses the banner: admob uses loadBanner, adx uses loadAdxBanner,
     * and both alternates through AllBannerAds, starting with loadBanner. Any other value,
     * including the default blank, hides the layout.
     */
    private void showBannerAd(RelativeLayout adLayout) {
        if (prefs.getString("AllBanner", "blank").equals("admob")) {
            adManager.loadBanner(getApplicationContext(), adLayout, AdSize.BANNER, false);
        } else if (prefs.getString("AllBanner", "blank").equals("adx")) {
            adManager.loadAdxBanner(getApplicationContext(), adLayout, AdSize.BANNER, false);
        } else if (prefs.getString("AllBanner", "blank").equals("both")) {
            if (prefs.getBoolean("AllBannerAds", true)) {
                adManager.loadBanner(getApplicationContext(), adLayout, AdSize.BANNER, false);
                prefsEditor.putBoolean("AllBannerAds", false);
            } else {
                adManager.loadAdxBanner(getApplicationContext(), adLayout, AdSize.BANNER, false);
                prefsEditor.putBoolean("AllBannerAds", true);
            }
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A swipe-down repeats the fetch, and its callbacks clear the spinner.
     */
    @Override
    public void onRefresh() {
        loadFrames();
    }

    // Custom method to do a download
    public void downloadFrame(int downloadId, String url, String fileName) {
        // Frames are saved directly under storagePath/Frames/ with no subfolder, so fileName x.png
        // becomes AppUtils.storagePath + "Frames/x.png".
        this.fileName = fileName;
        outputPath = AppUtils.storagePath + "Frames/" + this.fileName;
        // When offline, no dialog appears and no service starts.
        if (AppUtils.isNetworkAvailable()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Downloading Frame...");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            progressDialog.setMax(100);
            progressDialog.show();

            Intent intent = new Intent(this, DownloadService.class);
            intent.putExtra("inputurl", url);
            intent.putExtra("outputurl", outputPath);
            // Results are posted through a Handler made on the calling thread, so they arrive on
            // that thread's looper.
            intent.putExtra("receiver", new DownloadReceiver(new Handler()));
            startService(intent);
        }
    }

    /**
     * Receiver that will receive the data back from any service
     */
    private class DownloadReceiver extends ResultReceiver {
        public DownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            // 8344: progress update, 8345: download finished
            if (resultCode == 8344) {
                // A progress value of -1 reports failure; any other value is drawn on the 0 to 100
                // bar.
                int progress = resultData.getInt("progress");
                if (progress == -1) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(ApplicationLoader.context, "File download failed !", Toast.LENGTH_SHORT).show();
                } else
                    progressDialog.setProgress(progress);
            } else if (resultCode == 8345) {
                int progress = resultData.getInt("progress");
                // Only a finished result with progress exactly 100 is treated as success.
                if (progress == 100) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // fileName holds the name from the latest downloadFrame call, and that name is
                    // the one added here. ArrayList keeps duplicates, so downloading the same
                    // frame again adds its name a second time.
                    frameNames.add(fileName);
                    progressDialog.dismiss();
                    Toast.makeText(ApplicationLoader.context, "File download Successfully !", Toast.LENGTH_SHORT).show();
                    // Passes the updated name list to the adapter so the grid reflects the new
                    // download.
                    if (frameAdapter != null)
                        frameAdapter.setDownloaded(frameNames);
                }

            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Finishes the screen and then clears the shared category set by loadFrames.
        AppUtils.selectedCategory = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_layout);
        prefs = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        adManager = new AdManager(getApplicationContext());
        // prefs and adManager are set just above because showBannerAd reads prefs and uses
        // adManager.
        showBannerAd(findViewById(R.id.main_native_ad));
        // Built before the first fetch and the folder listing so that both find frameAdapter
        // non-null.
        setupRecycler();
        refreshLayout = findViewById(R.id.swipeContainer);
        // Pull-to-refresh stays enabled here and calls onRefresh.
        refreshLayout.setOnRefreshListener(this);
        final TextView txtTitle = findViewById(R.id.txt_title);
        txtTitle.setText("Frame");

        // Posting the first fetch queues it on the view's message queue, so it runs after onCreate
        // has finished, including the folder listing below.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                loadFrames();
            }
        });
        findViewById(R.id.layout_go_back_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The folder listing replaces the list. folder.list() returns null when the path cannot be
        // listed, and in that case the list stays empty.
        frameNames.clear();
        File folder = new File(AppUtils.storagePath + "Frames");
        if (folder.exists()) {
            String[] list = folder.list();
            if (list != null)
                frameNames = new ArrayList<>(Arrays.asList(list));
            if (frameAdapter != null)
                frameAdapter.setDownloaded(frameNames);
        } else {
            // A missing Frames folder is created here, and the downloaded set stays empty.
            folder.mkdirs();
        }
    }
}
