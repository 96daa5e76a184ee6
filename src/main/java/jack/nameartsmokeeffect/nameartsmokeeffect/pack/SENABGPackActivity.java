/*
 * Shows a tabbed pager of background themes, fetches the background catalogue from the server, and
 * downloads chosen backgrounds to local storage while showing progress. onCreate reads the shared
 * preferences and builds the ad manager first, because the banner, interstitial and counter
 * methods all read and write through prefs and prefsEditor. The catalogue fetch stores its parsed
 * result in the static AppUtils.selectedCategory and announces it with a local filldata broadcast
 * instead of passing it to the pager. downloadBackground hands the work to DownloadService and
 * gets progress back through DownloadReceiver, which updates the dialog and, on success,
 * broadcasts fillexistdata and counts toward an interstitial.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdSize;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.gson.classes.CategoryEntity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import jack.nameartsmokeeffect.nameartsmokeeffect.R;
import jack.nameartsmokeeffect.nameartsmokeeffect.utility.ApplicationLoader;
import jack.nameartsmokeeffect.nameartsmokeeffect.utility.DownloadService;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ads.AdManager;
import app.ads.AppUtils;
import app.fragments.ThemePagerAdapter;

public class SENABGPackActivity extends AppCompatActivity {

    SwipeRefreshLayout refreshLayout;
    /**
     * A new dialog is created for each download; DownloadReceiver updates and dismisses whichever
     * dialog was created last.
     */
    ProgressDialog progressDialog;
    ViewPager viewPager;
    ThemePagerAdapter adapter;
    AdManager adManager;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * outputPath and fileName hold the values of the latest downloadBackground call, and they are
     * set even when the device is offline and no download starts.
     */
    String outputPath = null;
    String fileName = null;

    /**
     * An ad is loaded and shown when TotalCount is a multiple of ClickCount, and TotalCount is
     * then incremented. With the default ClickCount of 2 and TotalCount starting at 0, calls 1, 3
     * and 5 show an ad and calls 2 and 4 do not.
     */
    private void countAndShowAds() {
        if (prefs.getInt("TotalCount", 0) % prefs.getInt("ClickCount", 2) == 0) {
            loadInterstitial();
            showInterstitial();
        }
        // The count is stored even when no ad is shown, so the cycle keeps its place across calls
        // and across launches.
        prefsEditor.putInt("TotalCount", prefs.getInt("TotalCount", 0) + 1).commit();
        prefsEditor.apply();
    }

    /**
     * Posts type=backgrounds to AppUtils.baseUrl and parses the reply as a CategoryEntity. When
     * offline, it stops the spinner and shows the no-internet panel without sending a request.
     */
    private void loadBackgrounds() {
        if (AppUtils.isNetworkAvailable()) {
            // Hides the panel left visible by an earlier failed attempt, because the retry button
            // calls this method again.
            findViewById(R.id.layout_No_InterNet).setVisibility(View.GONE);
            try {
                refreshLayout.setRefreshing(true);
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                params.add("type", "backgrounds");

                client.post(AppUtils.baseUrl, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        refreshLayout.setRefreshing(false);
                        // A body that does not parse as a CategoryEntity leaves the shared
                        // category null, so no broadcast is sent and the spinner simply stops.
                        try {
                            String resStr = new String(response);
                            Gson g = new Gson();
                            AppUtils.selectedCategory = g.fromJson(resStr, CategoryEntity.class);
                        } catch (Exception e) {
                            AppUtils.selectedCategory = null;
                        }
                        // Only a parsed category is announced. The broadcast carries no extras, so
                        // the data travels only through AppUtils.selectedCategory.
                        if (AppUtils.selectedCategory != null) {
                            Intent intent = new Intent("filldata");
                            LocalBroadcastManager.getInstance(SENABGPackActivity.this).sendBroadcast(intent);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        // Every HTTP failure, whatever its status, shows the same panel and retry
                        // button as having no network.
                        refreshLayout.setRefreshing(false);
                        findViewById(R.id.layout_No_InterNet).setVisibility(View.VISIBLE);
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
     * The AllNative preference picks the banner path: admob uses loadBanner, adx uses
     * loadAdxBanner, and both alternates between them on each call by flipping AllNativeAds.
     * AllNativeAds defaults to true, so the first call uses loadBanner. Any other value, including
     * the missing-key default blank, hides the ad layout.
     */
    private void showBannerAd(RelativeLayout adLayout) {
        if (prefs.getString("AllNative", "blank").equals("admob")) {
            adManager.loadBanner(getApplicationContext(), adLayout, AdSize.BANNER, false);
        } else if (prefs.getString("AllNative", "blank").equals("adx")) {
            adManager.loadAdxBanner(getApplicationContext(), adLayout, AdSize.BANNER, false);
        } else if (prefs.getString("AllNative", "blank").equals("both")) {
            if (prefs.getBoolean("AllNativeAds", true)) {
                adManager.loadBanner(getApplicationContext(), adLayout, AdSize.BANNER, false);
                prefsEditor.putBoolean("AllNativeAds", false);
            } else {
                adManager.loadAdxBanner(getApplicationContext(), adLayout, AdSize.BANNER, false);
                prefsEditor.putBoolean("AllNativeAds", true);
            }
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Prepares the full-screen ad named by HomeFull. With both, it prepares the two paths so
     * showInterstitial can use either one. Any other value prepares nothing.
     */
    private void loadInterstitial() {
        if (prefs.getString("HomeFull", "blank").equals("admob")) {
            adManager.prepareFullScreen(this, this);
        } else if (prefs.getString("HomeFull", "blank").equals("adx")) {
            adManager.prepareAdxFullScreen(this, this);
        } else if (prefs.getString("HomeFull", "blank").equals("both")) {
            adManager.prepareFullScreen(this, this);
            adManager.prepareAdxFullScreen(this, this);
        }

    }

    /**
     * count sets the number of pages and names supplies the titles given to ThemePagerAdapter. The
     * viewPager field is assigned here and must be set before onCreate calls setupWithViewPager.
     */
    private void setupViewPager(int count, String[] names) {
        viewPager = findViewById(R.id.pager);
        adapter = new ThemePagerAdapter(getSupportFragmentManager(), count, this, names);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
    }

    /**
     * Shows the full-screen ad named by HomeFull. With both, it alternates through HomeFullAds,
     * starting with postAFullShow, the same way showBannerAd alternates banners.
     */
    private void showInterstitial() {
        if (prefs.getString("HomeFull", "blank").equals("admob")) {
            adManager.postAFullShow();
        } else if (prefs.getString("HomeFull", "blank").equals("adx")) {
            adManager.postAdxFullShow();
        } else if (prefs.getString("HomeFull", "blank").equals("both")) {
            if (prefs.getBoolean("HomeFullAds", true)) {
                adManager.postAFullShow();
                prefsEditor.putBoolean("HomeFullAds", false);
            } else {
                adManager.postAdxFullShow();
                prefsEditor.putBoolean("HomeFullAds", true);
            }
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }

    // Custom method to do a download
    public void downloadBackground(int downloadId, String url, String fileName, String folderName) {
        // The target path is storagePath plus Backgrounds/folderName/fileName, so folderName
        // Nature and fileName a.jpg give AppUtils.storagePath + "Backgrounds/Nature/a.jpg".
        this.fileName = fileName;
        outputPath = AppUtils.storagePath + "Backgrounds/" + folderName + "/" + this.fileName;
        // When offline, the method ends with no dialog and no message.
        if (AppUtils.isNetworkAvailable()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Downloading background...");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            progressDialog.setMax(100);
            progressDialog.show();

            Intent intent = new Intent(this, DownloadService.class);
            intent.putExtra("inputurl", url);
            intent.putExtra("outputurl", outputPath);
            // The Handler is created on the calling thread, so onReceiveResult runs on that
            // thread's looper and can update the dialog when this is called from the UI thread.
            intent.putExtra("receiver", new DownloadReceiver(new Handler()));
            // startService returns at once. Progress arrives later through the receiver, and the
            // dialog stays until a failure or completion result dismisses it or the user cancels
            // it.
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
                // Under the progress code, a value of -1 signals failure. Any other value is drawn
                // on the 0 to 100 bar.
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
                // Only a finished result with progress exactly 100 counts as success; any other
                // finished result changes nothing.
                if (progress == 100) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog.dismiss();
                    Toast.makeText(ApplicationLoader.context, "File download Successfully !", Toast.LENGTH_SHORT).show();
                    // Sends fillexistdata with no extras, then counts this download toward the
                    // next interstitial.
                    LocalBroadcastManager.getInstance(SENABGPackActivity.this).sendBroadcast(new Intent("fillexistdata"));
                    countAndShowAds();

                }

            }
        }
    }


    @Override
    public void onBackPressed() {
        // When isBackShow is set, leaving the screen also counts toward an interstitial and may
        // show one.
        if (prefs.getBoolean("isBackShow", false)) {
            countAndShowAds();
        }
        super.onBackPressed();
        // Clears the shared category after finishing so that it no longer holds this screen's
        // catalogue.
        AppUtils.selectedCategory = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_refresh_and_viewpager);
        // Preferences and the ad manager must exist before showBannerAd, which reads prefs and
        // uses adManager.
        prefs = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        adManager = new AdManager(getApplicationContext());
        showBannerAd(findViewById(R.id.main_native_ad));
        final TextView txtTitle = findViewById(R.id.txt_title);
        txtTitle.setText("Background");
        refreshLayout = findViewById(R.id.swipeContainer);
        // Pull-to-refresh is disabled, so the spinner only reflects fetches started by
        // loadBackgrounds.
        refreshLayout.setEnabled(false);
        // The fetch starts before the pager exists. Its result arrives later through the filldata
        // broadcast.
        loadBackgrounds();
        findViewById(R.id.layout_go_back_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The retry button in the no-internet panel repeats the fetch.
        findViewById(R.id.btn_InterNet_on).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBackgrounds();
            }
        });
        final TabLayout tabLayout = findViewById(R.id.tabLayout);
        if (tabLayout.getChildCount() > 0) {
            tabLayout.removeAllTabs();
        }
        // Each entry of themes_names gives one tab and one pager page; an empty array gives an
        // empty pager.
        final String[] names = getResources().getStringArray(R.array.themes_names);
        if (names.length > 0) {
            for (String name : names) {
                tabLayout.addTab(tabLayout.newTab().setText(name));
            }
        }

        setupViewPager(names.length, names);
        // setupWithViewPager links tab selection and page selection and rebuilds the tabs from the
        // adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // A page made current at once is built after its menu-visibility call: fill it again.
                LocalBroadcastManager.getInstance(SENABGPackActivity.this).sendBroadcast(new Intent("filldata"));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }
}
