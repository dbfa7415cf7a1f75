// Stand-in for Google Mobile Ads' FullScreenContentCallback: told when a full-screen ad shows,
// fails to show or is dismissed. No ad loads here, so it is never called.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
