// Stand-in for the Google Mobile Ads SDK, which no registry here serves: banner and native ad
// events. The methods do nothing, so subclasses may call super.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }
}
