/*
 * Exercises the seven pack screens under Robolectric against a local content server that Host
 * starts for each test, with storagePath pointed at a temporary folder. downloadFirst is the
 * shared path. It waits for the first item's thumbnail, taps its download badge and runs by hand
 * each DownloadService intent the tap queued. It then compares the saved file byte for byte with
 * the copy under stubs/content and checks that the item is marked as downloaded. tabbedScreen
 * repeats this for every tab of a category screen, and listScreen does it once for a single-list
 * screen. offline removes both networks to reach each screen's no-internet panel, then puts them
 * back before retrying. Every screen is closed through leave.
 */
package jack.nameartsmokeeffect.nameartsmokeeffect.pack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import app.ads.AppUtils;
import contentserver.ContentServer;
import jack.nameartsmokeeffect.nameartsmokeeffect.R;
import jack.nameartsmokeeffect.nameartsmokeeffect.utility.DownloadService;
import testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Locale;

/**
 * The seven pack screens against the content server stand-in: the list from the server, a download
 * through DownloadService into storagePath + the screen's folder, the item then marked downloaded,
 * the sticker zip unpacked, and the no-internet panel with its retry.
 */
@RunWith(RobolectricTestRunner.class)
public class PackScreensTest {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards; it becomes storagePath, so
     * downloads land there.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when the test instance is built, before setUp replaces it, and put back in tearDown.
     */
    private final String storagePath = AppUtils.storagePath;
    private ContentServer server;

    @Before
    public void setUp() throws IOException {
        server = Host.startContent();
        // The trailing slash matters because folder names such as "Fonts/" are appended directly
        // after it.
        AppUtils.storagePath = tmp.getRoot().getPath() + "/";
    }

    @After
    public void tearDown() {
        server.stop();
        // Static, so it is cleared here; otherwise it would carry into the next test.
        AppUtils.selectedCategory = null;
        AppUtils.storagePath = storagePath;
        Glide.tearDown();
    }

    /** Backgrounds, fonts and watercolor: every tab shows its category and downloads into its folder. */
    @Test
    public void categoryScreensFillEachTabAndDownloadIntoItsCategoryFolder() throws IOException {
        tabbedScreen(SENABGPackActivity.class, R.array.themes_names, "Backgrounds/", ".jpg");
        tabbedScreen(SENAFontPackActivity.class, R.array.font_names, "Fonts/", ".ttf");
        tabbedScreen(SENAWaterPackActivity.class, R.array.tabtitle, "WaterColor/", ".png");
        // a ThreeD watercolor brings its overlay along
        assertSameFile("WaterColor/ThreeD/threed1_overlay.png");
    }

    @Test
    public void singleListScreensDownloadIntoTheirFolder() throws IOException {
        listScreen(SENAFramePackActivity.class, "Frames/frame1.png");
        listScreen(SENAPatternPackActivity.class, "Patterns/pattern1.png");
        listScreen(SENAShapePackActivity.class, "Shapes/shape1.png");
    }

    @Test
    public void stickerPackIsUnpackedIntoItsFolderAndStaysMarked() throws IOException {
        // With no single file to compare, only the marking is checked here; the unpacked files are
        // checked below.
        listScreen(SENAStickerPackActivity.class, null); // the zip is unpacked, not kept
        for (String file : new String[]{"thumb_Dots.png", "1.png", "2.png"}) {
            assertSameFile("Stickers/Dots/" + file);
        }
        // Only the unpacked files remain, not the zip itself.
        assertFalse(new File(AppUtils.storagePath + "Stickers/Dots.zip").exists());

        // opened again, the screen finds the pack in its folder
        ActivityController<SENAStickerPackActivity> again = Robolectric.buildActivity(SENAStickerPackActivity.class).setup();
        Host.settle(60);
        assertMarkedDownloaded(shownList(again.get()));
        leave(again);
    }

    @Test
    public void offlineScreensShowTheirPanelAndRetryLoads() throws ReflectiveOperationException {
        offline(SENABGPackActivity.class, R.id.layout_No_InterNet, R.id.btn_InterNet_on);
        offline(SENAFontPackActivity.class, R.id.layout_No_InterNet, R.id.btn_InterNet_on);
        offline(SENAWaterPackActivity.class, R.id.noInternet, R.id.refreshBtn);
        offline(SENAPatternPackActivity.class, R.id.empty_view, R.id.btn_retry);
        offline(SENAShapePackActivity.class, R.id.empty_view, R.id.btn_retry);
        offline(SENAStickerPackActivity.class, R.id.noInternet, R.id.refreshBtn);
        // the frame screen's panel asks for a swipe down instead of a button
        offline(SENAFramePackActivity.class, R.id.layout_No_InterNet, 0);
    }

    /** A failed list request shows the retry panel; an empty result list leaves the grid empty. */
    @Test
    public void failedListShowsTheRetryPanelAndAnEmptyListShowsNothing() throws IOException {
        // A server whose list request fails; its real port is read back from its address and used
        // as baseUrl.
        HttpServer failing = Host.answer(0, 500, null);
        AppUtils.baseUrl = "http://127.0.0.1:" + failing.getAddress().getPort() + "/";
        try {
            ActivityController<SENAFontPackActivity> fonts = Robolectric.buildActivity(SENAFontPackActivity.class).setup();
            Host.settle(20);
            assertEquals(View.VISIBLE, fonts.get().findViewById(R.id.layout_No_InterNet).getVisibility());
            leave(fonts);
        } finally {
            // stop(0) shuts the server down at once, and the finally block runs it even when an
            // assertion fails.
            failing.stop(0);
        }

        // A successful answer whose result array is empty.
        HttpServer empty = Host.answer(0, 200, "{\"result\":[]}".getBytes());
        AppUtils.baseUrl = "http://127.0.0.1:" + empty.getAddress().getPort() + "/";
        try {
            for (Class<? extends Activity> screen : Arrays.asList(SENAFramePackActivity.class,
                    SENAPatternPackActivity.class, SENAShapePackActivity.class, SENAStickerPackActivity.class)) {
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
                Host.settle(20);
                assertEquals(0, shownList(controller.get()).getAdapter().getItemCount());
                leave(controller);
            }
        } finally {
            empty.stop(0);
        }
    }

    private void tabbedScreen(Class<? extends AppCompatActivity> screen, int tabNames, String folder, String ext)
            throws IOException {
        ActivityController<? extends AppCompatActivity> controller = Robolectric.buildActivity(screen).setup();
        Host.settle(60);
        TabLayout tabs = controller.get().findViewById(R.id.tabLayout);
        String[] names = app.getResources().getStringArray(tabNames);
        // One tab for each name in the screen's string array.
        assertEquals(names.length, tabs.getTabCount());
        // the last tab first: a page made current at once, then each next one built beforehand
        for (int i = names.length - 1; i >= 0; i--) {
            tabs.getTabAt(i).select();
            Host.settle(30);
            assertEquals(names[i], tabs.getTabAt(i).getText().toString());
            // The expected path is folder, name, lower-cased name, "1" and the extension. For
            // example, ThreeD under "WaterColor/" with ".png" gives WaterColor/ThreeD/threed1.png;
            // Locale.ROOT keeps the lower-casing independent of the default locale.
            downloadFirst(controller.get(), folder + names[i] + "/" + names[i].toLowerCase(Locale.ROOT) + "1" + ext);
        }
        leave(controller);
    }

    private void listScreen(Class<? extends Activity> screen, String file) throws IOException {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        Host.settle(60);
        downloadFirst(controller.get(), file);
        leave(controller);
    }

    /**
     * The shown list's first item has its thumbnail; its badge downloads it with a progress dialog
     * (file: the path under both the content folder and storagePath), and it is then marked.
     */
    private void downloadFirst(Activity activity, String file) throws IOException {
        // Null when the list has no bound first row, which the assertion reports as an empty list.
        RecyclerView.ViewHolder holder = shownList(activity).findViewHolderForAdapterPosition(0);
        assertNotNull("list filled from the server", holder);
        View item = holder.itemView;
        // first covers both item layouts, whose thumbnail ids differ.
        ImageView thumb = (ImageView) first(item, R.id.thumb, R.id.thunbnail);
        // The thumbnail loads asynchronously, so up to 50 rounds of settling are allowed before it
        // must be there.
        for (int i = 0; i < 50 && thumb.getDrawable() == null; i++) {
            Host.settle(5);
        }
        assertNotNull(thumb.getDrawable());
        first(item, R.id.down, R.id.downloadIcon).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Intent service;
        // Robolectric records started services without running them. Each queued intent is handled
        // here on a DownloadService built for it, and the loop ends when the queue is empty.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildIntentService(DownloadService.class, service).create().handleIntent();
        }
        // Lets the screen react on the main looper to the finished download.
        Host.settle(40);
        // Every dialog shown so far, including those from earlier screens, must be closed by now.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
        if (file != null) {
            assertSameFile(file);
        }
        assertMarkedDownloaded(shownList(activity));
    }

    /** Back, as the user leaves a pack screen (it forgets the server's list), then destroyed. */
    private static void leave(ActivityController<? extends Activity> controller) {
        controller.get().onBackPressed();
        // Driving the full pause, stop and destroy lifecycle lets the screen release what it holds
        // before the next one is built.
        controller.pause().stop().destroy();
    }

    private static void assertMarkedDownloaded(RecyclerView list) {
        View item = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.GONE, first(item, R.id.down, R.id.downloadIcon).getVisibility());
        // Tapping an item that is already downloaded shows a toast instead of starting another
        // download.
        first(item, R.id.item_frame, R.id.container).performClick();
        assertEquals("Already downloaded", ShadowToast.getTextOfLatestToast());
    }

    private void offline(Class<? extends Activity> screen, int panel, int retry) throws ReflectiveOperationException {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager network = shadowOf(connectivity);
        // Both entries are saved so that they can be restored before the retry.
        NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Both networks are taken away before the screen is built, so its first load runs without
        // a connection.
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        Host.settle(20);
        Activity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(panel).getVisibility());
        // The list stays empty while offline.
        assertEquals(0, shownList(activity).getAdapter().getItemCount());

        // Networks are restored first so that the reload can reach the server.
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // A retry of 0 selects the swipe path, which the frame screen needs.
        if (retry != 0) {
            activity.findViewById(retry).performClick();
        } else {
            swipeDown(activity.findViewById(R.id.swipeContainer));
        }
        Host.settle(40);
        assertEquals(View.GONE, activity.findViewById(panel).getVisibility());
        assertTrue(shownList(activity).getAdapter().getItemCount() > 0);
        leave(controller);
    }

    /**
     * A finger drag down the list. Robolectric draws no frames, so the spinner's view animation
     * never reports its end: end it as the last drawn frame would.
     */
    private static void swipeDown(SwipeRefreshLayout view) throws ReflectiveOperationException {
        // Every event shares one timestamp; only positions change.
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 1, 0));
        // Moves go in 10 px steps from the top to near the bottom, a pull long enough that the
        // layout reports refreshing once released.
        for (int y = 10; y < view.getHeight(); y += 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, view.getHeight() - 1, 0));
        assertTrue(view.isRefreshing());
        // onAnimationEnd is protected on View, so it is reached by reflection. Only the ImageView
        // children get the call.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof ImageView) {
                animationEnd.invoke(view.getChildAt(i));
            }
        }
    }

    private void assertSameFile(String path) throws IOException {
        // The path doubles as the failure message; stubs/content is resolved against the working
        // directory.
        assertArrayEquals(path, Files.readAllBytes(Paths.get("stubs/content", path)),
                Files.readAllBytes(Paths.get(AppUtils.storagePath, path)));
    }

    /** The list of the page shown (tabbed screens) or of the screen. */
    private static RecyclerView shownList(Activity activity) {
        for (Fragment page : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
            // The page that is menu-visible and has a created view is taken as the one on screen;
            // its first RecyclerView is returned.
            if (page.isMenuVisible() && page.getView() != null) {
                return find(page.getView(), RecyclerView.class);
            }
        }
        // Screens without such a page fall back to the first RecyclerView in the window.
        return find(activity.getWindow().getDecorView(), RecyclerView.class);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The view is tested before its children, so the search is depth first in child order and
        // returns the first match.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing in the tree is of that type.
        return null;
    }

    /** The item's view under the first of the ids it has (pack_thumb_layout or view_thumb). */
    private static View first(View item, int... ids) {
        // Ids are tried in the given order, and the first one present in the item wins.
        for (int id : ids) {
            View view = item.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        // Neither id exists in the item, which fails the test.
        throw new AssertionError("no such view");
    }
}
