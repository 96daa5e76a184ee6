/*
 * Manages one app-open ad for the whole process. It tracks the foreground activity through
 * activity lifecycle callbacks and, when the process returns to the foreground, shows or preloads
 * the ad. The constructor registers both observers, so the instance must be built with the
 * application object before any callbacks can arrive. loadAd fills appOpenAd asynchronously, and
 * showAdIfAvailable displays it; on dismissal it clears the ad and loads the next one.
 * showAdWithCallback serves callers that must wait for the ad: it loads one on demand if none is
 * ready, and each path ends in the caller's onComplete. Both showing paths are gated by the
 * "isAdOpen" preference.
 */
package jack.nameartsmokeeffect.nameartsmokeeffect;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import jack.nameartsmokeeffect.nameartsmokeeffect.utility.ApplicationLoader;

import appopen.AdState;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Static and public, so it is shared by every instance. It becomes true when an ad reports it
     * is on screen and false on dismissal, and it keeps showAdIfAvailable from starting a second
     * ad.
     */
    public static boolean isShowingAd = false;

    private final Application application;
    /**
     * Holds the loaded ad that has not been shown yet. A null value means none is ready, and that
     * is the only test isAdAvailable makes.
     */
    public AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Set when an activity starts or resumes. It is cleared whenever any activity is destroyed,
     * and while it is null, loadAd and onStart do not load.
     */
    public Activity currentActivity;
    /**
     * Written only by the load started in showAdWithCallback, as epoch milliseconds.
     */
    public long loadTime = 0;
    /**
     * Assigned in the constructor and read for the "isAdOpen" flag and the "AdOpen" ad unit id.
     */
    SharedPreferences preferences;

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }


    /**
     * Starts an asynchronous load only when no ad is cached and an activity is known. A failed
     * load leaves appOpenAd null, so the next call tries again.
     */
    public void loadAd() {
        if (!isAdAvailable()) {
            loadCallback =
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            AppOpenManager.this.appOpenAd = ad;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                        }
                    };

            AdRequest request = createAdRequest();
            if (currentActivity != null)
                AppOpenAd.load(
                        this.application, preferences.getString("AdOpen", application.getResources().getString(R.string.admob_open_ads_id)),
                        request,
                        AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                        loadCallback);
        }
    }

    public boolean isAdAvailable() {
        return (appOpenAd != null);
    }

    /**
     * When nothing is showing and an ad is ready, this attaches callbacks and shows the ad on
     * currentActivity. Otherwise it only starts a load, so a later call can show the ad.
     */
    public void showAdIfAvailable() {
        if (!isShowingAd && isAdAvailable()) {
            Log.d(AppOpenManager.class.getSimpleName(), "Will show ad.");
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // The used ad must be cleared before loadAd runs, because loadAd skips
                            // loading while appOpenAd is non-null.
                            appOpenAd = null;
                            isShowingAd = false;
                            loadAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.d(AppOpenManager.class.getSimpleName(), "Error display show ad." + adError.getMessage());
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };
            Log.d(AppOpenManager.class.getSimpleName(), String.valueOf(currentActivity));

            // The callback is attached before show so that the showing and dismissal events reach
            // it.
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);

        } else {
            Log.d(AppOpenManager.class.getSimpleName(), "Can not show ad.");
            loadAd();
        }
    }

    /**
     * The preferences file is named by the app_preferences_name resource, the same file the
     * activities read and write.
     */
    public AppOpenManager(ApplicationLoader application) {
        this.application = application;
        this.preferences = application.getSharedPreferences(application.getString(R.string.app_preferences_name), Context.MODE_PRIVATE);
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Log.d("Data", "onActivityCreated: ====> create");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d("Data", "onActivityCreated: ====> destroy");
        // Cleared no matter which activity was destroyed. Ads are not loaded again until another
        // activity starts or resumes.
        currentActivity = null;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d("Data", "onActivityCreated: ====> pause");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d("Data", "onActivityCreated: ====> resume");
        currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity,
                                            Bundle bundle) {
        Log.d("Data", "onActivityCreated: ====> save");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d("Data", "onActivityCreated: ====> started");
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d("Data", "onActivityCreated: ====> stopped");
    }

    /**
     * Runs each time the app returns to the foreground. It needs both the "isAdOpen" preference
     * and AdState.loadOnResumeAppOpen. If no activity is known or showing is not allowed, it only
     * preloads.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {

        if (preferences.getBoolean("isAdOpen", false) && AdState.loadOnResumeAppOpen) {
            if (currentActivity != null && AdState.canShowAd) {
                showAdIfAvailable();
            } else {
                loadAd();
            }
        }
        Log.d(AppOpenManager.class.getSimpleName(), "onStart");
    }

    /**
     * Shows an app-open ad on the given activity and calls callback.onComplete when the user
     * dismisses it, or when it fails to load or to show. If "isAdOpen" is false, it completes at
     * once. For example, with nothing cached, a fresh load starts and the ad is shown as soon as
     * it arrives; with an ad cached and nothing showing, the cached ad is shown directly.
     */
    public void showAdWithCallback(Activity activity, ApplicationLoader.OpenAdCallback callback) {
        // This branch is also taken while an ad is already showing; in that case a new load starts
        // instead of using the cached ad.
        if ((isShowingAd || !isAdAvailable()) && preferences.getBoolean("isAdOpen", false)) {
            loadCallback =
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            AppOpenManager.this.appOpenAd = ad;
                            AppOpenManager.this.loadTime = (new Date()).getTime();
                            AppOpenManager.this.appOpenAd.setFullScreenContentCallback(
                                    new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            appOpenAd = null;
                                            isShowingAd = false;
                                            loadAd();
                                            callback.onComplete();
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            callback.onComplete();
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            isShowingAd = true;
                                        }
                                    });
                            // Shown on the activity passed in by the caller, not on
                            // currentActivity.
                            AppOpenManager.this.appOpenAd.show(activity);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // A failed load still completes, so the caller is never left waiting
                            // for an ad that will not come.
                            callback.onComplete();
                        }
                    };
            Context context = this.application;
            AppOpenAd.load(context, this.preferences.getString("AdOpen", context.getResources().getString(R.string.admob_open_ads_id)), createAdRequest(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, this.loadCallback);
        } else if (preferences.getBoolean("isAdOpen", false)) {
            // Reached only when an ad is cached, nothing is showing and the "isAdOpen" flag is on.
            AppOpenManager.this.appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            appOpenAd = null;
                            isShowingAd = false;
                            loadAd();
                            callback.onComplete();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            callback.onComplete();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    });
            AppOpenManager.this.appOpenAd.show(activity);
        } else {
            callback.onComplete();
        }
    }


}
