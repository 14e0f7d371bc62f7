/*
 * Loads and shows one rewarded ad through the Google Mobile Ads rewarded API and passes every SDK
 * event to the notify and reportFailure hooks inherited from BaseAdManager. load() rejects a
 * request early when a load is in progress, configuration is missing or the unit ID is empty.
 * Otherwise it posts the real work to the base handler, which creates the RewardedAd, starts the
 * request with loadCallback and schedules a 30 second timeout. show() cancels that timeout and
 * hands rewardedCallback to the SDK, and load failure, show failure and closing all end in
 * destroy(), which clears rewardedAd on the same handler.
 */
package com.galdelia.core;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * AdMob リワード広告の責務を担うソースクラス。
 *
 * <p>シングルトンとして動作し、{@link RewardedAdLoadCallback} と
 * {@link RewardedAdCallback} を使用して
 * 読み込み・表示を制御する。
 */
public final class AdmobRewardedAd extends BaseAdManager {

    // =============================
    // Singleton
    // =============================

    public static AdmobRewardedAd instance;

    /**
     * このソースクラスのシングルトンインスタンスを取得する。
     *
     * @return ソースクラスのインスタンス
     */
    public static AdmobRewardedAd getInstance() {
        // Created on first call and then reused, so rewardedAd and both callback objects below are
        // shared by every caller.
        if (instance == null) {
            instance = new AdmobRewardedAd();
        }
        return instance;
    }

    /**
     * ソース名を返す。
     *
     * @return ソース名文字列
     */
    @Override
    public String getSourceName() {
        return "shohin_admob";
    }

    // =============================
    // Fields
    // =============================

    public RewardedAd rewardedAd;

    /**
     * One listener object serves every loadAd call, because it is a final field of the singleton
     * rather than being built per load.
     */
    public final RewardedAdLoadCallback loadCallback =
            new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    super.onRewardedAdLoaded();
                    notifyLoaded();
                }

                @Override
                public void onRewardedAdFailedToLoad(int errorCode) {
                    super.onRewardedAdFailedToLoad(errorCode);
                    // The SDK code is turned into a readable label, and the raw code is reported
                    // next to it; codes outside the four known constants become UNKNOWN.
                    String reason = describeLoadError(errorCode);
                    reportFailure(errorCode, reason);
                    // Dropping the failed ad matters because isAdLoaded() called off the main
                    // thread only checks that rewardedAd is non-null and would otherwise keep
                    // answering true.
                    destroy();
                }
            };

    /**
     * Passed to the SDK in show(); it covers the display phase, from opening through reward to
     * closing.
     */
    public final RewardedAdCallback rewardedCallback = new RewardedAdCallback() {
        @Override
        public void onRewardedAdOpened() {
            super.onRewardedAdOpened();
            notifyOpened();
        }

        @Override
        public void onUserEarnedReward(RewardItem reward) {
            // The RewardItem's type and amount are not passed on; only the fact that a reward was
            // earned is notified.
            notifyRewardEarned();
        }

        @Override
        public void onRewardedAdFailedToShow(int errorCode) {
            super.onRewardedAdFailedToShow(errorCode);
            String reason = describeShowError(errorCode);
            reportFailure(errorCode, reason);
            destroy();
        }

        @Override
        public void onRewardedAdClosed() {
            super.onRewardedAdClosed();
            notifyClosed();
            // A shown rewarded ad is released after closing, so the next display needs a new
            // load(); showing the same object again would end in the AD_REUSED case below.
            destroy();
        }
    };

    // =============================
    // Public overrides
    // =============================

    /**
     * AdMob の設定されたリワード広告ユニット ID を返す。
     *
     * @return 広告ユニット ID。取得に失敗した場合は空文字列
     */
    public String getAdUnitId() {
        // Any exception from AdConfig becomes an empty string, which load() rejects with
        // notifyFailed().
        try {
            return AdConfig.getAdUnitId();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * AdMob SDK が報告する広告の準備状態を反映する。
     *
     * <p>メインスレッド以外ではローカルの
     * {@code rewardedAd} 参照を代用して SDK の
     * {@code isLoaded()} 呼び出しを回避する。
     *
     * @param activity 現在の Activity
     * @return 広告が準備完了の場合 {@code true}
     */
    @Override
    public boolean isAdLoaded(Activity activity) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return rewardedAd != null && rewardedAd.isLoaded();
        }
        // Off the main thread a non-null reference counts as loaded, so a background caller sees
        // true between loadAd and onRewardedAdLoaded.
        return rewardedAd != null;
    }

    /**
     * アプリ Context から新しいリワード広告を読み込む。
     *
     * @param activity 読み込みリクエストのトリガーとなる Activity
     */
    @Override
    public void load(final Activity activity) {
        // Each early rejection reports failure synchronously on the caller's thread, before
        // anything is posted to the handler.
        if (loading()) { notifyFailed(); return; }
        if (!isConfigured()) { notifyFailed(); return; }
        if (getAdUnitId().isEmpty()) { notifyFailed(); return; }

        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Checked inside the posted task, so the answer reflects the state when the
                // handler runs rather than when load() was called.
                if (ready(activity)) {
                    notifyAlreadyReady();
                    return;
                }

                notifyLoading();

                // The application context is used so the ad object does not hold a reference to
                // the Activity that triggered the load.
                Context context = activity.getApplicationContext();
                MobileAds.initialize(context);

                // Each load builds a fresh RewardedAd bound to the current unit ID and replaces
                // any previous reference.
                rewardedAd = new RewardedAd(context, getAdUnitId());
                AdRequest adRequest = new AdRequest.Builder().build();
                rewardedAd.loadAd(adRequest, loadCallback);

                // The task is kept in the shared timeoutTask field so show() can cancel it through
                // cancelTimeout(); the delay of 30000 ms is 30 seconds.
                timeoutTask = new TimeoutCallback() {
                    @Override
                    public void onTimeout() { handleTimeout(); }
                };
                getHandler().postDelayed(timeoutTask, 30000L);
            }
        });
    }

    /**
     * 読み込み済みのリワード広告を Activity に表示する。
     *
     * @param activity 広告を表示する Activity
     */
    @Override
    public void show(Activity activity) {
        if (!ready(activity)) return;
        // The pending timeout is cancelled before the ad is displayed, so the timeout task does
        // not run handleTimeout() while the ad is on screen.
        cancelTimeout();
        rewardedAd.show(activity, rewardedCallback);
    }

    /**
     * 保持しているリワード広告インスタンスを解放する。
     */
    @Override
    public void destroy() {
        // Clearing runs on the handler, so it is ordered after any load task already posted there.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (rewardedAd != null) {
                        rewardedAd = null;
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Covers the four AdRequest load error constants; for example, ERROR_CODE_NO_FILL yields
     * NO_FILL, and any other value yields UNKNOWN.
     */
    private String describeLoadError(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return "INTERNAL_ERROR";
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return "INVALID_REQUEST";
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return "NETWORK_ERROR";
            case AdRequest.ERROR_CODE_NO_FILL:
                return "NO_FILL";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Uses the same scheme for show errors, based on the RewardedAdCallback constants;
     * ERROR_CODE_APP_NOT_FOREGROUND is shortened to NOT_FOREGROUND.
     */
    private String describeShowError(int errorCode) {
        switch (errorCode) {
            case RewardedAdCallback.ERROR_CODE_AD_REUSED:
                return "AD_REUSED";
            case RewardedAdCallback.ERROR_CODE_INTERNAL_ERROR:
                return "INTERNAL_ERROR";
            case RewardedAdCallback.ERROR_CODE_NOT_READY:
                return "NOT_READY";
            case RewardedAdCallback.ERROR_CODE_APP_NOT_FOREGROUND:
                return "NOT_FOREGROUND";
            default:
                return "UNKNOWN";
        }
    }
}
