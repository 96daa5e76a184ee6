/*
 * Shows watercolor packs as tabbed pages, with one page per title in R.array.tabtitle served by
 * ToolPagerAdapter in a ViewPager. A POST with type "watercolor" stores the parsed CategoryEntity
 * in the static AppUtils.selectedCategory. It then sends a local "filldata" broadcast that carries
 * no data, so that static is the only carrier of the result. The public downloadWatercolor starts
 * DownloadService, and WaterDownloadReceiver shows progress and broadcasts "fillexistdata" when
 * the file is complete. onCreate must run first to set prefs, swipeRefresh and viewPager.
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

import app.fragments.ToolPagerAdapter;

import app.ads.AdManager;
import app.ads.AppUtils;

public class SENAWaterPackActivity extends AppCompatActivity {

    SwipeRefreshLayout swipeRefresh;
    ProgressDialog progressDialog;

    ToolPagerAdapter pagerAdapter;
    ViewPager viewPager;

    /**
     * Both fields come from the latest downloadWatercolor call.
     */
    String packName = null;
    String watercolorPath = null;

    // ADS
    AdManager adManager;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * When offline, sends no request and shows noInternet. The broadcast goes out only when
     * parsing produced a non-null category. A parse failure nulls the shared field and sends
     * nothing, and an HTTP failure leaves it unchanged.
     */
    private void fetchWatercolors() {
        if (AppUtils.isNetworkAvailable()) {
            findViewById(R.id.noInternet).setVisibility(View.GONE);
            try {
                swipeRefresh.setRefreshing(true);
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                params.add("type", "watercolor");
                client.post(AppUtils.baseUrl, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        swipeRefresh.setRefreshing(false);
                        try {
                            String response = new String(responseBody);
                            AppUtils.selectedCategory = new Gson().fromJson(response, CategoryEntity.class);
                        } catch (Exception e) {
                            AppUtils.selectedCategory = null;
                        }
                        if (AppUtils.selectedCategory != null) {
                            LocalBroadcastManager.getInstance(SENAWaterPackActivity.this).sendBroadcast(new Intent("filldata"));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        swipeRefresh.setRefreshing(false);
                        findViewById(R.id.noInternet).setVisibility(View.VISIBLE);
                    }
                });
            } catch (Exception e) {
            }
        } else {
            swipeRefresh.setRefreshing(false);
            findViewById(R.id.noInternet).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Provider choice is keyed on the "AllNative" and "AllNativeAds" preferences, yet a banner is
     * loaded in every case. "both" alternates providers per call, starting with admob; any other
     * value hides the layout.
     */
    private void loadBannerAd(RelativeLayout adLayout) {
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
     * The adapter is told the page count and titles, and page 0 is shown first.
     */
    private void setupViewPager(int tabCount, String[] tabs) {
        viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new ToolPagerAdapter(getSupportFragmentManager(), tabCount, this, tabs);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    /**
     * The file is written to storagePath + "WaterColor/" + folderName + "/" + packName, and the
     * URL is used unchanged. With isDownload false the dialog stays hidden, but the download still
     * runs and the success toast and broadcast still happen. When offline, nothing happens.
     */
    public void downloadWatercolor(int adapterPos, String url, String packName, String folderName, boolean isDownload) {
        this.packName = packName;
        watercolorPath = AppUtils.storagePath + "WaterColor" + "/" + folderName + "/" + this.packName;
        if (AppUtils.isNetworkAvailable()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Downloading watercolor...");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            progressDialog.setMax(100);
            if (isDownload) {
                progressDialog.show();
            }
            Intent intent = new Intent(this, DownloadService.class);
            intent.putExtra("inputurl", url);
            intent.putExtra("outputurl", watercolorPath);
            intent.putExtra("receiver", new WaterDownloadReceiver(new Handler()));
            startService(intent);
        }
    }

    /**
     * Clears the shared category; unlike the sticker screen, back presses here add nothing to an
     * ad counter.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppUtils.selectedCategory = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.senaactivity_watercolor_pack);
        //ADS
        prefs = getSharedPreferences(getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        adManager = new AdManager(getApplicationContext());
        RelativeLayout adLayout = findViewById(R.id.adLay);
        loadBannerAd(adLayout);
        //ADS

        swipeRefresh = findViewById(R.id.swiperefresh);
        swipeRefresh.setEnabled(false);

        ((TextView) findViewById(R.id.titleTV)).setText("Watercolor");
        fetchWatercolors();

        findViewById(R.id.backImgView).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.refreshBtn).setOnClickListener(v -> fetchWatercolors());

        final TabLayout tabLayout = findViewById(R.id.tabLayout);

        // Removes any existing tabs before the titles are added, so each title appears once.
        if (tabLayout.getChildCount() > 0)
            tabLayout.removeAllTabs();
        String[] title;
        title = getResources().getStringArray(R.array.tabtitle);
        if (title.length > 0) {
            for (String aTitle : title) {
                tabLayout.addTab(tabLayout.newTab().setText(aTitle));
            }
        }
        // setupWithViewPager rebuilds the tab list from pagerAdapter's page titles, so the
        // adapter's titles are the ones finally shown.
        setupViewPager(title.length, title);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The rebroadcast reuses whatever AppUtils.selectedCategory already holds and
                // makes no new request.
                viewPager.setCurrentItem(tab.getPosition());
                // A page made current at once is built after its menu-visibility call: fill it again.
                LocalBroadcastManager.getInstance(SENAWaterPackActivity.this).sendBroadcast(new Intent("filldata"));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Receives download progress and completion from DownloadService.
     */
    private class WaterDownloadReceiver extends ResultReceiver {

        public WaterDownloadReceiver(Handler handler) {
            super(handler);
        }

        /**
         * For 8344, a progress of -1 dismisses any showing dialog and toasts a failure, and other
         * values move the bar. For 8345, only a progress of exactly 100 counts. On that,
         * "fillexistdata" is broadcast with no extras, and no list of installed packs is kept in
         * this activity.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // 8344: progress update, 8345: download finished
            if (resultCode == 8344) {
                int progress = resultData.getInt("progress");
                if (progress == -1) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(ApplicationLoader.context, "File download failed !", Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog.setProgress(progress);
                }
            } else if (resultCode == 8345) {
                int progress = resultData.getInt("progress");
                if (progress == 100) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog.dismiss();
                    Toast.makeText(ApplicationLoader.context, "File download Successfully !", Toast.LENGTH_SHORT).show();
                    LocalBroadcastManager.getInstance(SENAWaterPackActivity.this).sendBroadcast(new Intent("fillexistdata"));
                }
            }
        }
    }

}
