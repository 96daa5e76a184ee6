/*
 * Robolectric tests for the screens after the editor: the vignette screen's sliders and save, the
 * preview that the save opens, the My Creations grid, and the privacy page. Before each test,
 * setUp puts a grey 200x120 snapshot and a matching canvas size into shared static fields, so each
 * vignette screen opens on a known image. Assertions then sample pixels from rendered views or
 * from the saved PNG. The session singleton's opened-for-result flag, image file and URI are
 * cleared first, because tests read them after a save or a tap and they would otherwise carry
 * over. save() returns the preview intent, and later tests build the preview activity from it, as
 * the system would.
 */
package jack.nameartsmokeeffect.nameartsmokeeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;

import app.ads.AppConstants;
import app.ads.AppSession;
import app.ads.AppUtils;
import mediastore.DeleteRequestActivity;
import testsupport.Host;

/**
 * The vignette screen and its save, the preview, My Creations and the privacy page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreationScreensTest {

    /**
     * An opaque grey is used so that any vignette tint changes the sampled pixel, and a pixel
     * still equal to GREY means the vignette left it untouched.
     */
    private static final int GREY = 0xFF808080;
    /**
     * The expected size of the vignette image view and of the saved PNG. The sample points depend
     * on it: WIDTH / 2 + 85 gives x = 185, 15 pixels in from the right edge, and the centre is
     * (100, 60).
     */
    private static final int WIDTH = 200;
    private static final int HEIGHT = 120;

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Done before any screen opens. The save test later queries the content resolver for the
        // URI that the save produces.
        Host.registerMediaStore();
        // Reset so that the assertions made after a save or a grid tap show what that step set,
        // not what an earlier test left behind.
        AppSession.getInstance().setOpenedForResult(false);
        AppSession.getInstance().setImageFile(null);
        AppSession.getInstance().setImageUri(null);
        // The editor's snapshot and canvas size, as PE's saveAndNext leaves them.
        Bitmap snapshot = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        snapshot.eraseColor(GREY);
        // These static fields outlive a single test, so each test replaces them before building
        // the vignette screen.
        AppConstants.placeholderImage = snapshot;
        AppUtils.canvasWidth = WIDTH;
        AppUtils.canvasHeight = HEIGHT;
    }

    @After
    public void tearDown() {
        // Glide keeps a process-wide instance. Tearing it down after each test stops pending loads
        // and caches from leaking into the next test.
        Glide.tearDown();
    }

    /**
     * Renders the view into a new bitmap of its own size, so pixels can be sampled exactly as
     * drawn, overlay included. The view must already be laid out: a zero width or height makes
     * createBitmap throw.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    /** The vignette colour at full strength (the gradient ends on it at the image corners). */
    private static void assertRed(int pixel) {
        // The hex string is the failure message, so a mismatch reports the actual colour.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 0xF0 && Color.green(pixel) < 0x10 && Color.blue(pixel) < 0x10);
    }

    private static SENAVignetteActivity openVignette() {
        // setup() runs create, start, resume and makes the activity visible, so the image view is
        // measured before sizes or pixels are read.
        SENAVignetteActivity vignette = Robolectric.buildActivity(SENAVignetteActivity.class).setup().get();
        Host.settle(5);
        return vignette;
    }

    /** Save on the vignette screen; returns the preview it opens (request 100). */
    private static Intent save(SENAVignetteActivity vignette) {
        vignette.findViewById(R.id.save_btn).performClick();
        // Advances the main-looper clock past delayed posts from the click. The loop then polls up
        // to 100 times and stops as soon as a started-for-result intent appears; if none appears,
        // assertNotNull fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowActivity.IntentForResult preview = null;
        for (int i = 0; i < 100 && preview == null; i++) {
            Host.settle(1);
            // This call consumes the queued intent, so later checks in the same test won't see it
            // again.
            preview = shadowOf(vignette).getNextStartedActivityForResult();
        }
        assertNotNull("the save opens the preview", preview);
        assertEquals(SENAPreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        assertEquals(100, preview.requestCode);
        return preview.intent;
    }

    private static File saveFolder() {
        // The public Pictures directory plus the save_folder_name string. The save test puts a
        // plain file at this path to force a failure, then checks that the successful file's
        // parent equals it.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                RuntimeEnvironment.getApplication().getString(R.string.save_folder_name));
    }

    private static RecyclerView openCreations(ActivityController<SENAMyCreationaActivity> controller) {
        // The grid can still have no children right after setup. The loop waits up to 100 rounds
        // and returns the grid even if it is still empty; callers then assert on the count.
        controller.setup();
        RecyclerView grid = controller.get().findViewById(R.id.creationsRecycler);
        for (int i = 0; i < 100 && grid.getChildCount() == 0; i++) {
            Host.settle(1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return grid;
    }

    /** Picks an item of the preview's Set As / Delete popup menu. */
    private static void chooseMenuItem(int itemId) {
        // Only the most recent popup is read, so the caller must have just clicked the button that
        // opens the menu.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are MenuItems, matched by id rather than by position, so reordering
            // the menu doesn't break callers. An item click with a null view still reaches the
            // list's click listener.
            if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        // Reached only when no entry carries the id, which makes the test fail with a clear
        // message.
        throw new AssertionError("no such menu item");
    }

    @Test
    public void vignetteIntensityFeatherAndColourChangeTheVignette() {
        SENAVignetteActivity vignette = openVignette();
        View image = vignette.findViewById(R.id.image_view);
        SeekBar intensityBar = vignette.findViewById(R.id.intensity_bar);
        SeekBar featherBar = vignette.findViewById(R.id.feather_bar);
        SeekBar colourBar = vignette.findViewById(R.id.color_seek_bar);

        assertEquals(WIDTH, image.getWidth());
        assertEquals(HEIGHT, image.getHeight());
        // The default slider positions. At the default intensity the corner pixel is still plain
        // GREY, as the next assertion shows.
        assertEquals(50, intensityBar.getProgress());
        assertEquals(35, featherBar.getProgress());
        assertEquals(GREY, draw(image).getPixel(0, 0));

        // A colour chosen before the intensity bar is touched keeps the view's intensity (none).
        colourBar.setProgress(1024);
        assertEquals(GREY, draw(image).getPixel(0, 0));

        // At full intensity the corner reaches the chosen colour while the centre stays GREY, so
        // the effect grows outward from the middle.
        intensityBar.setProgress(100);
        Bitmap full = draw(image);
        assertRed(full.getPixel(0, 0));
        assertEquals(GREY, full.getPixel(WIDTH / 2, HEIGHT / 2));

        // A narrow feather leaves a point 60% out clear; a full one tints it.
        featherBar.setProgress(0);
        // At x = 185, y = 60, a zero feather leaves the pixel untouched, while feather 100 pushes
        // its red channel above 0xA0.
        assertEquals(GREY, draw(image).getPixel(WIDTH / 2 + 85, HEIGHT / 2));
        featherBar.setProgress(100);
        assertTrue(Color.red(draw(image).getPixel(WIDTH / 2 + 85, HEIGHT / 2)) > 0xA0);

        // Lowering the bar below the middle lightens the edges with white instead.
        intensityBar.setProgress(0);
        int light = draw(image).getPixel(0, 0);
        // At intensity 0 all three channels at the corner exceed 0xF0, i.e. near-white.
        assertTrue(Integer.toHexString(light), Color.red(light) > 0xF0 && Color.green(light) > 0xF0 && Color.blue(light) > 0xF0);
    }

    @Test
    public void vignetteSaveIsListedInMyCreationsAndShownByThePreview() throws Exception {
        SENAVignetteActivity vignette = openVignette();
        ((SeekBar) vignette.findViewById(R.id.color_seek_bar)).setProgress(1024);
        ((SeekBar) vignette.findViewById(R.id.intensity_bar)).setProgress(100);

        // A file where the save folder goes: the PNG cannot be written, which is said, and nothing opens.
        File blocked = saveFolder();
        // createNewFile returns true only when nothing is at the path, so this also proves no
        // earlier save left the folder behind.
        blocked.getParentFile().mkdirs();
        assertTrue(blocked.createNewFile());
        vignette.findViewById(R.id.save_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Polls until the failure toast appears, for at most 100 rounds; the next assertion
        // reports a timeout.
        for (int i = 0; i < 100 && !"Save failed !".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Host.settle(1);
        }
        assertEquals("Save failed !", ShadowToast.getTextOfLatestToast());
        // A failed save starts no preview and leaves the session's image file unset.
        assertNull(shadowOf(vignette).getNextStartedActivityForResult());
        assertNull(AppSession.getInstance().getImageFile());
        // Removing the blocking file lets the next save create the real folder.
        assertTrue(blocked.delete());

        Intent previewIntent = save(vignette);

        File file = AppSession.getInstance().getImageFile();
        assertEquals(saveFolder(), file.getParentFile());
        // The name must be IMG_, then one or more digits, then .png.
        assertTrue(file.getName(), file.getName().matches("IMG_\\d+\\.png"));
        Bitmap png = android.graphics.BitmapFactory.decodeFile(file.getAbsolutePath());
        // The PNG keeps the canvas size and the vignette: a red corner and a grey centre, matching
        // what the view drew.
        assertEquals(WIDTH, png.getWidth());
        assertEquals(HEIGHT, png.getHeight());
        assertRed(png.getPixel(0, 0));
        assertEquals(GREY, png.getPixel(WIDTH / 2, HEIGHT / 2));
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());

        // The media store holds the file and the session points the preview at it.
        Uri uri = AppSession.getInstance().getImageUri();
        assertNotNull(uri);
        // The media store row's DATA column must hold the saved file's absolute path.
        try (Cursor c = app.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(file.getAbsolutePath(), c.getString(0));
        }

        SENAPreviewActivity preview = Robolectric.buildActivity(SENAPreviewActivity.class, previewIntent).setup().get();
        ImageView shown = preview.findViewById(R.id.imgPreview);
        // The cast fails if the preview shows anything other than a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        assertEquals(WIDTH, bitmap.getWidth());
        assertEquals(HEIGHT, bitmap.getHeight());
        assertRed(bitmap.getPixel(0, 0));

        // Opened after a save, the preview's Back goes to the home screen.
        preview.findViewById(R.id.btn_back).performClick();
        Intent home = shadowOf(preview).getNextStartedActivity();
        assertEquals(SENAMainActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP must be set on the home intent, and the preview must also finish.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(preview.isFinishing());

        // My Creations lists the saved image; a tap opens the preview on it.
        ActivityController<SENAMyCreationaActivity> creations = Robolectric.buildActivity(SENAMyCreationaActivity.class);
        RecyclerView grid = openCreations(creations);
        assertEquals(1, grid.getAdapter().getItemCount());
        ImageView thumb = grid.getChildAt(0).findViewById(R.id.creation);
        // The thumbnail may not be bound yet, so the loop polls up to 100 rounds for a drawable.
        for (int i = 0; i < 100 && thumb.getDrawable() == null; i++) {
            Host.settle(1);
        }
        assertNotNull("the grid shows the image", thumb.getDrawable());
        // Cleared so that the assertions after the tap prove the tap itself set the URI, the file
        // and the flag.
        AppSession.getInstance().setImageUri(null);
        AppSession.getInstance().setImageFile(null);
        grid.getChildAt(0).findViewById(R.id.parent).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(creations.get()).getNextStartedActivityForResult();
        assertEquals(SENAPreviewActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(uri, AppSession.getInstance().getImageUri());
        assertEquals(file.getAbsolutePath(), AppSession.getInstance().getImageFile().getAbsolutePath());
        assertTrue(AppSession.getInstance().isOpenedForResult());
    }

    @Test
    public void vignetteBackAsksHomeScreenOrPreviousScreen() {
        SENAVignetteActivity vignette = openVignette();
        vignette.findViewById(R.id.back_btn).performClick();
        // The back button shows a list dialog whose first two entries are checked by text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        assertEquals("Home Screen", items.getAdapter().getItem(0).toString());
        assertEquals("Previous Screen", items.getAdapter().getItem(1).toString());
        // Position 0 is Home Screen: it starts the main screen with CLEAR_TOP and finishes the
        // vignette.
        items.performItemClick(null, 0, 0);
        Intent home = shadowOf(vignette).getNextStartedActivity();
        assertEquals(SENAMainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(vignette.isFinishing());

        // A fresh screen is opened, because the first one has finished. The system back key shows
        // the same dialog, and position 1 finishes without starting anything.
        SENAVignetteActivity second = openVignette();
        second.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertNull(shadowOf(second).getNextStartedActivity());
        assertTrue(second.isFinishing());
    }

    @Test
    public void previewSharesToNamedAppOrChooserAndSetsAs() {
        Intent previewIntent = save(openVignette());
        Uri uri = AppSession.getInstance().getImageUri();
        SENAPreviewActivity preview = Robolectric.buildActivity(SENAPreviewActivity.class, previewIntent).setup().get();
        // Discards intents queued during save and setup, so the next read sees only the share.
        shadowOf(app).clearNextStartedActivities();

        // Through the chooser.
        preview.findViewById(R.id.btn_other).performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and its stream is the saved
        // image's URI.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(uri, shared.getParcelableExtra(Intent.EXTRA_STREAM));
        // The share text ends with the app's own package name.
        assertEquals("Create by Name Art Smoke Effect https://play.google.com/store/apps/details?id=" + preview.getPackageName(),
                shared.getStringExtra(Intent.EXTRA_TEXT));

        // To a named app: installed (WhatsApp) or not (Facebook, a toast).
        shadowOf(app).checkActivities(true);
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ShareActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // addDataType declares a checked MalformedMimeTypeException, rethrown as an assertion
            // failure.
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsapp, filter);
        preview.findViewById(R.id.btn_whatsapp).performClick();
        Intent toApp = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, toApp.getAction());
        assertEquals("com.whatsapp", toApp.getPackage());
        assertEquals("image/*", toApp.getType());
        assertEquals(uri, toApp.getParcelableExtra(Intent.EXTRA_STREAM));

        // No activity is registered for this package, so nothing starts and the toast names the
        // problem.
        preview.findViewById(R.id.btn_facebook).performClick();
        assertNull(shadowOf(preview).getNextStartedActivity());
        assertEquals("App is not installed", ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);

        // The menu's Set As.
        preview.findViewById(R.id.btn_delete).performClick();
        chooseMenuItem(R.id.setas);
        ShadowActivity.IntentForResult setAs = shadowOf(preview).getNextStartedActivityForResult();
        // Request code 200. The started intent wraps an ACTION_ATTACH_DATA intent for the image's
        // URI with type image/png.
        assertEquals(200, setAs.requestCode);
        Intent attach = setAs.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(uri, attach.getData());
        assertEquals("image/png", attach.getType());
    }

    @Test
    public void previewDeleteOnceConfirmedIsGoneFromMyCreations() throws Exception {
        save(openVignette());
        File file = AppSession.getInstance().getImageFile();
        assertTrue(file.exists());
        ActivityController<SENAMyCreationaActivity> creations = Robolectric.buildActivity(SENAMyCreationaActivity.class);
        RecyclerView grid = openCreations(creations);
        // The preview is reached through My Creations, so its result later goes back to the grid.
        grid.getChildAt(0).findViewById(R.id.parent).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(creations.get()).getNextStartedActivityForResult();
        SENAPreviewActivity preview = Robolectric.buildActivity(SENAPreviewActivity.class, opened.intent).setup().get();

        preview.findViewById(R.id.btn_delete).performClick();
        chooseMenuItem(R.id.delete);
        // Delete asks for confirmation through an IntentSender with request code 101 instead of
        // deleting directly.
        ShadowActivity.IntentSenderRequest request = shadowOf(preview).getLastIntentSenderRequest();
        assertEquals(101, request.requestCode);

        // Refused: the preview stays and so does the image.
        shadowOf(preview).callOnActivityResult(101, Activity.RESULT_CANCELED, null);
        assertFalse(preview.isFinishing());
        assertTrue(file.exists());

        // Allowed: the confirmation screen deletes it, the preview returns to My Creations, which reloads.
        request.send();
        // send() starts the confirmation activity through the application, so the application's
        // shadow queue holds its intent.
        Intent confirm = shadowOf(app).getNextStartedActivity();
        DeleteRequestActivity confirmation = Robolectric.buildActivity(DeleteRequestActivity.class, confirm).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(confirmation).getResultCode());
        // After the confirmation succeeds, the preview receives RESULT_OK: it finishes with
        // RESULT_OK and clears the opened-for-result flag.
        shadowOf(preview).callOnActivityResult(101, Activity.RESULT_OK, null);
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertFalse(AppSession.getInstance().isOpenedForResult());
        assertFalse(file.exists());

        // Feeding the preview's result back to My Creations makes it reload. The loop waits up to
        // 100 rounds for the grid to empty.
        shadowOf(creations.get()).receiveResult(opened.intent, Activity.RESULT_OK, null);
        for (int i = 0; i < 100 && grid.getAdapter().getItemCount() > 0; i++) {
            Host.settle(1);
        }
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void privacyLoadsRemotePageOnlineAndBundledPageOffline() throws Exception {
        SENAPrivacyPolicyActivity online = Robolectric.buildActivity(SENAPrivacyPolicyActivity.class).setup().get();
        // With the default connectivity state, the remote page is loaded and no toast appears.
        assertEquals("http://policies.example/privacy_policy.html",
                shadowOf((WebView) online.findViewById(R.id.webview)).getLastLoadedUrl());
        assertNull(ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Clearing both the mobile and the Wi-Fi network info makes the next privacy screen behave
        // as offline.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        SENAPrivacyPolicyActivity offline = Robolectric.buildActivity(SENAPrivacyPolicyActivity.class).setup().get();
        String local = shadowOf((WebView) offline.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/Privacypolicy.html", local);
        try (InputStream page = app.getAssets().open("Privacypolicy.html")) {
            // read() returns -1 on an empty stream, so this proves the bundled page exists and
            // holds at least one byte.
            assertTrue(page.read() >= 0);
        }
        assertEquals("Please connect to internet! ", ShadowToast.getTextOfLatestToast());
    }
}
