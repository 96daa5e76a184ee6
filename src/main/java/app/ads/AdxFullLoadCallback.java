/*
 * Receives the result of an Adx interstitial load started by AdManager.loadAdxFullScreen and
 * stores it in the static AdManager.adxInterstitialAd, where showAdxFullScreen reads it.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

class AdxFullLoadCallback extends InterstitialAdLoadCallback {
    final AdManager adManager;
    final Context context;

    AdxFullLoadCallback(AdManager adManager, Context context) {
        this.adManager = adManager;
        this.context = context;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        super.onAdLoaded(interstitialAd);
        AdManager.adxInterstitialAd = interstitialAd;
        // The content callback keeps this object so a later dismissal can reload through the same
        // AdManager and context.
        interstitialAd.setFullScreenContentCallback(new AdxFullContentCallback(this));
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        AdManager.adxInterstitialAd = null;
        AdManager.adxFullLoading = false;
        // Clearing adxFullLoading and setting adxFullRetry makes the next prepareAdxFullScreen or
        // showAdxFullScreen call start a fresh load.
        AdManager.adxFullRetry = true;
    }
}
