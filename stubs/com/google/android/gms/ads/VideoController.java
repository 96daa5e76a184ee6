// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the video controls of
// a native ad; the app only fetches it.
package com.google.android.gms.ads;

public class VideoController {

    VideoController() {
    }
}
