/*
 * Wraps one SharedPreferences instance in static int getters and setters; init must run before
 * either, because getInt and setInt use the stored field and would throw a NullPointerException
 * while it is still null.
 */
package com.gardelin.free.compassdirection.Helpers;

import android.content.SharedPreferences;

/**
 * @uses luu cai dat cua ung dung
 *          trong SharedPreferences ma MainActivity dua vao
 * */

public class AssetsHelper {
    private static SharedPreferences mPreferences;

    //trong oncreate
    public static void init(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public static int getInt(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    // commit, not apply: the no-compass button exits right after it
    public static void setInt(String key, int value) {
        mPreferences.edit().putInt(key, value).commit();
    }
}
