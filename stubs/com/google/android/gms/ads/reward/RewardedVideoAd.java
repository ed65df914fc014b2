/*
 * Stand-in for Google Mobile Ads, an ad service that cannot be had here. Only the members the app
 * calls; a requested ad counts as loaded, and showing it plays through its callbacks at once.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {
        loaded = true;
        if (listener != null) {
            listener.onRewardedVideoAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Plays the whole video at once: opened, started, completed, rewarded and closed, in that order.
     */
    public void show() {
        loaded = false;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        listener.onRewardedVideoCompleted();
        listener.onRewarded(new RewardItem() {
        });
        listener.onRewardedVideoAdClosed();
    }

    /**
     * Lets go of the listener, so the screen that set it can be freed.
     */
    public void destroy(Context context) {
        listener = null;
        loaded = false;
    }
}
