// Stand-in for the Google Mobile Ads SDK, which no registry here serves: a banner view that
// stays empty; every load reports onAdFailedToLoad on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No ad is ever requested, so the unit id and the size are not kept.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Returns at once; the failure reaches the listener set before the load.
     */
    public void loadAd(AdRequest request) {
        AdListener.postFailure(adListener);
    }
}
