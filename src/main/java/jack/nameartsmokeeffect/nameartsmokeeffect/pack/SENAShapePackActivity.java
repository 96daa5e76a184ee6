/*
 * Lists shape thumbnails from the server in a four-column grid, marks shapes already saved in the
 * Shapes folder, and downloads a selected shape through DownloadService. onCreate prepares prefs,
 * the banner and the adapter, assigns refreshLayout, then calls loadShapes. loadShapes posts
 * type=shapes, stores the parsed reply in the shared AppUtils.selectedCategory and fills the
 * adapter from the first result; onBackPressed clears it. startDownload leaves fileName and
 * progressDialog in fields, and ShapeDownloadReceiver uses them when DownloadService reports back.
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

import app.ads.AdManager;
import app.ads.AppUtils;
import jack.nameartsmokeeffect.nameartsmokeeffect.R;
import jack.nameartsmokeeffect.nameartsmokeeffect.utility.ApplicationLoader;
import jack.nameartsmokeeffect.nameartsmokeeffect.utility.DownloadService;
import pack.thumbs.ShapePackAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SENAShapePackActivity extends AppCompatActivity {

    AdManager adHelper;
    SharedPreferences prefs;
    /**
     * A field so that setupBannerAd can persist the alternating AllBannerAds flag.
     */
    SharedPreferences.Editor prefsEditor;

    /**
     * Names found in the Shapes folder, extended by each finished download and passed to
     * adapter.setDownloaded.
     */
    ArrayList downloadedItems = new ArrayList();
    ShapePackAdapter adapter;

    SwipeRefreshLayout refreshLayout;
    ProgressDialog progressDialog;

    /**
     * These hold only the most recent download; fileName is read by the receiver at completion.
     */
    String outputPath = null,fileName = null;

    /**
     * Offline, this only stops the spinner and shows empty_view. Online, it hides empty_view and
     * posts type=shapes; a failed request shows empty_view again. refreshLayout must be assigned
     * before this runs.
     */
    private void loadShapes() {
        if (!AppUtils.isNetworkAvailable()) {
            refreshLayout.setRefreshing(false);
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            return;
        }
        findViewById(R.id.empty_view).setVisibility(View.GONE);
        try {
            refreshLayout.setRefreshing(true);

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.add("type","shapes");


            client.post(AppUtils.baseUrl, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    refreshLayout.setRefreshing(false);
                    try {

                        String body = new String(response);
                        // A body that Gson cannot parse ends in the catch with selectedCategory
                        // null, which leaves the grid unchanged and empty_view hidden.
                        AppUtils.selectedCategory = new Gson().fromJson(body, CategoryEntity.class);
                    } catch (Exception e) {
                        AppUtils.selectedCategory = null;
                    }

                    // Guards each step of the chain, then shows only get(0)'s data list even if
                    // the reply carries several results.
                    if (AppUtils.selectedCategory != null && AppUtils.selectedCategory.getResult() != null && !AppUtils.selectedCategory.getResult().isEmpty() && adapter != null) {
                        adapter.setItems(AppUtils.selectedCategory.getResult().get(0).getDataResult());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    refreshLayout.setRefreshing(false);
                    findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Thumbnail URLs start at baseUrl + packname + "/Shapes/"; packname "s" yields
     * AppUtils.baseUrl + "s/Shapes/".
     */
    private void setupRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs_name),
                Context.MODE_PRIVATE);
        String baseUrl = AppUtils.baseUrl+prefs.getString("packname", "")+"/Shapes/";
        adapter = new ShapePackAdapter(this, baseUrl);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The AllBanner pref picks the source: "admob" or "adx" loads one, "both" alternates, and
     * anything else, including the default "blank", hides the container.
     */
    private void setupBannerAd(RelativeLayout adLayout) {

        if (prefs.getString("AllBanner", "blank").equals("admob")) {

            adHelper.loadBanner(getApplicationContext(), adLayout, AdSize.BANNER, false);

        } else if (prefs.getString("AllBanner", "blank").equals("adx")) {

            adHelper.loadAdxBanner(getApplicationContext(), adLayout, AdSize.BANNER, false);

        } else if (prefs.getString("AllBanner", "blank").equals("both")) {

            // Alternate between the two banner sources on each visit
            if (prefs.getBoolean("AllBannerAds", true)) {

                adHelper.loadBanner(getApplicationContext(), adLayout, AdSize.BANNER, false);
                // Writing the opposite makes the next visit use the other source; the default true
                // sends the first visit to loadBanner.
                prefsEditor.putBoolean("AllBannerAds", false);

            } else {

                adHelper.loadAdxBanner(getApplicationContext(), adLayout, AdSize.BANNER, false);
                prefsEditor.putBoolean("AllBannerAds", true);
            }

            prefsEditor.commit();
            prefsEditor.apply();

        } else {

            adLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Drops the category shared via AppUtils when leaving this screen.
        AppUtils.selectedCategory = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shape_pack);

        prefs = getSharedPreferences(getString(R.string.prefs_name),
                Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        adHelper = new AdManager(getApplicationContext());
        // setupBannerAd uses prefs and prefsEditor, so both are set just above.
        setupBannerAd(findViewById(R.id.banner_container));

        // The adapter must exist before loadShapes so the reply can be shown. refreshLayout must
        // be set before loadShapes, which calls setRefreshing.
        setupRecyclerView();
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        // Swipe is disabled, so the layout serves only as a spinner; btn_retry is the way to
        // reload.
        refreshLayout.setEnabled(false);

        TextView tv_category = findViewById(R.id.img_txt);
        tv_category.setText("Shape");
        loadShapes();

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });
        findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SENAShapePackActivity.this.loadShapes();
            }
        });


        downloadedItems.clear();

        File file = new File(AppUtils.storagePath + "Shapes");
        if (file.exists()) {

            String[] files = file.list();

            if (files != null) {

                // The fixed-size list from Arrays.asList is copied so the receiver can append to
                // it.
                downloadedItems = new ArrayList(Arrays.asList(files));
            }

            if (adapter != null) {

                adapter.setDownloaded(downloadedItems);
            }

        } else {

            // Makes the Shapes folder so later outputPath values point into an existing directory.
            file.mkdirs();
        }
    }

    /**
     * For example, fileName "s.png" gives storagePath + "Shapes/s.png". Offline, the call does
     * nothing and shows no message.
     */
    public void startDownload(int downloadId,String url,String fileName){

        // Set before the network check, so an offline call still overwrites the stored name and
        // path.
        this.fileName = fileName;
        outputPath = AppUtils.storagePath + "Shapes" + "/" + fileName;

        if (AppUtils.isNetworkAvailable()) {

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Downloading Shape...");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            progressDialog.setMax(100);
            progressDialog.show();

            Intent mIntent = new Intent(this, DownloadService.class);
            mIntent.putExtra("inputurl", url);
            mIntent.putExtra("outputurl", outputPath);
            // The receiver's Handler belongs to this thread, so its callbacks run here and may
            // update the dialog and adapter.
            mIntent.putExtra("receiver", new ShapeDownloadReceiver(new Handler()));
            startService(mIntent);

        }
    }

    /**
     * Turns DownloadService results into dialog updates. On completion it records fileName and
     * refreshes the adapter's downloaded list.
     */
    private class ShapeDownloadReceiver extends ResultReceiver {

        public ShapeDownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            // 8344: progress update, 8345: download finished
            if (resultCode == 8344) {

                int progress = resultData.getInt("progress");

                // -1 is the failure signal: the dialog is dismissed and a failure toast appears.
                if (progress == -1) {

                    if (progressDialog != null && progressDialog.isShowing()) {

                        progressDialog.dismiss();
                    }

                    Toast.makeText(ApplicationLoader.context, "File download failed !", Toast.LENGTH_SHORT).show();
                } else {

                    // Any other value sets the bar against its maximum of 100; 75 shows 75%.
                    progressDialog.setProgress(progress);
                }

            }

            // A separate if rather than else-if, but the two codes differ, so at most one branch
            // runs per result.
            if (resultCode == 8345) {

                int progress = resultData.getInt("progress");

                // A completion with any value other than 100 is ignored.
                if (progress == 100) {

                    if (progressDialog != null && progressDialog.isShowing()) {

                        progressDialog.dismiss();
                    }
                    // Adds the latest stored name so that setDownloaded marks that shape as saved.
                    downloadedItems.add(fileName);
                    progressDialog.dismiss();

                    Toast.makeText(ApplicationLoader.context, "File download Successfully !", Toast.LENGTH_SHORT).show();

                    if (adapter != null) {

                        adapter.setDownloaded(downloadedItems);
                    }
                }
            }
        }
    }
}
