/*
 * Keeps the cached config text and the time of the last update in one private SharedPreferences
 * file. Each call looks the file up afresh from the given context, so no state is held in this
 * class.
 */
package com.ads.control.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地缓存的广告配置和上次更新时间
 */
public class ConfigPrefs {
    private static final String PREFS_NAME = "ads_control";
    private static final String KEY_CONFIG = "config";
    private static final String KEY_LAST_UPDATE_TIME = "last_update_time";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Null when no config is cached. */
    public static String getConfig(Context context) {
        return prefs(context).getString(KEY_CONFIG, null);
    }

    public static void setConfig(Context context, String config) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following getConfig already sees the new text.
        prefs(context).edit().putString(KEY_CONFIG, config).apply();
    }

    /** 0 when never updated. */
    public static long getLastUpdateTime(Context context) {
        // The 0 default makes any elapsed-time check against the current clock treat a
        // never-updated app as long overdue.
        return prefs(context).getLong(KEY_LAST_UPDATE_TIME, 0);
    }

    public static void setLastUpdateTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_LAST_UPDATE_TIME, time).apply();
    }
}
