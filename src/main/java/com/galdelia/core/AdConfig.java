package com.galdelia.core;

import android.content.Context;

/**
 * Where the ad managers read their settings: the ad unit id comes from the string resource
 * "ad_unit_id" of the application given to init.
 */
public final class AdConfig {
    static Context context;

    private AdConfig() {
    }

    public static void init(Context appContext) {
        // The application context is kept, not the activity, so no activity is held after it
        // closes.
        context = appContext.getApplicationContext();
    }

    public static String getAdUnitId() {
        // The id is looked up by name at run time. If the resource is missing, getString fails,
        // and before init the context is null.
        return context.getString(context.getResources().getIdentifier("ad_unit_id", "string", context.getPackageName()));
    }
}
