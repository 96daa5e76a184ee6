/*
 * Tracks an Adx interstitial while it is on screen and keeps shared static state in step.
 * AdState.canShowAd is false from showing until dismissal or failure, and each dismissal starts
 * the next Adx load through the AdManager and context held by the load callback that attached this
 * object.
 */
package app.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import appopen.AdState;

class AdxFullContentCallback extends FullScreenContentCallback {
    final AdxFullLoadCallback loadCallback;

    AdxFullContentCallback(AdxFullLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        AdManager.adxFullLoading = false;
        AdManager.adxFullRetry = false;
        AdState.canShowAd = true;
        // Dismissal cleared adxFullLoading just above, so this reload is not skipped by the guard
        // in loadAdxFullScreen.
        this.loadCallback.adManager.loadAdxFullScreen(this.loadCallback.context);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
        AdManager.adxFullLoading = false;
        AdState.canShowAd = true;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent();
        AdManager.adxFullLoading = false;
        AdState.canShowAd = false;
    }
}
