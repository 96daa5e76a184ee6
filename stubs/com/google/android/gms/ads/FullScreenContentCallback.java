// Stand-in for the Google Mobile Ads SDK, which no registry here serves: full-screen ad events.
// The methods do nothing, so subclasses may call super.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
