package app.ads;

import android.app.Activity;
import android.content.Context;

/**
 * Posted by postAdxFullShow. It forwards to the activity's UI thread and holds the activity and
 * context until it runs.
 */
class AdxFullShowTask implements Runnable {
    final AdManager adManager;
    final Activity activity;
    final Context context;

    AdxFullShowTask(AdManager adManager2, Activity activity2, Context context2) {
        this.adManager = adManager2;
        this.activity = activity2;
        this.context = context2;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new AdxFullShowRunner(this));
    }
}
