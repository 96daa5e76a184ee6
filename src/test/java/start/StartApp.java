package start;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.nabinbhandari.android.permissions.PermissionsActivity;

import app.ads.AppUtils;
import contentserver.ContentServer;
import testsupport.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start command (the host's part, not the app's): `mvn test -Dtest=StartApp`.
 * Starts the content server stand-in on port 8089 (where the app's ad-configuration request goes) and
 * points AppUtils.baseUrl at it, then runs the app under Robolectric from the launcher activity its
 * manifest declares. It grants the storage permissions when the app asks for them, as a user would,
 * follows the launcher to the next screen it opens (the home screen), writes a screenshot of each
 * screen into target/start/ and prints which screens were shown.
 * The class name does not end in Test, so a plain `mvn test` does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    private static final int PORT = 8089;
    private static final File OUT = new File("target/start");

    private final List<String> shown = new ArrayList<String>();

    @Test
    public void start() throws Exception {
        ContentServer server = new ContentServer();
        AppUtils.baseUrl = server.start(PORT);
        try {
            Application app = RuntimeEnvironment.getApplication();
            OUT.mkdirs();

            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            assertNotNull("the manifest declares no launcher activity", launch);
            Activity launcher = show(launch);

            Activity next = null;
            for (int i = 0; i < 600 && next == null; i++) {
                Intent started = shadowOf(app).getNextStartedActivity();
                if (started == null) {
                    Host.settle(1);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                } else if (started.getComponent() != null
                        && started.getComponent().getClassName().equals(PermissionsActivity.class.getName())) {
                    grant(app, Robolectric.buildActivity(PermissionsActivity.class, started).setup().get());
                } else if (started.getComponent() != null
                        && started.getComponent().getPackageName().equals(app.getPackageName())) {
                    next = show(started);
                }
            }
            assertNotNull(launcher.getClass().getSimpleName() + " opened no other screen", next);
            System.out.println("Start: screens shown: " + String.join(" -> ", shown)
                    + " (screenshots in " + OUT.getPath() + "/)");
        } finally {
            server.stop();
        }
    }

    /**
     * Answers the permission request of the permissions stand-in the way a user who allows it does.
     */
    private void grant(Application app, Activity asking) {
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        System.out.println("Start: " + asking.getClass().getSimpleName() + " asked for "
                + String.join(", ", request.requestedPermissions) + ": granted");
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private Activity show(Intent intent) throws Exception {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        Host.settle(5);
        String name = activity.getClass().getSimpleName();
        shown.add(name);
        File png = new File(OUT, shown.size() + "-" + name + ".png");
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start: screen " + shown.size() + ": " + name + " -> " + png.getPath());
        return activity;
    }
}
