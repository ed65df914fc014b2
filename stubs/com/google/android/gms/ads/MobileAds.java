/*
 * Stand-in for Google Mobile Ads, an ad service that cannot be had here. Only the members the app
 * calls; a requested ad counts as loaded, and showing it plays through its callbacks at once.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
