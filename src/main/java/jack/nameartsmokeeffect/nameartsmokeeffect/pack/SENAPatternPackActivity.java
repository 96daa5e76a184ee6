/*
 * Shows a four-column grid of pattern thumbnails fetched from the server, marks the ones already
 * saved on the device, and downloads a chosen pattern through DownloadService. onCreate sets up
 * prefs, the banner and the adapter, assigns refreshLayout, and only then calls loadPatterns.
 * loadPatterns posts type=patterns, parses the reply into the shared AppUtils.selectedCategory and
 * hands the first result's data list to the adapter. onBackPressed clears
 * AppUtils.selectedCategory. startDownload keeps the file name and progress dialog in fields, and
 * the nested receiver reads them back as DownloadService reports progress and completion.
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
import pack.thumbs.PatternPackAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SENAPatternPackActivity extends AppCompatActivity {

    AdManager adHelper;
    SharedPreferences prefs;
    /**
     * Kept as a field so setupBannerAd can write the AllBannerAds toggle.
     */
    SharedPreferences.Editor prefsEditor;

    /**
     * Holds the file names in the Patterns folder. onCreate replaces it with a directory listing,
     * each finished download appends to it, and the adapter gets it through setDownloaded.
     */
    ArrayList downloadedItems = new ArrayList();
    PatternPackAdapter adapter;

    SwipeRefreshLayout refreshLayout;
    ProgressDialog progressDialog;

    /**
     * Only the latest startDownload's values are held; the receiver reads fileName when a download
     * completes.
     */
    String outputPath = null,fileName = null;

    /**
     * Without network, this only stops the spinner and shows empty_view. Otherwise it hides
     * empty_view and posts type=patterns; a failed request shows empty_view again. refreshLayout must already be
     * assigned.
     */
    private void loadPatterns() {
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
            params.add("type","patterns");


            client.post(AppUtils.baseUrl, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    refreshLayout.setRefreshing(false);
                    try {

                        String body = new String(response);
                        // If the body is not valid JSON for CategoryEntity, the catch sets
                        // selectedCategory to null, so the grid stays as it was and empty_view
                        // stays hidden.
                        AppUtils.selectedCategory = new Gson().fromJson(body, CategoryEntity.class);
                    } catch (Exception e) {
                        AppUtils.selectedCategory = null;
                    }

                    // Each link in the chain is checked before use, and only the first result
                    // entry is shown: a reply with three results fills the grid from get(0) alone.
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
     * Thumbnails load from baseUrl + packname + "/Patterns/"; a packname of "p" gives
     * AppUtils.baseUrl + "p/Patterns/".
     */
    private void setupRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs_name),
                Context.MODE_PRIVATE);
        String baseUrl = AppUtils.baseUrl+prefs.getString("packname", "")+"/Patterns/";
        adapter = new PatternPackAdapter(this, baseUrl);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Chooses the banner from the AllBanner pref. "admob" and "adx" each load one source, "both"
     * alternates between them, and any other value hides the container, including the default
     * "blank".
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
                // The opposite value is stored so the next visit takes the other branch. Because
                // the default is true, the first visit loads loadBanner.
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
        // Clears the category shared through AppUtils so no later screen sees this screen's reply.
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
        // prefs and prefsEditor must already be assigned, because setupBannerAd reads and writes
        // both.
        setupBannerAd(findViewById(R.id.banner_container));

        // The adapter is created before loadPatterns so the success callback finds it non-null.
        // refreshLayout is assigned before loadPatterns because that method calls setRefreshing at
        // once.
        setupRecyclerView();
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        // Swipe-to-refresh is turned off, so the layout works only as a loading spinner; retrying
        // goes through btn_retry.
        refreshLayout.setEnabled(false);

        TextView tv_category = findViewById(R.id.img_txt);
        tv_category.setText("Pattern");
        loadPatterns();

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            onBackPressed();
            }
        });
        findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SENAPatternPackActivity.this.loadPatterns();
            }
        });


        downloadedItems.clear();

        File file = new File(AppUtils.storagePath + "Patterns");
        if (file.exists()) {

            String[] files = file.list();

            if (files != null) {

                // Arrays.asList is fixed-size, so it is copied into an ArrayList that the receiver
                // can later add to.
                downloadedItems = new ArrayList(Arrays.asList(files));
            }

            if (adapter != null) {

                adapter.setDownloaded(downloadedItems);
            }

        } else {

            // Creates the folder so that outputPath has an existing parent for later downloads.
            file.mkdirs();
        }
    }

    /**
     * For example, fileName "a.png" gives storagePath + "Patterns/a.png". Without network,
     * nothing happens and no message is shown.
     */
    public void startDownload(int downloadId,String url,String fileName){

        // The name and path are stored before the network check, so an offline call still replaces
        // them.
        this.fileName = fileName;
        outputPath = AppUtils.storagePath + "Patterns" + "/" + fileName;

        if (AppUtils.isNetworkAvailable()) {

            progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Downloading Pattern...");
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        progressDialog.setMax(100);
        progressDialog.show();

        Intent mIntent = new Intent(this, DownloadService.class);
        mIntent.putExtra("inputurl", url);
        mIntent.putExtra("outputurl", outputPath);
        // The Handler is created on this thread, so onReceiveResult runs on it and can safely
        // touch the dialog and adapter.
        mIntent.putExtra("receiver", new PatternDownloadReceiver(new Handler()));
        startService(mIntent);

    }
}

    /**
     * Receives DownloadService results and drives progressDialog. On success it adds fileName to
     * downloadedItems and pushes the list to the adapter.
     */
    private class PatternDownloadReceiver extends ResultReceiver {

        public PatternDownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            // 8344: progress update, 8345: download finished
            if (resultCode == 8344) {

                int progress = resultData.getInt("progress");

                // A progress of -1 means failure: the dialog closes and a toast is shown.
                if (progress == -1) {

                    if (progressDialog != null && progressDialog.isShowing()) {

                        progressDialog.dismiss();
                    }

                    Toast.makeText(ApplicationLoader.context, "File download failed !", Toast.LENGTH_SHORT).show();
                } else {

                    // Other values fill the dialog, whose maximum is 100; 40 shows 40%.
                    progressDialog.setProgress(progress);
                }

            } else if (resultCode == 8345) {

                int progress = resultData.getInt("progress");

                // Only a completion reporting 100 is handled; any other completion value is
                // ignored.
                if (progress == 100) {

                    if (progressDialog != null && progressDialog.isShowing()) {

                        progressDialog.dismiss();
                    }
                    // The name stored by the latest startDownload is added, so the grid marks it
                    // as downloaded after setDownloaded.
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
