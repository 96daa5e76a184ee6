/*
 * A single shared checker that reports whether the active network is available and connected;
 * AdManager calls it before each ad request.
 */
package app.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkChecker {
    private static NetworkChecker instance = new NetworkChecker();
    static Context appContext;
    ConnectivityManager connectivityManager;
    boolean connected = false;

    public NetworkChecker() {
    }

    /**
     * Returns the same instance to every caller; the context is only stored in appContext, while
     * isOnline works from its own argument.
     */
    public static NetworkChecker getInstance(Context ctx) {
        appContext = ctx;
        return instance;
    }

    public boolean isOnline(Context context) {
        try {
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            connected = networkInfo != null && networkInfo.isAvailable() &&
                    networkInfo.isConnected();
            return connected;
        } catch (Exception e) {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
        }
        // On an exception the last stored result is returned, so a failure after a successful
        // check still reports online, and a failure on the first call reports false.
        return connected;
    }
}
