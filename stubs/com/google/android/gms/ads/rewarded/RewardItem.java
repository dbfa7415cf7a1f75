// Stand-in for Google Mobile Ads' RewardItem: the reward a rewarded ad pays (none load here).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
