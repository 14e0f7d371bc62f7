package com.galdelia.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * The state every ad manager keeps, and the listener its users register to hear of it.
 */
public abstract class BaseAdManager {
    public enum State {
        IDLE, LOADING, LOADED, OPENED, REWARDED, CLOSED, FAILED
    }

    public interface Listener {
        void onAdState(BaseAdManager manager, State state);
    }

    /**
     * Runs onTimeout when a load has not answered in time.
     */
    public abstract static class TimeoutCallback implements Runnable {
        /**
         * The task is a named Runnable so that cancelTimeout can remove exactly this one from the
         * handler.
         */
        public abstract void onTimeout();

        @Override
        public void run() {
            onTimeout();
        }
    }

    /**
     * Timeouts are posted to the main looper, so the listener hears them on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private State state = State.IDLE;
    private Listener listener;
    protected TimeoutCallback timeoutTask;

    public abstract String getSourceName();

    public abstract boolean isAdLoaded(Activity activity);

    public abstract void load(Activity activity);

    public abstract void show(Activity activity);

    public abstract void destroy();

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public State getState() {
        return state;
    }

    protected boolean loading() {
        return state == State.LOADING;
    }

    protected boolean isConfigured() {
        // This is true only after AdConfig.init has run.
        return AdConfig.context != null;
    }

    protected boolean ready(Activity activity) {
        return isAdLoaded(activity);
    }

    protected Handler getHandler() {
        return handler;
    }

    /**
     * A load that did not answer in 30 s fails and drops its ad.
     */
    protected void handleTimeout() {
        // timeoutTask is cleared first, so cancelTimeout inside reportFailure has nothing to
        // remove. destroy runs only after the listener has heard FAILED.
        timeoutTask = null;
        reportFailure(-1, "TIMEOUT");
        destroy();
    }

    protected void cancelTimeout() {
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }

    private void notify(State newState) {
        // The state is set before the listener runs, so getState inside the callback already
        // returns the new state.
        state = newState;
        if (listener != null) {
            listener.onAdState(this, newState);
        }
    }

    protected void notifyLoading() {
        notify(State.LOADING);
    }

    protected void notifyLoaded() {
        // The timeout is cancelled so that a timer still pending cannot turn a loaded ad into
        // FAILED.
        cancelTimeout();
        notify(State.LOADED);
    }

    protected void notifyAlreadyReady() {
        // There is no timeout to cancel here, because no load was started.
        notify(State.LOADED);
    }

    protected void notifyOpened() {
        notify(State.OPENED);
    }

    protected void notifyRewardEarned() {
        notify(State.REWARDED);
    }

    protected void notifyClosed() {
        notify(State.CLOSED);
    }

    /**
     * A load refused at once; while another load runs, that one goes on and nothing changes.
     */
    protected void notifyFailed() {
        if (!loading()) {
            notify(State.FAILED);
        }
    }

    /**
     * Logs the failure under the source name and tells the listener.
     */
    protected void reportFailure(int code, String reason) {
        // Unlike notifyFailed, this always reports FAILED, even while a load runs, and stops its
        // timeout.
        cancelTimeout();
        Log.w(getSourceName(), code + " " + reason);
        notify(State.FAILED);
    }
}
