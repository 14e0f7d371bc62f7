/*
 * Stand-in for the Google Mobile Ads SDK, which no served package carries: an ad service is not
 * rebuilt here. It answers as MobileAds.loadAnswer says (loaded by default) and shows nothing.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class RewardedAd {
    private boolean loaded;

    /**
     * Both arguments are ignored; the SDK loads from this ad unit.
     */
    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        MobileAds.answer((ok, errorCode) -> {
            loaded = ok;
            if (ok) {
                callback.onRewardedAdLoaded();
            } else {
                callback.onRewardedAdFailedToLoad(errorCode);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Opens the ad, gives the reward and at once closes it.
     */
    public void show(Activity activity, RewardedAdCallback callback) {
        loaded = false;
        callback.onRewardedAdOpened();
        callback.onUserEarnedReward(new RewardItem() {
        });
        callback.onRewardedAdClosed();
    }
}
