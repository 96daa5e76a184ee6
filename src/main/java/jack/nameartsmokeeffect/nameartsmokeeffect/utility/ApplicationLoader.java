/*
 * Sets up process-wide state when the application starts: it publishes itself, the application
 * context and a main-thread handler through static fields, sets ad request limits, saves a
 * composed string under "packname" in a private preferences file, and creates the open-ad manager.
 * Other code reaches these through the static fields. showOpenAd hands its callback on to that
 * manager, so it relies on onCreate having already run.
 */
package jack.nameartsmokeeffect.nameartsmokeeffect.utility;

import base.BaseApplication;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import jack.nameartsmokeeffect.nameartsmokeeffect.AppOpenManager;
import jack.nameartsmokeeffect.nameartsmokeeffect.R;

import java.util.Arrays;
import java.util.List;

import app.ads.AppInfo;
import app.ads.AspectRatios;

public class ApplicationLoader extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        context = getApplicationContext();
        // A handler bound to the main looper lets code on any thread post work to the UI thread.
        mainHandler = new Handler(context.getMainLooper());

        List<String> testDeviceIds = Arrays.asList(new String[0]);
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds)
                .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_PG).build();
        // This is set before the AppOpenManager is built, so that manager's requests follow the PG
        // rating and the empty test-device list.
        MobileAds.setRequestConfiguration(configuration);

        SharedPreferences.Editor editor = getSharedPreferences(this.getString(R.string.PREF), MODE_PRIVATE).edit();
        editor.putString("packname",  "707" + AppInfo.code + AspectRatios.label);

        editor.apply();
        editor.commit();


        // OPEN ADS
        appOpenManager = new AppOpenManager(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public static volatile Context context;
    public static volatile Handler mainHandler;

    /**
     * appOpenManager is assigned only in onCreate, so this call needs the application to be
     * created first.
     */
    public void showOpenAd(Activity activity, OpenAdCallback openAdCallback){
        appOpenManager.showAdWithCallback(activity, openAdCallback);
    }

    public static ApplicationLoader instance;
    public static AppOpenManager appOpenManager;

    /**
     * showOpenAd passes this callback unchanged to AppOpenManager.showAdWithCallback.
     */
    public interface OpenAdCallback {
        void onComplete();
    }
}
