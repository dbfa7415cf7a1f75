// Stand-in for Google Mobile Ads' InitializationStatus: no ad network here, so it holds no adapters.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
