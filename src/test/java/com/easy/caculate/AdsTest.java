/*
 * Robolectric tests of the ad and rating flows around MainActivity: the interstitial on opening a
 * screen, the rating dialog, the rewarded ad-free window, and failed and timed-out loads. The ad
 * singletons are cleared before each test and the load answer is reset after it.
 * MobileAds.loadAnswer sets how the next ad load answers, and idling the main looper runs the
 * tasks and timers the managers posted.
 */
package com.easy.caculate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.easy.caculate.Activitys.MainActivity;
import com.easy.caculate.Helpers.AdsBuilder.RewardHelper;
import com.easy.caculate.Helpers.PreferenceApp;
import com.galdelia.core.AdmobRewardedAd;
import com.galdelia.core.BaseAdManager.State;
import com.galdelia.core.DfpInterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Before
    public void newManagers() {
        // Clearing the singletons gives each test new managers that start in IDLE.
        DfpInterstitialAd.instance = null;
        AdmobRewardedAd.instance = null;
    }

    @After
    public void answerLoaded() {
        // Reset after every test so that a failing or silent answer does not carry over into the
        // next one.
        MobileAds.loadAnswer = MobileAds.LOADED;
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null once the latest dialog is closed, so assertNull(dialog()) checks that it
        // was dismissed.
        return dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    private static boolean rated() {
        // Reads the "rated" flag from the "caculate" preferences; it is false when the flag was
        // never written.
        return AppController.getInstance().getSharedPreferences("caculate", Context.MODE_PRIVATE).getBoolean("rated", false);
    }

    @Test
    public void openingAScreenShowsAnInterstitial() {
        MainActivity activity = start();
        // Starting the activity already shows and closes an interstitial; idling the looper then
        // runs the posted work, after which the ad object is gone.
        assertEquals(State.CLOSED, DfpInterstitialAd.getInstance().getState());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DfpInterstitialAd.getInstance().interstitialAd);
        Screen.tap(activity.getWindow().getDecorView(), "Programmer");
        assertEquals(State.CLOSED, DfpInterstitialAd.getInstance().getState());
    }

    @Test
    public void fiveStarsRateAndOpenTheStoreListing() {
        MainActivity activity = start();
        Screen.tap(activity.getWindow().getDecorView(), "Rate");
        // Five stars followed by the positive button marks the app rated and opens the store
        // listing.
        dialog().findViewById(R.id.btnStar5).performClick();
        dialog().findViewById(R.id.btnPositive).performClick();
        assertTrue(rated());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.easy.caculate", intent.getData().toString());
        assertNull(dialog());
    }

    @Test
    public void fewerStarsOnlyThankTheUser() {
        MainActivity activity = start();
        Screen.tap(activity.getWindow().getDecorView(), "Rate");
        dialog().findViewById(R.id.btnStar5).performClick();
        // Choosing three stars after five replaces the choice, so only a thank-you toast follows
        // and no activity starts.
        dialog().findViewById(R.id.btnStar3).performClick();
        dialog().findViewById(R.id.btnPositive).performClick();
        assertTrue(rated());
        assertEquals("Thank you so much for your rating!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void laterClosesWithoutRating() {
        MainActivity activity = start();
        Screen.tap(activity.getWindow().getDecorView(), "Rate");
        dialog().findViewById(R.id.btnNegative).performClick();
        assertFalse(rated());
        assertNull(dialog());
    }

    @Test
    public void theRewardedAdFreesTheAppFromInterstitialsFor20Minutes() {
        MainActivity activity = start();
        Screen.tap(activity.getWindow().getDecorView(), "Ad-free");
        Screen.tap(dialog().findViewById(R.id.btnShowAds));
        assertEquals(State.CLOSED, AdmobRewardedAd.getInstance().getState());
        // The reward time must be within 1000 ms of now.
        assertEquals(System.currentTimeMillis(), PreferenceApp.getInstance().getRewardTime(), 1000);
        assertNull(dialog());

        // The singleton is cleared so that IDLE reflects only the next screen opening: no
        // interstitial is tried during the ad-free window.
        DfpInterstitialAd.instance = null;
        Screen.tap(activity.getWindow().getDecorView(), "Programmer");
        assertEquals(State.IDLE, DfpInterstitialAd.getInstance().getState());
    }

    @Test
    public void theAdFreeWindowEndsAfter20Minutes() {
        long now = System.currentTimeMillis();
        // A reward saved one minute inside the window blocks the interstitial; one saved one
        // minute past it lets the interstitial show and close.
        PreferenceApp.getInstance().saveRewardTime(now - RewardHelper.AD_FREE_MILLIS + 60000);
        start();
        assertEquals(State.IDLE, DfpInterstitialAd.getInstance().getState());
        PreferenceApp.getInstance().saveRewardTime(now - RewardHelper.AD_FREE_MILLIS - 60000);
        start();
        assertEquals(State.CLOSED, DfpInterstitialAd.getInstance().getState());
    }

    @Test
    public void closeLeavesTheRewardedAdAlone() {
        MainActivity activity = start();
        Screen.tap(activity.getWindow().getDecorView(), "Ad-free");
        Screen.tap(dialog().findViewById(R.id.btnClose));
        assertNull(dialog());
        // Closing the dialog leaves the rewarded ad untouched in IDLE.
        assertEquals(State.IDLE, AdmobRewardedAd.getInstance().getState());
    }

    @Test
    public void aFailedLoadIsReportedAndDropsTheAd() {
        MobileAds.loadAnswer = AdRequest.ERROR_CODE_NO_FILL;
        start();
        shadowOf(Looper.getMainLooper()).idle();
        DfpInterstitialAd ad = DfpInterstitialAd.getInstance();
        assertEquals(State.FAILED, ad.getState());
        // A no-fill answer is logged under the tag "miseru_dfp" as the code followed by the
        // reason.
        assertEquals("3 NO_FILL", ShadowLog.getLogsForTag("miseru_dfp").get(0).msg);
        assertNull(ad.interstitialAd);
    }

    @Test
    public void aLoadWithNoAnswerTimesOutAfter30Seconds() {
        MobileAds.loadAnswer = MobileAds.NO_ANSWER;
        start();
        DfpInterstitialAd ad = DfpInterstitialAd.getInstance();
        assertEquals(State.LOADING, ad.getState());
        // After 29 s the load is still running; one more second reaches the 30 s timeout, which
        // logs "-1 TIMEOUT" and drops the ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(State.LOADING, ad.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(State.FAILED, ad.getState());
        assertEquals("-1 TIMEOUT", ShadowLog.getLogsForTag("miseru_dfp").get(0).msg);
        assertNull(ad.interstitialAd);
    }
}
