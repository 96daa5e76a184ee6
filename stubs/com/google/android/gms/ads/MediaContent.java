// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the media of a native
// ad (none is ever served).
package com.google.android.gms.ads;

public interface MediaContent {

    VideoController getVideoController();
}
