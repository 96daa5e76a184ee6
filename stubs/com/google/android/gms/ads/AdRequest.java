// Stand-in for the Google Mobile Ads SDK, which no registry here serves: an ad request carries
// nothing, since no ad is ever served.
package com.google.android.gms.ads;

public class AdRequest {

    AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
