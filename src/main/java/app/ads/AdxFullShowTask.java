/*
 * Holds what a pending Adx interstitial show needs. AdManager.prepareAdxFullScreen creates it and
 * postAdxFullShow posts it, and when run it passes the show to the activity's UI thread through
 * AdxFullShowRunner.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

class AdxFullShowTask implements Runnable {
    final AdManager adManager;
    final Activity activity;
    final Context context;

    AdxFullShowTask(AdManager adManager, Activity activity, Context context) {
        this.adManager = adManager;
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void run() {
        // runOnUiThread runs the runner at once when already on the UI thread, which is the case
        // when postAdxFullShow posts this task to the main looper.
        activity.runOnUiThread(new AdxFullShowRunner(this));
    }
}
