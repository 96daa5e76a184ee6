/*
 * Shows a tabbed pager of font effects, fetches the font catalogue from the server, and downloads
 * chosen fonts to local storage with a progress dialog. The fetch stores its parsed result in the
 * static AppUtils.selectedCategory and signals it only through a local filldata broadcast with no
 * extras, so the data is reached through that static field. downloadFont passes the source and
 * target paths to DownloadService and receives progress through DownloadReceiver, whose results
 * drive the dialog and a fillexistdata broadcast. No interstitial is counted or shown on this
 * screen; only a banner is loaded in onCreate.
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
import app.fragments.EffectPagerAdapter;

public class SENAFontPackActivity extends AppCompatActivity {

    SwipeRefreshLayout refreshLayout;
    /**
     * A new dialog is built by each downloadFont call; the receiver works on whichever one was
     * created last.
     */
    ProgressDialog progressDialog;
    ViewPager viewPager;
    EffectPagerAdapter adapter;
    AdManager adManager;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * These fields hold the paths of the latest downloadFont call, even if that call found no
     * network and started nothing.
     */
    String outputPath = null;
    String fileName = null;

    /**
     * Posts type=fonts to AppUtils.baseUrl. When offline, it stops the spinner and shows the
     * no-internet panel without sending a request.
     */
    private void loadFonts() {
        if (AppUtils.isNetworkAvailable()) {
            // Hides the panel that an earlier failure may have left visible, since the retry
            // button calls this method again.
            findViewById(R.id.layout_No_InterNet).setVisibility(View.GONE);
            try {
                refreshLayout.setRefreshing(true);
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                params.add("type", "fonts");

                client.post(AppUtils.baseUrl, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        refreshLayout.setRefreshing(false);
                        // A reply that does not parse as a CategoryEntity sets the shared category
                        // to null, which suppresses the broadcast below.
                        try {
                            String resStr = new String(response);
                            Gson g = new Gson();
                            AppUtils.selectedCategory = g.fromJson(resStr, CategoryEntity.class);
                        } catch (Exception e) {
                            AppUtils.selectedCategory = null;
                        }
                        // The broadcast carries no data; the category is passed only through
                        // AppUtils.selectedCategory.
                        if (AppUtils.selectedCategory != null) {
                            Intent intent = new Intent("filldata");
                            LocalBroadcastManager.getInstance(SENAFontPackActivity.this).sendBroadcast(intent);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        // Every failure status is shown with the same no-internet panel and its
                        // retry button.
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
     * The AllNative preference chooses the banner: admob uses loadBanner, adx uses loadAdxBanner,
     * and both flips AllNativeAds on each call. AllNativeAds starts as true, so the first call
     * uses loadBanner. Any other value, including the default blank, hides the layout.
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
     * Builds one EffectPagerAdapter page per entry of names and opens at the first. viewPager must
     * be assigned before onCreate links the tabs to it.
     */
    private void setupViewPager(int count, String[] names) {
        viewPager = findViewById(R.id.pager);
        adapter = new EffectPagerAdapter(getSupportFragmentManager(), count, this, names);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
    }

    // Custom method to do a download
    public void downloadFont(int downloadId, String url, String fileName, String folderName) {
        // Fonts are saved under storagePath plus Fonts/folderName/fileName; folderName Bold and
        // fileName b.ttf give AppUtils.storagePath + "Fonts/Bold/b.ttf".
        this.fileName = fileName;
        outputPath = AppUtils.storagePath + "Fonts/" + folderName + "/" + this.fileName;
        // When offline, nothing is shown and no service is started.
        if (AppUtils.isNetworkAvailable()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Downloading font...");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            progressDialog.setMax(100);
            progressDialog.show();

            Intent intent = new Intent(this, DownloadService.class);
            intent.putExtra("inputurl", url);
            intent.putExtra("outputurl", outputPath);
            // The receiver's Handler belongs to the calling thread, so its results are delivered
            // on that thread's looper.
            intent.putExtra("receiver", new DownloadReceiver(new Handler()));
            // The service runs apart from this call, and all later feedback comes only through
            // DownloadReceiver.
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
                // A progress value of -1 means the download failed; any other value moves the 0 to
                // 100 bar.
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
                // Success requires progress of exactly 100 in the finished result; other values
                // are ignored.
                if (progress == 100) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog.dismiss();
                    Toast.makeText(ApplicationLoader.context, "File download Successfully !", Toast.LENGTH_SHORT).show();
                    // Announces the completed download with a fillexistdata broadcast that has no
                    // extras.
                    Intent intent = new Intent("fillexistdata");
                    LocalBroadcastManager.getInstance(SENAFontPackActivity.this).sendBroadcast(intent);

                }

            }
        }
    }


    @Override
    public void onBackPressed() {
        // Finishes the screen and then clears the shared category filled by loadFonts.
        super.onBackPressed();
        AppUtils.selectedCategory = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_refresh_and_viewpager);
        // prefs, prefsEditor and adManager are set before showBannerAd, which depends on all
        // three.
        prefs = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        adManager = new AdManager(getApplicationContext());
        showBannerAd(findViewById(R.id.main_native_ad));
        refreshLayout = findViewById(R.id.swipeContainer);
        // Pull-to-refresh is turned off; only loadFonts turns the spinner on and off.
        refreshLayout.setEnabled(false);
        final TextView txtTitle = findViewById(R.id.txt_title);
        txtTitle.setText("Font");
        // The fetch is asynchronous, so the pager built below already exists when its result is
        // broadcast.
        loadFonts();
        findViewById(R.id.layout_go_back_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btn_InterNet_on).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button repeats the fetch.
                loadFonts();
            }
        });
        final TabLayout tabLayout = findViewById(R.id.tabLayout);
        if (tabLayout.getChildCount() > 0) {
            tabLayout.removeAllTabs();
        }
        // Each entry of font_names gives one tab and one page; an empty array gives an empty
        // pager.
        final String[] names = getResources().getStringArray(R.array.font_names);
        if (names.length > 0) {
            for (String name : names) {
                tabLayout.addTab(tabLayout.newTab().setText(name));
            }
        }

        setupViewPager(names.length, names);
        // Linking the tabs makes TabLayout rebuild them from the adapter's page titles and follow
        // page swipes.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // A page made current at once is built after its menu-visibility call: fill it again.
                LocalBroadcastManager.getInstance(SENAFontPackActivity.this).sendBroadcast(new Intent("filldata"));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });


    }
}
