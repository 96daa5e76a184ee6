// Stand-in for the Google Mobile Ads SDK, which no registry here serves: banner and native ad
// events. The methods do nothing, so subclasses may call super.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class AdListener {

    /**
     * How every banner and native load here ends: onAdFailedToLoad of the listener given, posted
     * to the main thread; nothing when there is no listener.
     */
    static void postFailure(final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(new LoadAdError("No ad is served (ads stand-in)"));
                }
            }
        });
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }
}
