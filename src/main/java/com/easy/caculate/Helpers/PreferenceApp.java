/*
 * Keeps the rated flag and the last reward time in the private "caculate" preferences file, which
 * is looked up again on each call.
 */
package com.easy.caculate.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.easy.caculate.AppController;

/**
 * The app's saved settings: whether the user rated it and when the last reward was earned.
 */
public class PreferenceApp {
    private static PreferenceApp instance;

    /**
     * Needs AppController's onCreate to have run first, because that is where the instance read
     * here is set.
     */
    private static SharedPreferences preferences() {
        return AppController.getInstance().getSharedPreferences("caculate", Context.MODE_PRIVATE);
    }

    public static PreferenceApp getInstance() {
        if (instance == null) {
            instance = new PreferenceApp();
        }
        return instance;
    }

    public void saveRating() {
        preferences().edit().putBoolean("rated", true).apply();
    }

    public void saveRewardTime(long time) {
        preferences().edit().putLong("reward_time", time).apply();
    }

    /**
     * Gives 0 when no reward time has ever been saved.
     */
    public long getRewardTime() {
        return preferences().getLong("reward_time", 0);
    }
}
