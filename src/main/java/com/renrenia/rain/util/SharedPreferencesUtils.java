/*
 * A lazily created singleton giving string and boolean access to the private preferences file
 * "rain" of the application instance. The file is looked up again on each call. Writes use apply,
 * so they show in memory at once and reach disk later. Missing keys read as "" or false.
 */
package com.renrenia.rain.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrenia.rain.base.RainApplication;

/**
 * 功能：本地保存的登录信息等
 */
public class SharedPreferencesUtils {

    private static SharedPreferencesUtils instance;

    /**
     * Synchronized so that two threads arriving first together cannot create two instances.
     */
    public static synchronized SharedPreferencesUtils getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesUtils();
        }
        return instance;
    }

    private SharedPreferences sp() {
        return RainApplication.getInstance().getSharedPreferences("rain", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return sp().getString(key, "");
    }

    public void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return sp().getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
