/*
 * Reads and writes strings in the user_prefs preferences; getInstance builds a new wrapper on each
 * call, bound to the application context so no activity is held.
 */
package com.ixtatec.assistant.sdk.biz.account.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户相关的本地设置
 */
public class UserPrefs {

    private SharedPreferences prefs;

    private UserPrefs(Context context) {
        prefs = context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
    }

    /**
     * A light wrapper; the context caches the preferences themselves.
     */
    public static UserPrefs getInstance(Context context) {
        return new UserPrefs(context.getApplicationContext());
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply saves in the background, but a read right after still sees the new value.
        prefs.edit().putString(key, value).apply();
    }
}
