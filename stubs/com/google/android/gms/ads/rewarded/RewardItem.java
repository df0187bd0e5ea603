// Stand-in for Google Mobile Ads' RewardItem: the reward for watching a rewarded ad. The callers
// only need to know that one was earned, so it carries nothing.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
