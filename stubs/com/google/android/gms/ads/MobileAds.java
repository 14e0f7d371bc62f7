/*
 * Stand-in for the Google Mobile Ads SDK, which no served package carries: an ad service is not
 * rebuilt here. It answers as MobileAds.loadAnswer says (loaded by default) and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    /**
     * What the stand-in answers to a load: LOADED (the default), NO_ANSWER, or an error code.
     * Only a test's own call changes it.
     */
    public static final int LOADED = -1;
    public static final int NO_ANSWER = -2;
    public static int loadAnswer = LOADED;

    /**
     * Does nothing here, unlike the SDK, which initializes itself.
     */
    public static void initialize(Context context) {
    }

    /**
     * Answers a load later on the main thread, as the SDK does: with loaded (true), with the error
     * code, or not at all.
     */
    public static void answer(final LoadAnswer listener) {
        final int answer = loadAnswer;
        if (answer == NO_ANSWER) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onAnswer(answer == LOADED, answer));
    }

    public interface LoadAnswer {
        void onAnswer(boolean loaded, int errorCode);
    }
}
