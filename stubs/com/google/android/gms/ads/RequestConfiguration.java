// Stand-in for the Google Mobile Ads SDK, which no registry here serves: request settings,
// kept but never used since no ad is ever requested.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class RequestConfiguration {
    public static final String MAX_AD_CONTENT_RATING_PG = "PG";

    private final List<String> testDeviceIds;
    private final String maxAdContentRating;

    RequestConfiguration(List<String> testDeviceIds, String maxAdContentRating) {
        this.testDeviceIds = testDeviceIds;
        this.maxAdContentRating = maxAdContentRating;
    }

    public static class Builder {
        private List<String> testDeviceIds = new ArrayList<String>();
        private String maxAdContentRating;

        public Builder() {
        }

        public Builder setTestDeviceIds(List<String> ids) {
            this.testDeviceIds = new ArrayList<String>(ids);
            return this;
        }

        public Builder setMaxAdContentRating(String rating) {
            this.maxAdContentRating = rating;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(testDeviceIds, maxAdContentRating);
        }
    }
}
