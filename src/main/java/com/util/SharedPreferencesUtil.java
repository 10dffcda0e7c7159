/*
 * Reads and writes single int and boolean values in one private preferences file. Each call opens
 * that file again by name through getPreferences, and each write is its own commit.
 */
package com.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Single values in the "preferences_setting" file; absent keys read as 0 or false.
 */
public class SharedPreferencesUtil {

    private static final String NAME = "preferences_setting";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveInt(Context context, String key, int value) {
        // commit() writes to disk synchronously, so the calling thread blocks until the write is
        // done; its boolean result is dropped.
        getPreferences(context).edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    /**
     * After remove, getInt reads 0 and getBoolean false again, the same as for a key that was
     * never saved.
     */
    public static void remove(Context context, String key) {
        getPreferences(context).edit().remove(key).commit();
    }
}
