/*
 * Robolectric checks of the launch path and the home screen. The splash checks the media-image
 * permission, fetches an ad configuration over HTTP from a server bound on AD_CONFIG_PORT, writes
 * its fields into the app's SharedPreferences and opens home after a three second delay; the
 * checks follow it through those preferences and the main looper clock. Home checks click buttons,
 * menu rows and exit-dialog buttons and read the intents started. The last check first fills the
 * preferences and the static AdManager flags, then expects failed ad loads to hide their
 * containers and still run callbacks.
 */
package jack.nameartsmokeeffect.nameartsmokeeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.nabinbhandari.android.permissions.PermissionsActivity;
import com.sun.net.httpserver.HttpServer;

import app.ads.AdManager;
import contentserver.ContentServer;
import jack.nameartsmokeeffect.nameartsmokeeffect.utility.ApplicationLoader;
import testsupport.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The start (splash: permissions, ad configuration, on to home), the home screen (its buttons, menu,
 * exit dialog and consent) and the ads through the plain stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartHomeTest {
    /**
     * Each check that needs the configuration server binds this port and stops the server in
     * finally, so the next check can bind it again.
     */
    private static final int AD_CONFIG_PORT = 8089;

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The private (mode 0) preferences file named by R.string.PREF, where the splash stores what
     * it fetched.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences(app.getString(R.string.PREF), 0);
    }

    /**
     * Moves the main looper clock forward by the duration and runs every task that falls due in
     * it, which is what fires the splash's delayed start.
     */
    private static void wait(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Pops the next started intent, so a second call looks at the start after it.
     */
    private static void assertStarted(ShadowActivity from, Class<?> screen) {
        Intent intent = from.getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /**
     * Depth-first search of the view tree that returns the first Button whose text equals the
     * label, or null. contentEquals is used because getText returns a CharSequence. Dialog buttons
     * are found by their label this way.
     */
    private static Button button(View root, String text) {
        if (root instanceof Button && text.contentEquals(((Button) root).getText())) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Opens the popup from the menu button, takes its content as a ListView and clicks the row at
     * position, passing a null view and the position as the id.
     */
    private static void clickMenuItem(SENAMainActivity home, int position) {
        home.findViewById(R.id.btn_menu).performClick();
        ListView items = (ListView) shadowOf((Application) home.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, position, position);
    }

    @Test
    public void splashStoresTheAdConfigurationAndOpensHomeAfterThreeSeconds() throws Exception {
        ContentServer server = new ContentServer();
        server.start(AD_CONFIG_PORT);
        try {
            // With the permission already granted, the splash goes on to the fetch instead of
            // opening the permission screen.
            shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
            SENASplashActivity splash = Robolectric.buildActivity(SENASplashActivity.class).setup().get();
            // Polls up to 500 rounds until ClickCount appears, which is taken as the sign that the
            // configuration has been stored.
            for (int i = 0; i < 500 && !prefs().contains("ClickCount"); i++) {
                Host.settle(1);
            }
            assertEquals("none", prefs().getString("isSplash", null));
            assertEquals(app.getString(R.string.admob_banner_id), prefs().getString("ABanner", null));
            assertEquals(2, prefs().getInt("ClickCount", 0));

            // At 2.9 s nothing has started yet; the extra 100 ms crosses three seconds and home
            // opens.
            wait(Duration.ofMillis(2900));
            assertNull(shadowOf(splash).peekNextStartedActivity());
            wait(Duration.ofMillis(100));
            assertStarted(shadowOf(splash), SENAMainActivity.class);
            assertTrue(splash.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void splashGoesHomeOfflineAndAfterAFailedFetch() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Kept so the online state can be restored after the offline case.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();

        // With no active network the fetch is skipped, and home still opens after three seconds.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SENASplashActivity offline = Robolectric.buildActivity(SENASplashActivity.class).setup().get();
        wait(Duration.ofSeconds(3));
        assertStarted(shadowOf(offline), SENAMainActivity.class);

        // Online, but the ad-configuration server answers with an error.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Answers every request with status 500 and no body.
        HttpServer failing = Host.answer(AD_CONFIG_PORT, 500, null);
        try {
            SENASplashActivity failed = Robolectric.buildActivity(SENASplashActivity.class).setup().get();
            // Each round settles pending work and moves the looper clock 100 ms, for up to 500
            // rounds, until the splash starts something.
            for (int i = 0; i < 500 && shadowOf(failed).peekNextStartedActivity() == null; i++) {
                Host.settle(1);
                wait(Duration.ofMillis(100));
            }
            assertStarted(shadowOf(failed), SENAMainActivity.class);
            // A failed fetch stores nothing.
            assertFalse(prefs().contains("ClickCount"));
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void splashTakesDefaultsForEmptyTrailingFieldsAndOpensNothingAfterBack() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The word none followed by 44 separators, so every field after the first is empty and the
        // splash takes its default for each one.
        HttpServer blanks = Host.answer(AD_CONFIG_PORT, 200, ("none" + "@".repeat(44)).getBytes());
        try {
            SENASplashActivity splash = Robolectric.buildActivity(SENASplashActivity.class).setup().get();
            // Back is pressed before the fetch completes. The configuration is still stored, but
            // no screen opens afterwards, even after four seconds.
            splash.onBackPressed();
            for (int i = 0; i < 500 && !prefs().contains("ClickCount"); i++) {
                Host.settle(1);
            }
            assertEquals(2, prefs().getInt("ClickCount", 0));
            // The empty AdOpen field falls back to the bundled resource id.
            assertEquals(app.getString(R.string.admob_open_id), prefs().getString("AdOpen", null));
            assertEquals("none", prefs().getString("SaveNative", null));
            wait(Duration.ofSeconds(4));
            assertNull(shadowOf(splash).peekNextStartedActivity());
        } finally {
            blanks.stop(0);
        }
    }

    @Test
    public void splashAsksForStoragePermissionAndClosesWhenDenied() {
        // Without the permission granted, the splash starts the library's PermissionsActivity.
        SENASplashActivity splash = Robolectric.buildActivity(SENASplashActivity.class).setup().get();
        Intent ask = shadowOf(splash).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());

        // Building that activity from the captured intent makes it request the permission, and
        // answering denied is what closes the splash.
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, request.requestedPermissions[0]);
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeOpensSizeOptionsAndMyCreationsAndStartsAdsAfterConsent() throws Exception {
        SENAMainActivity home = Robolectric.buildActivity(SENAMainActivity.class).setup().get();
        Host.settle(2);
        // adsInitialized is private, so it is read through reflection.
        Field adsInitialized = SENAMainActivity.class.getDeclaredField("adsInitialized");
        adsInitialized.setAccessible(true);
        assertTrue(((AtomicBoolean) adsInitialized.get(home)).get());

        home.findViewById(R.id.btn_text).performClick();
        assertStarted(shadowOf(home), SENASizeOptionsActivity.class);
        home.findViewById(R.id.btn_create).performClick();
        assertStarted(shadowOf(home), SENAMyCreationaActivity.class);
    }

    @Test
    public void menuRatesSharesAndOpensThePrivacyPolicy() {
        SENAMainActivity home = Robolectric.buildActivity(SENAMainActivity.class).setup().get();
        // Both store links end in the same details path: Rate Us uses the market scheme, and the
        // shared text uses the https web address.
        String storePage = "details?id=" + app.getPackageName();

        clickMenuItem(home, 0);
        assertEquals("market://" + storePage, shadowOf(home).getNextStartedActivity().getDataString());

        clickMenuItem(home, 1);
        // Share goes through a chooser, and the share intent itself is carried in EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/" + storePage));

        clickMenuItem(home, 2);
        assertStarted(shadowOf(home), SENAPrivacyPolicyActivity.class);

        // No store app: Rate Us opens the web store page instead.
        shadowOf(app).checkActivities(true);
        // With activity checking on, starting an intent that no activity resolves throws, so the
        // market link fails. Registering a browser for the http page gives Rate Us a place to fall
        // back to.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + storePage));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        clickMenuItem(home, 0);
        assertEquals(web.getData(), shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void backShowsTheExitDialogWhoseButtonsStayRateAndLeave() {
        SENAMainActivity home = Robolectric.buildActivity(SENAMainActivity.class).setup().get();
        wait(Duration.ofSeconds(1));

        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No dismisses the dialog and home stays open.
        button(dialog.getWindow().getDecorView(), "No").performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        // Rate Us starts the market link and dismisses the dialog too.
        button(dialog.getWindow().getDecorView(), "Rate Us").performClick();
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(home).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());

        home.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Yes finishes home.
        button(dialog.getWindow().getDecorView(), "Yes").performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void adLoadsFailAndTheirContainersHide() {
        // Every ad slot is switched on, and the native ones are set to admob, before home is
        // built. commit writes synchronously, so the screen sees them when it is created.
        prefs().edit().putString("HomeNative", "admob").putBoolean("isABanner", true)
                .putString("BackNative", "admob").putBoolean("isAnative", true)
                .putBoolean("isAFull", true).putBoolean("isAdOpen", true).commit();
        // These flags are static, so they are set to a known state rather than whatever an earlier
        // check left.
        AdManager.aFullLoading = false;
        AdManager.aFullRetry = false;

        SENAMainActivity home = Robolectric.buildActivity(SENAMainActivity.class).setup().get();
        Host.settle(2);
        // The native ad load fails and its container is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.linearNAd).getVisibility());

        wait(Duration.ofSeconds(1));
        home.onBackPressed();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.exitNativeAd).getVisibility());

        AdManager adManager = new AdManager(home);
        adManager.loadAdmobAds(home);
        // The flag is raised as soon as the load starts and cleared once the load fails, leaving a
        // retry pending.
        assertTrue(AdManager.aFullLoading);
        Host.settle(2);
        assertFalse(AdManager.aFullLoading);
        assertTrue(AdManager.aFullRetry);

        boolean[] completed = {false};
        // The callback does not run at once. It runs after the open ad fails to load, and no open
        // ad is kept.
        ApplicationLoader.instance.showOpenAd(home, () -> completed[0] = true);
        assertFalse(completed[0]);
        Host.settle(2);
        assertTrue(completed[0]);
        assertNull(ApplicationLoader.appOpenManager.appOpenAd);
    }
}
