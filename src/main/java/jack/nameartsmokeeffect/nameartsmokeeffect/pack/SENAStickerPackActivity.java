/*
 * Shows a three-column grid of sticker packs loaded by a POST with type "stickers" to
 * AppUtils.baseUrl, marks packs already present under AppUtils.storagePath + "Stickers", and
 * downloads and unpacks a pack on request. onCreate must run first, because it sets prefs,
 * prefsEditor, swipeRefresh and stickerAdapter, which the fetch, ad and download code all read.
 * The public downloadSticker hands a URL to DownloadService, and StickerDownloadReceiver follows
 * its progress. On completion the receiver records the pack as installed, calls extractZip and
 * counts an ad event. ZipExtractTask unpacks on a background thread and deletes the archive if it
 * succeeds.
 */
package jack.nameartsmokeeffect.nameartsmokeeffect.pack;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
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

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import pack.thumbs.StickerPackAdapter;

import app.ads.AdManager;
import app.ads.AppUtils;
import app.ads.Unzipper;

public class SENAStickerPackActivity extends AppCompatActivity {

    SwipeRefreshLayout swipeRefresh;
    ProgressDialog progressDialog;
    StickerPackAdapter stickerAdapter;

    /**
     * Holds the entry names found in the local Stickers folder plus packs downloaded in this
     * session, and is handed to stickerAdapter.setDownloaded whenever it changes.
     */
    ArrayList<String> installedPacks = new ArrayList<>();

    /**
     * downloadSticker sets these three fields, and the receiver and ZipExtractTask read them
     * later, so they describe only the latest download. A second download started before the first
     * one finishes replaces them.
     */
    String zipName = null;
    String zipPath = null;
    String extractDir = "";

    // ADS
    AdManager adManager;
    /**
     * One preferences file holds both the ad settings (AllBanner, HomeFull, ClickCount,
     * isBackShow) and the counters this activity writes back through prefsEditor.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Shows an interstitial when TotalCount is a multiple of ClickCount (default 2), then stores
     * TotalCount + 1. For example, with ClickCount 3, counts 0, 3 and 6 trigger it and 1, 2, 4 and
     * 5 do not. A stored ClickCount of 0 makes the modulo throw ArithmeticException.
     */
    private void updateAdCounter() {
        int mCount = prefs.getInt("TotalCount", 0);
        if (mCount % prefs.getInt("ClickCount", 2) == 0) {
            // Both calls read the same HomeFull value, so the ad that is prepared and the ad that
            // is posted come from the same provider choice.
            loadHomeFullAd();
            showHomeFullAd();
        }
        prefsEditor.putInt("TotalCount", mCount + 1);
        prefsEditor.commit();
        prefsEditor.apply();
    }

    /**
     * When offline, sends no request and shows noInternet. On success the body is parsed into a
     * CategoryEntity held in the static AppUtils.selectedCategory, and only the first result's
     * data list reaches the adapter. A parse failure nulls that field and leaves the grid as it
     * was. An HTTP failure keeps the old value and shows noInternet.
     */
    private void fetchStickers() {
        if (AppUtils.isNetworkAvailable()) {
            findViewById(R.id.noInternet).setVisibility(View.GONE);
            try {
                swipeRefresh.setRefreshing(true);
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                params.add("type", "stickers");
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

                        // Guards against a null parse result, a null or empty result list, and an
                        // adapter not yet built; in any of these cases the grid keeps its items.
                        if (AppUtils.selectedCategory != null && AppUtils.selectedCategory.getResult() != null && !AppUtils.selectedCategory.getResult().isEmpty() && stickerAdapter != null)
                            stickerAdapter.setItems(AppUtils.selectedCategory.getResult().get(0).getDataResult());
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
     * The adapter gets an image base URL made of baseUrl + the "packname" preference +
     * "/Stickers/". With baseUrl B and packname P this gives B + P + "/Stickers/", and an empty
     * packname gives B + "/Stickers/".
     */
    private void setupRecyclerView() {
        RecyclerView stickerRV = findViewById(R.id.recyclerView);
        stickerRV.setLayoutManager(new GridLayoutManager(this, 3));

        SharedPreferences sharedpreferences = getSharedPreferences(getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
        String packName = sharedpreferences.getString("packname", "");
        String baseURL = AppUtils.baseUrl + packName + "/" + "Stickers" + "/";

        stickerAdapter = new StickerPackAdapter(this, baseURL);
        stickerRV.setAdapter(stickerAdapter);
    }

    /**
     * AllBanner picks the provider: "admob", "adx", or "both". With "both", providers alternate on
     * each call by flipping AllBannerAds, and the first call uses admob because the flag defaults
     * to true. Any other value, including the default "blank", hides the ad layout.
     */
    private void loadBannerAd(RelativeLayout adLayout) {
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
     * With "both", both interstitials are prepared so that either one can be posted by
     * showHomeFullAd; other values prepare nothing.
     */
    private void loadHomeFullAd() {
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
     * With "both", providers alternate by flipping HomeFullAds, starting with admob. Values other
     * than the three named ones post nothing.
     */
    private void showHomeFullAd() {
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


    @Override
    public void onBackPressed() {
        // isBackShow defaults to false, so back presses count toward interstitials only when that
        // setting is stored as true.
        if (prefs.getBoolean("isBackShow", false)) {
            updateAdCounter();
        }
        super.onBackPressed();
        // Resets the static category that fetchStickers filled, after the activity has begun
        // finishing.
        AppUtils.selectedCategory = null;
    }

    /**
     * Order matters here. prefs and prefsEditor are needed by loadBannerAd, and swipeRefresh must
     * be assigned before fetchStickers calls setRefreshing. The adapter must exist before the
     * folder scan passes it installedPacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.senaactivity_sticker_pack);
        //ADS
        prefs = getSharedPreferences(getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        adManager = new AdManager(getApplicationContext());
        RelativeLayout adLayout = findViewById(R.id.adLay);
        loadBannerAd(adLayout);
        //ADS

        setupRecyclerView();

        swipeRefresh = findViewById(R.id.swiperefresh);
        // Pull-to-refresh is off; only fetchStickers drives the spinner, and refreshBtn repeats
        // the fetch.
        swipeRefresh.setEnabled(false);

        ((TextView) findViewById(R.id.titleTV)).setText("Stickers");
        fetchStickers();

        findViewById(R.id.backImgView).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.refreshBtn).setOnClickListener(v -> fetchStickers());

        // Every name in the folder counts as installed, whether it is an unpacked folder or a
        // leftover zip. If the folder is missing it is created and the list stays empty.
        installedPacks.clear();
        File folder = new File(AppUtils.storagePath + "Stickers");
        if (folder.exists()) {
            String[] fileArray = folder.list();
            if (fileArray != null) {
                installedPacks = new ArrayList<>(Arrays.asList(fileArray));
            }
            if (stickerAdapter != null) {
                stickerAdapter.setDownloaded(installedPacks);
            }
        } else {
            folder.mkdirs();
        }
    }

    /**
     * The zip is saved as storagePath + "Stickers/" + packName and unpacked into storagePath +
     * "Stickers/". Every ".png" in the URL becomes ".zip", so "x/a.png" is fetched as "x/a.zip".
     * When offline, nothing happens, with no dialog or message.
     */
    public void downloadSticker(int adapterPos, String url, String packName) {
        zipName = packName;
        zipPath = AppUtils.storagePath + "Stickers" + "/" + zipName;
        extractDir = AppUtils.storagePath + "Stickers" + "/";
        if (AppUtils.isNetworkAvailable()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Downloading Sticker...");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            progressDialog.setMax(100);
            progressDialog.show();

            Intent intent = new Intent(this, DownloadService.class);
            url = url.replace(".png", ".zip");
            intent.putExtra("inputurl", url);
            intent.putExtra("outputurl", zipPath);
            // The Handler takes the looper of the thread calling downloadSticker, and receiver
            // callbacks are posted there.
            intent.putExtra("receiver", new StickerDownloadReceiver(new Handler()));
            startService(intent);
        }
    }

    /**
     * The spinner cannot be cancelled and stays up until onPostExecute dismisses it. The task
     * reads zipPath and extractDir from the fields rather than from the execute arguments.
     */
    public void extractZip() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait...Extracting zip file ... ");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
        new ZipExtractTask().execute(zipPath, extractDir);
    }

    /**
     * Receives download progress and completion from DownloadService.
     */
    private class StickerDownloadReceiver extends ResultReceiver {

        public StickerDownloadReceiver(Handler handler) {
            super(handler);
        }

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
                // Only a progress of exactly 100 counts as completion; any other value under 8345
                // is ignored.
                int progress = resultData.getInt("progress");
                if (progress == 100) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Strips the suffix from the stored name: "cats.zip" is recorded as "cats",
                    // while a name without ".zip" is added unchanged.
                    installedPacks.add(zipName.replace(".zip", ""));
                    progressDialog.dismiss();
                    Toast.makeText(ApplicationLoader.context, "File download Successfully !", Toast.LENGTH_SHORT).show();
                    if (stickerAdapter != null) {
                        stickerAdapter.setDownloaded(installedPacks);
                    }
                    extractZip();
                    updateAdCounter();
                }
            }
        }
    }

    /**
     * zip extracting class
     */
    private class ZipExtractTask extends AsyncTask {
        @Override
        protected Boolean doInBackground(Object[] objects) {
            boolean success = true;
            try {
                String fileZip = zipPath;
                String destDir = extractDir;
                File zipFile = new File(fileZip);

                ZipFile zip = new ZipFile(zipFile);
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    extractEntry(zip, entry, destDir);
                }
                zip.close();

                // zip unziper method
                new Unzipper(zipPath, extractDir).unzip();
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Object obj) {
            // Only on success is the archive deleted; after a failure the zip remains in the
            // Stickers folder.
            Boolean success = (Boolean) obj;
            progressDialog.dismiss();
            if (success) {
                try {
                    File fileZip = new File(zipPath);
                    if (fileZip.exists()) fileZip.delete();
                } catch (Exception e) {
                }
            }
        }

        /**
         * A directory entry only creates its directory. A file entry creates any missing parents,
         * then copies in 8192-byte chunks, overwriting an existing file of the same name.
         */
        private void extractEntry(ZipFile zip, ZipEntry entry, String destDir) throws IOException {
            if (entry.isDirectory()) {
                createDir(resolveEntry(destDir, entry.getName()));
                return;
            }

            File outputFile = resolveEntry(destDir, entry.getName());
            if (!outputFile.getParentFile().exists()) {
                createDir(outputFile.getParentFile());
            }

            BufferedInputStream inputStream = new BufferedInputStream(zip.getInputStream(entry));
            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
            byte[] buffer = new byte[8192];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }

            outputStream.flush();
            outputStream.close();
            inputStream.close();
        }

        /**
         * Canonicalizes both paths, resolving ".." and symbolic links, and rejects a target that
         * is neither the base nor under base plus separator. With base /s/Stickers, the entry
         * "../x" resolves to /s/x and throws. The added separator stops /s/StickersX/y from
         * passing a plain prefix check.
         */
        private File resolveEntry(String destDir, String entryName) throws IOException {
            File base = new File(destDir).getCanonicalFile();
            File target = new File(base, entryName).getCanonicalFile();
            String basePath = base.getPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (!target.getPath().equals(basePath) && !target.getPath().startsWith(prefix)) {
                throw new IOException("Zip entry is outside of the target dir: " + entryName);
            }
            return target;
        }

        /**
         * Existing directories are left alone; mkdirs also creates missing parent directories.
         */
        private void createDir(File dir) {
            if (dir.exists()) {
                return;
            }

            dir.mkdirs();
        }
    }

}
