// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the error of a failed
// load. Every load in this stand-in ends with one.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
