/*
 * Static helpers and shared drawing state: canvas size, background colour, the chosen category, a
 * storage path and screen density. density and storagePath are read from ApplicationLoader.context
 * when the class initializes, so that context must be set before any member is first used. dpToPx
 * scales by density, and isNetworkAvailable checks mobile and Wi-Fi and shows a toast when neither
 * is up.
 */
package app.ads;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.gson.classes.CategoryEntity;

import jack.nameartsmokeeffect.nameartsmokeeffect.utility.ApplicationLoader;

public abstract class AppUtils {
    /**
     * Only backgroundColor has an initializer: opaque black in ARGB. canvasHeight starts at 0.
     */
    public static int canvasHeight, backgroundColor = 0xFF000000;
    public static CategoryEntity selectedCategory;
    public static String storagePath = ApplicationLoader.context.getFilesDir() + "/SmokeNameart/", baseUrl = "http://content.example/";
    public static float density = 1;
    public static int canvasWidth;

    static {
        // Replaces the initial 1 with the device density when the class loads; dpToPx reads this
        // value.
        density = ApplicationLoader.context.getResources().getDisplayMetrics().density;
    }

    /**
     * Rounds up so small non-zero values never become 0 pixels: at density 2.75, 1 dp gives
     * ceil(2.75) = 3 and 0.5 dp gives ceil(1.375) = 2.
     */
    public static int dpToPx(final float value) {
        if (value == 0) {
            return 0;
        }
        return (int) Math.ceil(density * value);
    }

    /**
     * Reads from Resources.getSystem() rather than an app context.
     */
    public static int screenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) ApplicationLoader.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo mobileNetwork = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetwork = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                // Either transport counts, and a network that is still connecting counts as
                // available.
                if ((mobileNetwork != null && mobileNetwork.isConnectedOrConnecting()) ||
                        (wifiNetwork != null && wifiNetwork.isConnectedOrConnecting())) {
                    return true;
                } else {
                    Toast.makeText(ApplicationLoader.context, "Please connect to Internet...", Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                Toast.makeText(ApplicationLoader.context, "Please connect to Internet...", Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ApplicationLoader.context, "Please connect to Internet...", Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
