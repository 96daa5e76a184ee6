/*
 * Tracks an AdMob interstitial while it is on screen and keeps shared static state in step.
 * AdState.canShowAd is false from the moment the ad shows until it is dismissed or fails, and each
 * dismissal starts loading the next interstitial through the AdManager and context held by the
 * load callback that attached this object.
 */
package app.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import appopen.AdState;

class AFullContentCallback extends FullScreenContentCallback {
    final AFullLoadCallback loadCallback;

    AFullContentCallback(AFullLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        AdManager.aFullLoading = false;
        AdManager.aFullRetry = false;
        AdState.canShowAd = true;
        // Dismissal cleared aFullLoading just above, so this reload is not skipped by the
        // single-request guard in loadFullScreen.
        this.loadCallback.adManager.loadFullScreen(this.loadCallback.context);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
        AdManager.aFullLoading = false;
        AdState.canShowAd = true;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent();
        AdManager.aFullLoading = false;
        AdState.canShowAd = false;
    }
}
