/*
 * Receives the result of an interstitial load started by AdManager.loadFullScreen and stores it in
 * the static AdManager.interstitialAd, where showFullScreen reads it.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

class AFullLoadCallback extends InterstitialAdLoadCallback {
    final AdManager adManager;
    final Context context;

    AFullLoadCallback(AdManager adManager, Context context) {
        this.adManager = adManager;
        this.context = context;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        super.onAdLoaded(interstitialAd);
        AdManager.interstitialAd = interstitialAd;
        // The content callback keeps this object so a later dismissal can reload through the same
        // AdManager and context.
        interstitialAd.setFullScreenContentCallback(new AFullContentCallback(this));
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        AdManager.interstitialAd = null;
        AdManager.aFullLoading = false;
        // Clearing aFullLoading and setting aFullRetry makes the next prepareFullScreen or
        // showFullScreen call start a fresh load.
        AdManager.aFullRetry = true;
    }
}
