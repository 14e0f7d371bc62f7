package com.easy.caculate.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.easy.caculate.Helpers.AdsBuilder.RewardHelper;
import com.galdelia.core.BaseAdManager;
import com.galdelia.core.DfpInterstitialAd;

/**
 * A screen of the app: it builds its view through getRootView and processCreateView, and shows an
 * interstitial when it opens, unless a reward is less than 20 minutes old.
 */
public abstract class AdsBaseFragment extends Fragment {
    public abstract View getRootView(LayoutInflater inflater, ViewGroup container);

    public abstract void processCreateView(View v);

    public abstract void reDrawMath();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = getRootView(inflater, container);
        processCreateView(v);
        // This runs on every onCreateView, so a recreated view asks for another interstitial.
        showInterstitial();
        return v;
    }

    /**
     * Loads the interstitial and shows it once loaded.
     */
    private void showInterstitial() {
        // When ad-free, both the load and the listener are skipped.
        if (RewardHelper.getInstance().isAdFree()) {
            return;
        }
        // The activity is captured now and shown into later, when loading finishes.
        final Activity activity = getActivity();
        DfpInterstitialAd ad = DfpInterstitialAd.getInstance();
        ad.setListener((manager, state) -> {
            // Only LOADED shows; other states do nothing.
            if (state == BaseAdManager.State.LOADED) {
                manager.show(activity);
            }
        });
        ad.load(activity);
    }
}
