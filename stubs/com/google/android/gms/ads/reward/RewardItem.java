/*
 * Stand-in for Google Mobile Ads, an ad service that cannot be had here. Only the members the app
 * calls; a requested ad counts as loaded, and showing it plays through its callbacks at once.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
