package com.easy.caculate.Helpers.AdsBuilder;

import android.app.Activity;

import com.easy.caculate.Helpers.PreferenceApp;
import com.galdelia.core.AdmobRewardedAd;
import com.galdelia.core.BaseAdManager;

/**
 * Shows the rewarded ad; its reward frees the app from interstitials for the next 20 minutes.
 */
public class RewardHelper {
    /**
     * 20 × 60 × 1000 = 1,200,000 ms. The L makes the product a long.
     */
    public static final long AD_FREE_MILLIS = 20 * 60 * 1000L;
    private static RewardHelper instance;

    public static RewardHelper getInstance() {
        if (instance == null) {
            instance = new RewardHelper();
        }
        return instance;
    }

    /**
     * Loads the rewarded ad when it is not ready and shows it once it is.
     */
    public void show(final Activity activity) {
        AdmobRewardedAd ad = AdmobRewardedAd.getInstance();
        // The listener captures this activity. The ad shows in it as soon as it loads, and only
        // REWARDED starts the ad-free window.
        ad.setListener((manager, state) -> {
            if (state == BaseAdManager.State.LOADED) {
                manager.show(activity);
            } else if (state == BaseAdManager.State.REWARDED) {
                PreferenceApp.getInstance().saveRewardTime(System.currentTimeMillis());
            }
        });
        ad.load(activity);
    }

    /**
     * Whether a reward earned less than 20 minutes ago keeps interstitials away.
     */
    public boolean isAdFree() {
        // With no saved reward the stored 0 makes the difference huge, so this is false. A reward
        // at t keeps it true through t + 19:59 and false from t + 20:00, because the test is
        // strict.
        return System.currentTimeMillis() - PreferenceApp.getInstance().getRewardTime() < AD_FREE_MILLIS;
    }
}
