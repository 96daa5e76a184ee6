/*
 * Shows a splash screen that first makes sure the storage or media-image permission is held, then
 * downloads an '@'-separated ad configuration, stores every field in shared preferences and starts
 * ad loading before opening SENAMainActivity. onCreate either calls fetchAdConfig directly or
 * after the permission dialog grants access, and denial just finishes. Being offline, an HTTP
 * failure, a parse exception or success each end in proceedToMain, on success possibly after an
 * app-open ad's completion callback. proceedToMain posts openMain 3000 ms later, which starts the
 * main screen, shows the splash ad chosen by the stored "isSplash" value and finishes. onStart and
 * onDestroy set the static AdState.loadOnResumeAppOpen flag around this screen's lifetime.
 */
package jack.nameartsmokeeffect.nameartsmokeeffect;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import cz.msebera.android.httpclient.Header;

import app.ads.AdManager;
import app.ads.NetworkChecker;

import jack.nameartsmokeeffect.nameartsmokeeffect.utility.ApplicationLoader;

import java.util.ArrayList;

import appopen.AdState;

public class SENASplashActivity extends AppCompatActivity {

    /**
     * Preferences file named by R.string.PREF; all ad settings parsed in fetchAdConfig and the
     * splash alternation flag are kept here.
     */
    SharedPreferences prefs;
    /**
     * One editor is created in onCreate and reused by every write in this class, so edits made
     * anywhere stay pending in it until the next commit.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Created with the activity on the main thread, so openMain runs on the UI thread;
     * onBackPressed uses the same handler to cancel the pending runnable.
     */
    Handler handler = new Handler();
    AdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_splash);
        prefs = getSharedPreferences(getString(R.string.PREF), MODE_PRIVATE);
        prefsEditor = prefs.edit();

        adManager = new AdManager(getApplicationContext());

        // The counter is only reset here, never incremented: 1001 becomes 0, while exactly 1000 is
        // kept.
        if(prefs.getInt("TotalCount", 0) > 1000){
            prefsEditor.putInt("TotalCount", 0);
            prefsEditor.commit();
            prefsEditor.apply();
        }

        // The flag passed on is true only when permission was already held at launch; after the
        // permission dialog it is false, so no app-open ad follows a prompt.
        if (hasStoragePermission()) {
            fetchAdConfig(true);
        } else {
            // On API 33 and above only READ_MEDIA_IMAGES is requested, below that both legacy
            // storage permissions, the same sets hasStoragePermission checks; rationale and
            // options are passed as null.
            Permissions.check(SENASplashActivity.this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{Manifest.permission.READ_MEDIA_IMAGES} : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, null, null, new PermissionHandler() {

                @Override
                public void onDenied(Context context, ArrayList<String> willNotAskAgain) {
                    super.onDenied(context, willNotAskAgain);
                    // Denial closes the splash without ever reaching proceedToMain, so the main
                    // screen is not opened.
                    finish();
                }

                @Override
                public void onGranted() {
                    fetchAdConfig(false);
                }
            });
        }
    }

    /**
     * adVisible only gates the app-open ad at the end of a successful fetch; every other step runs
     * the same either way.
     */
    private void fetchAdConfig(boolean adVisible){
        // When the device is offline no request is made and the else branch moves straight to the
        // main screen with whatever settings were stored before.
        if (NetworkChecker.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {
            AsyncHttpClient client = new AsyncHttpClient();

            RequestParams params = new RequestParams();
            // The package name is sent as "PName" so the endpoint can answer with the
            // configuration for this app.
            params.put("PName", "" + getPackageName());

            // Host and path prefix come from the addsip resource; the scheme is prepended in the
            // post call.
            String intraUrl = getResources().getString(R.string.addsip) + "allcommonapp.php";
            client.post("http://" + intraUrl, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    // Any exception here, such as a response with fewer than 45 fields or a
                    // non-numeric click count, jumps to the catch and still moves on; edits
                    // already put are not committed at that point.
                    try {

                        // The response is an '@'-separated list of ad settings in a fixed order.
                        String[] cds = (new String(responseBody)).split("@", -1);

                        // The split limit of -1 keeps trailing empty fields, so "admob@@" gives
                        // three entries and blank fields reach their defaults instead of missing
                        // indexes. A blank first field stores "none", which matches no branch in
                        // loadSplashAds or showSplashAds, so no splash ad is used.
                        if (!cds[0].trim().equals("")) {
                            prefsEditor.putString("isSplash", cds[0].trim());
                        } else {
                            prefsEditor.putString("isSplash", "none");
                        }

                        // Indexes 1 to 4 are ad unit ids; a blank field falls back to the matching
                        // admob_* resource id.
                        if (!cds[1].trim().equals("")) {
                            prefsEditor.putString("ABanner", cds[1].trim());
                        } else {
                            prefsEditor.putString("ABanner", getResources().getString(R.string.admob_banner_id));
                        }

                        if (!cds[2].trim().equals("")) {
                            prefsEditor.putString("AFull", cds[2].trim());
                        } else {
                            prefsEditor.putString("AFull", getResources().getString(R.string.admob_full_id));
                        }

                        if (!cds[3].trim().equals("")) {
                            prefsEditor.putString("ANative", cds[3].trim());
                        } else {
                            prefsEditor.putString("ANative", getResources().getString(R.string.admob_native_id));
                        }

                        if (!cds[4].trim().equals("")) {
                            prefsEditor.putString("AReward", cds[4].trim());
                        } else {
                            prefsEditor.putString("AReward", getResources().getString(R.string.admob_reward_id));
                        }

                        // Boolean.parseBoolean is true only for "true" in any letter case, so
                        // values like "1" or "yes" store false, the same as a blank field.
                        if (!cds[5].trim().equals("")) {
                            prefsEditor.putBoolean("isABanner", Boolean.parseBoolean(cds[5].trim()));
                        } else {
                            prefsEditor.putBoolean("isABanner", false);
                        }

                        if (!cds[6].trim().equals("")) {
                            prefsEditor.putBoolean("isAFull", Boolean.parseBoolean(cds[6].trim()));
                        } else {
                            prefsEditor.putBoolean("isAFull", false);
                        }

                        if (!cds[7].trim().equals("")) {
                            prefsEditor.putBoolean("isAnative", Boolean.parseBoolean(cds[7].trim()));
                        } else {
                            prefsEditor.putBoolean("isAnative", false);
                        }

                        if (!cds[8].trim().equals("")) {
                            prefsEditor.putBoolean("isAreward", Boolean.parseBoolean(cds[8].trim()));
                        } else {
                            prefsEditor.putBoolean("isAreward", false);
                        }

                        // Indexes 9 to 16 repeat the id-then-switch pattern for the fb_* resource
                        // ids, with blank switches stored as false.
                        if (!cds[9].trim().equals("")) {
                            prefsEditor.putString("FBanner", cds[9].trim());
                        } else {
                            prefsEditor.putString("FBanner", getResources().getString(R.string.fb_banner_id));
                        }

                        if (!cds[10].trim().equals("")) {
                            prefsEditor.putString("FFull", cds[10].trim());
                        } else {
                            prefsEditor.putString("FFull", getResources().getString(R.string.fb_full_id));
                        }

                        if (!cds[11].trim().equals("")) {
                            prefsEditor.putString("FNative", cds[11].trim());
                        } else {
                            prefsEditor.putString("FNative", getResources().getString(R.string.fb_native_id));
                        }

                        if (!cds[12].trim().equals("")) {
                            prefsEditor.putString("FNativeBanner", cds[12].trim());
                        } else {
                            prefsEditor.putString("FNativeBanner", getResources().getString(R.string.fb_native_banner_id));
                        }

                        if (!cds[13].trim().equals("")) {
                            prefsEditor.putBoolean("isFBanner", Boolean.parseBoolean(cds[13].trim()));
                        } else {
                            prefsEditor.putBoolean("isFBanner", false);
                        }

                        if (!cds[14].trim().equals("")) {
                            prefsEditor.putBoolean("isFFull", Boolean.parseBoolean(cds[14].trim()));
                        } else {
                            prefsEditor.putBoolean("isFFull", false);
                        }

                        if (!cds[15].trim().equals("")) {
                            prefsEditor.putBoolean("isFNative", Boolean.parseBoolean(cds[15].trim()));
                        } else {
                            prefsEditor.putBoolean("isFNative", false);
                        }

                        if (!cds[16].trim().equals("")) {
                            prefsEditor.putBoolean("isFNativeBanner", Boolean.parseBoolean(cds[16].trim()));
                        } else {
                            prefsEditor.putBoolean("isFNativeBanner", false);
                        }

                        // Indexes 17 to 22 hold the adx ids and their switches in the same layout.
                        if (!cds[17].trim().equals("")) {
                            prefsEditor.putString("AdxBanner", cds[17].trim());
                        } else {
                            prefsEditor.putString("AdxBanner", getResources().getString(R.string.adx_banner_id));
                        }

                        if (!cds[18].trim().equals("")) {
                            prefsEditor.putString("AdxFull", cds[18].trim());
                        } else {
                            prefsEditor.putString("AdxFull", getResources().getString(R.string.adx_full_id));
                        }

                        if (!cds[19].trim().equals("")) {
                            prefsEditor.putString("AdxNative", cds[19].trim());
                        } else {
                            prefsEditor.putString("AdxNative", getResources().getString(R.string.adx_native_id));
                        }

                        if (!cds[20].trim().equals("")) {
                            prefsEditor.putBoolean("isAdxBanner", Boolean.parseBoolean(cds[20].trim()));
                        } else {
                            prefsEditor.putBoolean("isAdxBanner", false);
                        }

                        if (!cds[21].trim().equals("")) {
                            prefsEditor.putBoolean("isAdxFull", Boolean.parseBoolean(cds[21].trim()));
                        } else {
                            prefsEditor.putBoolean("isAdxFull", false);
                        }

                        if (!cds[22].trim().equals("")) {
                            prefsEditor.putBoolean("isAdxNative", Boolean.parseBoolean(cds[22].trim()));
                        } else {
                            prefsEditor.putBoolean("isAdxNative", false);
                        }

                        if (!cds[23].trim().equals("")) {
                            prefsEditor.putString("AdOpen", cds[23].trim());
                        } else {
                            prefsEditor.putString("AdOpen", getResources().getString(R.string.admob_open_id));
                        }

                        if (!cds[24].trim().equals("")) {
                            prefsEditor.putBoolean("isAdOpen", Boolean.parseBoolean(cds[24].trim()));
                        } else {
                            prefsEditor.putBoolean("isAdOpen", false);
                        }

                        // Indexes 25 to 38 are placement settings; a blank placement is stored as
                        // the literal "none", and index 31 is a switch instead.
                        if (!cds[25].trim().equals("")) {
                            prefsEditor.putString("AllBanner", cds[25].trim());
                        } else {
                            prefsEditor.putString("AllBanner", "none");
                        }

                        if (!cds[26].trim().equals("")) {
                            prefsEditor.putString("AllFull", cds[26].trim());
                        } else {
                            prefsEditor.putString("AllFull", "none");
                        }

                        if (!cds[27].trim().equals("")) {
                            prefsEditor.putString("AllNative", cds[27].trim());
                        } else {
                            prefsEditor.putString("AllNative", "none");
                        }

                        if (!cds[28].trim().equals("")) {
                            prefsEditor.putString("HomeNative", cds[28].trim());
                        } else {
                            prefsEditor.putString("HomeNative", "none");
                        }

                        if (!cds[29].trim().equals("")) {
                            prefsEditor.putString("HomeFull", cds[29].trim());
                        } else {
                            prefsEditor.putString("HomeFull", "none");
                        }

                        if (!cds[30].trim().equals("")) {
                            prefsEditor.putString("BackNative", cds[30].trim());
                        } else {
                            prefsEditor.putString("BackNative", "none");
                        }

                        if (!cds[31].trim().equals("")) {
                            prefsEditor.putBoolean("isBackShow", Boolean.parseBoolean(cds[31].trim()));
                        } else {
                            prefsEditor.putBoolean("isBackShow", false);
                        }

                        if (!cds[32].trim().equals("")) {
                            prefsEditor.putString("SettingNative", cds[32].trim());
                        } else {
                            prefsEditor.putString("SettingNative", "none");
                        }

                        if (!cds[33].trim().equals("")) {
                            prefsEditor.putString("SettingFull", cds[33].trim());
                        } else {
                            prefsEditor.putString("SettingFull", "none");
                        }

                        if (!cds[34].trim().equals("")) {
                            prefsEditor.putString("IntroFull", cds[34].trim());
                        } else {
                            prefsEditor.putString("IntroFull", "none");
                        }

                        if (!cds[35].trim().equals("")) {
                            prefsEditor.putString("IntroNative", cds[35].trim());
                        } else {
                            prefsEditor.putString("IntroNative", "none");
                        }

                        if (!cds[36].trim().equals("")) {
                            prefsEditor.putBoolean("isFailLoad", Boolean.parseBoolean(cds[36].trim()));
                        } else {
                            prefsEditor.putBoolean("isFailLoad", false);
                        }

                        if (!cds[37].trim().equals("")) {
                            prefsEditor.putString("SaveFull", cds[37].trim());
                        } else {
                            prefsEditor.putString("SaveFull", "none");
                        }

                        if (!cds[38].trim().equals("")) {
                            prefsEditor.putString("SaveNative", cds[38].trim());
                        } else {
                            prefsEditor.putString("SaveNative", "none");
                        }

                        // A blank reward setting becomes "nowatch", not "none", unlike the
                        // placement fields above.
                        if (!cds[39].trim().equals("")) {
                            prefsEditor.putString("Reward", cds[39].trim());
                        } else {
                            prefsEditor.putString("Reward", "nowatch");
                        }

                        // Indexes 40 and 44 have no else branch, so a blank field keeps the value
                        // stored by an earlier run; onDestroy and the open-ad check read them with
                        // default false.
                        if (!cds[40].trim().equals("")) {
                            prefsEditor.putBoolean("isLoadOnResumeAppOpen", Boolean.parseBoolean(cds[40].trim()));
                        }

                        if (!cds[41].trim().equals("")) {
                            prefsEditor.putBoolean("isClickShow", Boolean.parseBoolean(cds[41].trim()));
                        } else {
                            prefsEditor.putBoolean("isClickShow", false);
                        }

                        if (!cds[42].trim().equals("")) {
                            prefsEditor.putString("AppId", cds[42].trim());
                        } else {
                            prefsEditor.putString("AppId", getResources().getString(R.string.admob_app_id));
                        }

                        // Integer.parseInt throws for non-numeric text, which lands in the catch;
                        // a blank field defaults to 2.
                        if (!cds[43].trim().equals("")) {
                            prefsEditor.putInt("ClickCount", Integer.parseInt(cds[43].trim()));
                        } else {
                            prefsEditor.putInt("ClickCount", 2);
                        }

                        if (!cds[44].trim().equals("")) {
                            prefsEditor.putBoolean("isShowAppOpenInSplash", Boolean.parseBoolean(cds[44].trim()));
                        }

                        // commit writes synchronously, so the prefs reads right below already see
                        // the values just parsed.
                        prefsEditor.commit();
                        prefsEditor.apply();

                        // Passes the id just stored, either from field 42 or the admob_app_id
                        // resource.
                        updateAppId(prefs.getString("AppId", getResources().getString(R.string.admob_app_id)));

                        // Both loaders start here so their ads can be fetched during the 3000 ms
                        // delay before the main screen opens.
                        adManager.loadAdmobAds(getApplicationContext());
                        adManager.loadAdxAds(getApplicationContext());

                        // Splash ads are only loaded now; showing them waits for openMain, after
                        // the delay.
                        loadSplashAds();

                        // The open ad needs all three: still online, the config switch from index
                        // 44 (or an earlier stored true), and permission held at launch. Otherwise
                        // the main screen follows directly.
                        if (NetworkChecker.getInstance(getApplicationContext()).isOnline(getApplicationContext()) && prefs.getBoolean("isShowAppOpenInSplash", false) && adVisible) {
                            // proceedToMain runs only from the callback here, so the delay begins
                            // once the open ad reports completion.
                            ApplicationLoader.instance.showOpenAd(SENASplashActivity.this, new ApplicationLoader.OpenAdCallback() {
                                @Override
                                public void onComplete() {
                                    proceedToMain();
                                }
                            });
                        } else {
                            proceedToMain();
                        }

                    } catch (Exception ignored) {
                        // A malformed response still leads to the main screen instead of leaving
                        // the splash stuck.
                        proceedToMain();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                    // On an HTTP or network failure nothing is written, so settings from a
                    // previous successful fetch stay in effect.
                    proceedToMain();
                }
            });
        } else {
            proceedToMain();
        }

    }

    // Overwrites the AdMob application id in the in-memory copy of the manifest meta-data.
    private void updateAppId(String appId) {
        try {
            // Reads this package's ApplicationInfo with meta-data; a null metaData bundle throws
            // inside the try and is silently ignored.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;

            String storedAppId = bundle.getString("com.google.android.gms.ads.APPLICATION_ID");

            // The put goes into the returned ApplicationInfo's meta-data bundle; the read-back
            // after it is only logged.
            appInfo.metaData.putString("com.google.android.gms.ads.APPLICATION_ID", appId);
            storedAppId = bundle.getString("com.google.android.gms.ads.APPLICATION_ID");
            Log.d("AppId", "ReNamed Found: " + storedAppId);

        } catch (Exception ignored) {
        }
    }

    /**
     * The "blank" default for a missing key matches none of the branches, so nothing loads; "both"
     * loads the splash ad of each network.
     */
    private void loadSplashAds() {
        if (prefs.getString("isSplash", "blank").equals("admob")) {
            adManager.loadAdmobSplash(this, this);
        } else if (prefs.getString("isSplash", "blank").equals("adx")) {
            adManager.loadAdxSplash(this, this);
        } else if (prefs.getString("isSplash", "blank").equals("both")) {
            adManager.loadAdmobSplash(this, this);
            adManager.loadAdxSplash(this, this);
        }
    }

    /**
     * For "both" the networks alternate on each launch through "isSplashAds": with the key missing
     * the default true shows admob and stores false, the next launch shows adx and stores true,
     * and so on.
     */
    private void showSplashAds() {
        if (prefs.getString("isSplash", "blank").equals("admob")) {
            adManager.showAdmobSplash();
        } else if (prefs.getString("isSplash", "blank").equals("adx")) {
            adManager.showAdxSplash();
        } else if (prefs.getString("isSplash", "blank").equals("both")) {
            if (prefs.getBoolean("isSplashAds", true)) {
                adManager.showAdmobSplash();
                prefsEditor.putBoolean("isSplashAds", false);
            } else {
                adManager.showAdxSplash();
                prefsEditor.putBoolean("isSplashAds", true);
            }
            // This commit also writes any other edits still pending in the shared editor.
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }

    /**
     * Skipped once the activity is finishing, for example after a back press or denial. Each call
     * posts another openMain, always 3000 ms out.
     */
    public void proceedToMain() {
        if (!isFinishing()) {
            handler.postDelayed(openMain, 3000);
        }
    }

    /**
     * Order matters here: the main screen is started first, the splash ad is shown next, and
     * finish comes last so this screen leaves the back stack.
     */
    Runnable openMain = new Runnable() {
        public void run() {
            startActivity(new Intent(SENASplashActivity.this, SENAMainActivity.class));
            showSplashAds();
            finish();
        }
    };

    /**
     * Must check the same permission sets that onCreate requests, or a granted user would be
     * prompted again on every launch.
     */
    boolean hasStoragePermission() {
        boolean hasStoragePermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            hasStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
        } else {
            boolean writeExternalStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            boolean readExternalStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            hasStoragePermission = writeExternalStoragePermission && readExternalStoragePermission;
        }
        return hasStoragePermission;
    }

    @Override
    public void onBackPressed() {
        try {
            handler.removeCallbacks(openMain);
        } catch (Exception ignored) {
        }

        finish();
    }

    /**
     * While this screen is started the flag is forced false in onStart; on destroy it takes the
     * configured "isLoadOnResumeAppOpen" value, default false.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdState.loadOnResumeAppOpen = prefs.getBoolean("isLoadOnResumeAppOpen", false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdState.loadOnResumeAppOpen = false;
    }
}
