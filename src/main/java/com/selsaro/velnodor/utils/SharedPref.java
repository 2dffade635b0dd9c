/*
 * Every method goes through PrefsHelper.prefs, so init must have run with a context before any
 * read or write. The activities and the monitor here call it first. Writes use apply, which saves
 * in the background.
 */
package com.selsaro.velnodor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.PrefsHelper;

/**
 * Static reads and writes over the app's preferences (the file PrefsHelper opens).
 */
public class SharedPref {
    public static void init(Context context) {
        PrefsHelper.instance.init(context);
    }

    private static SharedPreferences prefs() {
        return PrefsHelper.prefs;
    }

    public static String read(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static boolean read(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static int read(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void write(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void write(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void write(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /** Forgets the signed-in Instagram user and its session cookies. */
    public static void logout() {
        // Only the Instagram session keys are removed; DP_USER_TOKEN and the DP_<pk> picture URLs
        // stay, so picture-change subscriptions outlive a sign-out.
        prefs().edit().remove("IS_LOGGED_IN").remove("USERNAME").remove("USER_ID").remove("USER_DP")
                .remove("DS_USER_ID").remove("DS_USER").remove("SESSION_ID").remove("CSRFTOKEN").apply();
    }
}
