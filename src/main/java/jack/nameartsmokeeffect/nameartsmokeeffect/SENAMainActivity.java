/*
 * Home screen. It holds a banner slot, creates the app's storage folder, and links to the
 * size-options screen, the creations screen and an overflow menu. On create it builds the ad
 * helper, loads the home banner, builds the exit dialog one second later, and requests consent
 * info. The Mobile Ads SDK starts only once consent allows ad requests, and only once per activity
 * instance. Back press shows the prebuilt exit dialog, whose buttons exit, rebuild the dialog for
 * next time, or open the store page.
 */
package jack.nameartsmokeeffect.nameartsmokeeffect;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.crowdfire.cfalertdialog.CFAlertDialog;

import app.ads.AdManager;
import app.ads.AppConstants;
import app.ads.AppUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("NewApi")
public class SENAMainActivity extends AppCompatActivity {
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;

    AdManager adManager;
    /**
     * Guards initializeAds, which can be reached both from the immediate canRequestAds check and
     * from the consent-form callback.
     */
    private final AtomicBoolean adsInitialized = new AtomicBoolean(false);
    private ConsentInformation consentInformation;

    /**
     * Static builder for the prepared exit dialog. It stays null until buildExitDialog succeeds,
     * and becomes null again if a build throws; while it is null, back press does nothing.
     */
    static CFAlertDialog.Builder exitDialog;

    /**
     * Tries the store app's market URI first and falls back to the web details page if no activity
     * handles it. Any other exception is swallowed, so the user then sees nothing happen.
     */
    private void openStore(String packageName) {
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Open the store page as its own document, kept out of this app's history.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
            }
        } catch (Exception e) {
        }
    }


    private void initializeAds() {
        // getAndSet lets only the first caller through; every later call returns at once, even if
        // calls race.
        if (adsInitialized.getAndSet(true)) {
            return;
        }
        // An empty list registers no test devices.
        List<String> testDeviceIds = Arrays.asList(new String[0]);
        RequestConfiguration configuration =
                new RequestConfiguration.Builder()
                        .setTestDeviceIds(testDeviceIds)
                        .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_PG)
                        .build();
        MobileAds.setRequestConfiguration(configuration);
        MobileAds.initialize(this);
    }


    private void exitApp() {
        finishAndRemoveTask();
    }

    // Builds the exit dialog in advance; it is shown on back press.
    private void buildExitDialog() {
        // Each build inflates a fresh header and starts a new native ad load into it.
        final View viewCustom = View.inflate(getApplicationContext(), R.layout.exit_ad_with_text, null);
        RelativeLayout ll_container = viewCustom.findViewById(R.id.exitNativeAd);
        loadBackNativeAd(ll_container);
        try {
            exitDialog = new CFAlertDialog.Builder(SENAMainActivity.this).setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                    .setHeaderView(viewCustom)
                    .setTitle("Exit Dialog")
                    .setMessage("Are You Want to Exit?")
                    .setCancelable(false)
                    .addButton("Yes", Color.WHITE, Color.RED, CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                            (dialogInterface, value) -> {
                                onExitConfirmed(dialogInterface, value);
                            }).addButton("No", Color.WHITE, Color.GREEN, CFAlertDialog.CFAlertActionStyle.NEGATIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                            (dialogInterface, value) -> {
                                onExitCancelled(dialogInterface, value);
                            }).addButton("Rate Us", Color.WHITE, getResources().getColor(R.color.colorPrimary), CFAlertDialog.CFAlertActionStyle.NEGATIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                            (dialogInterface, value) -> {
                                onRateUsClicked(dialogInterface, value);
                            });
            // create is called inside the try, so a failure there also leaves exitDialog null.
            exitDialog.create();
        } catch (Exception e) {
            exitDialog = null;
        }

    }

    private void onRateUsClicked(DialogInterface dialogInterface, int value) {
        openStore(getPackageName());
        // Rebuilt before the dismiss, so the next back press shows a dialog with a newly loaded
        // ad.
        buildExitDialog();
        dialogInterface.dismiss();
    }

    private void onExitConfirmed(DialogInterface dialogInterface, int value) {
        exitApp();
        dialogInterface.dismiss();
    }

    private void onExitCancelled(DialogInterface dialogInterface, int value) {
        buildExitDialog();
        dialogInterface.dismiss();
    }

    /**
     * Runs when the consent form flow ends. An error is only logged, and ads start whenever
     * consent now permits requests, whether or not a form was shown.
     */
    private void onConsentInfoUpdated(FormError consentError) {
        if (consentError != null) {
            Log.w("Consent", String.format("%s: %s", consentError.getErrorCode(), consentError.getMessage()));
        }
        if (consentInformation.canRequestAds()) {
            initializeAds();
        }
    }

    private void showConsentForm() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, this::onConsentInfoUpdated);
    }

    private static void logConsentError(FormError consentError) {
        Log.w("Consent", String.format("%s: %s", consentError.getErrorCode(), consentError.getMessage()));
    }

    private void loadBackNativeAd(RelativeLayout view) {
        // "BackNative" selects the network: "admob", "adx" or "both"; any other value, including
        // the default "blank", hides the slot. Under "both", "BackNativeAds" flips on each call:
        // true (the default) loads the admob ad and stores false, so successive calls go admob,
        // adx, admob and so on.
        if (preferences.getString("BackNative", "blank").equals("admob")) {
            adManager.loadNative(getApplicationContext(), this, view, false);
        } else if (preferences.getString("BackNative", "blank").equals("adx")) {
            adManager.loadAdxNative(getApplicationContext(), this, view, false);
        } else if (preferences.getString("BackNative", "blank").equals("both")) {
            if (preferences.getBoolean("BackNativeAds", true)) {
                adManager.loadNative(getApplicationContext(), this, view, false);
                preferencesEditor.putBoolean("BackNativeAds", false);
            } else {
                adManager.loadAdxNative(getApplicationContext(), this, view, false);
                preferencesEditor.putBoolean("BackNativeAds", true);
            }
            // The flipped flag is persisted, so the alternation continues across launches.
            preferencesEditor.commit();
            preferencesEditor.apply();
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same selection scheme as loadBackNativeAd with the "HomeNative" and "HomeNativeAds"
     * keys, but loads standard-size banners into the home slot.
     */
    private void loadHomeNativeAd(RelativeLayout view) {
        if (preferences.getString("HomeNative", "blank").equals("admob")) {
            adManager.loadBanner(getApplicationContext(), view, AdSize.BANNER, false);
        } else if (preferences.getString("HomeNative", "blank").equals("adx")) {
            adManager.loadAdxBanner(getApplicationContext(), view, AdSize.BANNER, false);
        } else if (preferences.getString("HomeNative", "blank").equals("both")) {
            if (preferences.getBoolean("HomeNativeAds", true)) {
                adManager.loadBanner(getApplicationContext(), view, AdSize.BANNER, false);
                preferencesEditor.putBoolean("HomeNativeAds", false);
            } else {
                adManager.loadAdxBanner(getApplicationContext(), view, AdSize.BANNER, false);
                preferencesEditor.putBoolean("HomeNativeAds", true);
            }
            preferencesEditor.commit();
            preferencesEditor.apply();
        } else {
            view.setVisibility(View.GONE);
        }
    }


    /**
     * Asks for a consent status update; on success the form is shown if required, and on failure
     * the error is logged. canRequestAds is also checked right away, so ads can start from consent
     * already stored on the device without waiting for the update.
     */
    public void requestConsentInfo() {
        ConsentRequestParameters consentRequestParameters =
                new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                consentRequestParameters,
                this::showConsentForm,
                SENAMainActivity::logConsentError
        );

        if (consentInformation.canRequestAds()) {
            initializeAds();
        }
    }

    private void handleBackPress() {
        try {
            // Before the delayed build has run, or after a failed build, back press does nothing.
            if (exitDialog != null) {
                exitDialog.show();

            }
        } catch (Exception e) {
            // If showing the dialog throws, the app exits instead.
            exitApp();
        }
    }


    @Override
    public void onBackPressed() {
        // Does not call super, so back never finishes this activity directly; leaving goes through
        // the exit dialog.
        handleBackPress();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        preferences = getSharedPreferences(getString(R.string.app_preferences_name), Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        adManager = new AdManager(getApplicationContext());

        RelativeLayout ll_container = findViewById(R.id.linearNAd);
        loadHomeNativeAd(ll_container);

        // mkdirs also creates any missing parent directories of AppUtils.storagePath.
        File file = new File(AppUtils.storagePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        findViewById(R.id.btn_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SENAMainActivity.this, SENASizeOptionsActivity.class));
                AppConstants.placeholderImage = null;
            }
        });
        findViewById(R.id.btn_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SENAMainActivity.this, SENAMyCreationaActivity.class));
            }
        });
        findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoreMenu(view);
            }
        });

        // Because of the one-second delay, a back press just after launch finds no dialog and is
        // ignored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                buildExitDialog();
            }
        }, 1000);
        requestConsentInfo();
    }

    void showMoreMenu(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.getMenuInflater().inflate(R.menu.main_options, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each action swallows its own exceptions, and unknown items are ignored.
                // Returning true marks the click as handled in every case.
                switch (item.getItemId()) {
                    case R.id.menu_rate_us:
                        try {
                            openStore(getPackageName());
                        } catch (Exception e) {

                        }
                        break;
                    case R.id.menu_share:
                        try {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject));
                            // The share text ends with the store web link built from this app's
                            // package name.
                            sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text) + " " + "https://play.google.com/store/apps/details?id=" + getPackageName());
                            startActivity(Intent.createChooser(sendIntent, "Share Application"));
                        } catch (Exception e) {
                        }
                        break;

                    case R.id.menu_pp:
                        startActivity(new Intent(getApplicationContext(), SENAPrivacyPolicyActivity.class));
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

}
