// Stand-in for Google Mobile Ads' OnUserEarnedRewardListener: told when a rewarded ad pays its
// reward. No ad loads here, so it is never called.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
