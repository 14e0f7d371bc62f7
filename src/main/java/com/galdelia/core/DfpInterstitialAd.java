/*
 * Loads and shows one full-screen interstitial through the Google Publisher interstitial API and
 * relays SDK events from adListener to the notify and reportFailure hooks of BaseAdManager. load()
 * rejects early when a load is already running, configuration is missing or the unit ID is empty,
 * and otherwise posts creation, the request and a 30 second timeout to the base handler. show()
 * cancels the timeout and displays the ad. A load failure or a close ends in destroy(), which
 * detaches the listener and drops interstitialAd on the handler.
 */
package com.galdelia.core;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

/**
 * AdMob DFP（旧DoubleClick for Publishers）インタースティシャル広告の実装。
 */
public final class DfpInterstitialAd extends BaseAdManager {

    // =============================
    // Singleton
    // =============================

    public static DfpInterstitialAd instance;

    /**
     * シングルトンインスタンスを取得。
     */
    public static DfpInterstitialAd getInstance() {
        if (instance == null) {
            instance = new DfpInterstitialAd();
        }
        return instance;
    }

    @Override
    public String getSourceName() {
        return "miseru_dfp";
    }

    // =============================
    // Fields
    // =============================

    public PublisherInterstitialAd interstitialAd;

    /**
     * One listener object is attached to each new PublisherInterstitialAd and detached again in
     * destroy().
     */
    public final AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            notifyLoaded();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            // Unknown codes map to UNKNOWN, and the raw code is reported alongside the label.
            String reason = describeError(errorCode);
            reportFailure(errorCode, reason);
            destroy();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            notifyOpened();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            notifyClosed();
            // Releasing after close means another display requires a new load().
            destroy();
        }
    };

    // =============================
    // Public methods
    // =============================

    public String getAdUnitId() {
        try {
            return AdConfig.getAdUnitId();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public boolean isAdLoaded(Activity activity) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return interstitialAd != null && interstitialAd.isLoaded();
        }
        // Off the main thread only a non-null reference counts, so this can return true while the
        // request is still pending.
        return interstitialAd != null;
    }

    @Override
    public void load(final Activity activity) {
        // Early rejections notify failure synchronously without posting anything to the handler.
        if (loading()) { notifyFailed(); return; }
        if (!isConfigured()) { notifyFailed(); return; }
        if (getAdUnitId().isEmpty()) { notifyFailed(); return; }

        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (ready(activity)) {
                    notifyAlreadyReady();
                    return;
                }

                notifyLoading();

                Context context = activity.getApplicationContext();
                MobileAds.initialize(context);

                // The unit ID and listener are set on the object before loadAd, which here takes
                // only the request.
                interstitialAd = new PublisherInterstitialAd(context);
                interstitialAd.setAdUnitId(getAdUnitId());
                interstitialAd.setAdListener(adListener);
                PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);

                timeoutTask = new TimeoutCallback() {
                    @Override
                    public void onTimeout() { handleTimeout(); }
                };
                // The 30000 ms timeout is stored in timeoutTask so that cancelTimeout() in show()
                // can remove it.
                getHandler().postDelayed(timeoutTask, 30000L);
            }
        });
    }

    @Override
    public void show(Activity activity) {
        if (!ready(activity)) return;
        cancelTimeout();
        // The activity argument is only used for the ready() check, because the SDK's show() takes
        // no arguments.
        interstitialAd.show();
    }

    @Override
    public void destroy() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (interstitialAd != null) {
                        // Detaching first stops later callbacks from this released ad from
                        // reaching the shared adListener.
                        interstitialAd.setAdListener(null);
                        interstitialAd = null;
                    }
                } catch (Exception ignored) {
                } finally {
                    // The finally block clears the field even when setAdListener throws.
                    interstitialAd = null;
                }
            }
        });
    }

    /**
     * Maps the four PublisherAdRequest error constants, for example ERROR_CODE_NETWORK_ERROR to
     * NETWORK_ERROR; any other value is UNKNOWN.
     */
    private String describeError(int errorCode) {
        switch (errorCode) {
            case PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR:
                return "INTERNAL_ERROR";
            case PublisherAdRequest.ERROR_CODE_INVALID_REQUEST:
                return "INVALID_REQUEST";
            case PublisherAdRequest.ERROR_CODE_NETWORK_ERROR:
                return "NETWORK_ERROR";
            case PublisherAdRequest.ERROR_CODE_NO_FILL:
                return "NO_FILL";
            default:
                return "UNKNOWN";
        }
    }
}
