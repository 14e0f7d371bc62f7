package com.easy.caculate;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

import com.galdelia.core.AdConfig;

/**
 * The application: the shared context and the settings every screen reads.
 */
public class AppController extends Application {
    private static AppController instance;
    /**
     * The angle unit that trigonometry reads and gives: degrees when true, radians otherwise.
     */
    public boolean isDeg = true;

    public static AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance is null until this line runs. PreferenceApp and Utils reach the application
        // through it.
        instance = this;
        AdConfig.init(this);
    }

    public Context getContext() {
        return getApplicationContext();
    }

    /**
     * The click a key gives when it is touched.
     */
    public void touchNut() {
        // The click goes through the system audio service, so every call looks the service up
        // again.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
    }
}
