/*
 * Wraps the private Carcam SharedPreferences file. Every instance opens that same file, so a value
 * written through one instance is seen by all the others.
 */
package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置的读写（SharedPreferences）
 */
public class PreferencesUtil {
    private static final String NAME = "Carcam";
    private final SharedPreferences preferences;

    public PreferencesUtil(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        // apply writes to disk in the background, while later reads see the new value at once.
        preferences.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** 用户头像地址 */
    public String getImage_url() {
        // An unset key gives an empty string rather than null.
        return preferences.getString("image_url", "");
    }

    /** 用户昵称 */
    public String getNickName() {
        return preferences.getString("nickname", "");
    }
}
