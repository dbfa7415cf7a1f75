// Stand-in for Google Mobile Ads' LoadAdError: no ad network here, so every load fails with
// "no fill" (AdRequest.ERROR_CODE_NO_FILL).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
