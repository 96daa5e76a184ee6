// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the result of an
// interstitial load. The methods do nothing, so subclasses may call super.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
