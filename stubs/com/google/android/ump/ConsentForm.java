// Stand-in for Google's User Messaging Platform (consent), which no registry here serves: holds
// the listener type of the consent form, which the stand-in never shows.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {

        /**
         * formError is null when the form closed without error (always, in the stand-in).
         */
        void onConsentFormDismissed(FormError formError);
    }
}
