/*
 * Writes three strings to a private SharedPreferences file named "app" with apply. The keys are
 * value_one to value_three, not the setting names, so a reader must use those keys.
 */
package com.ixtatec.assistant;

import android.content.Context;

import com.ixtatec.assistant.sdk.BoxApplication;

public class AppPrefs {

    private static void put(String key, String value) {
        BoxApplication.getContext().getSharedPreferences("app", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void saveFeedbackLink(String value) {
        put("value_one", value);
    }

    public static void saveHelpLink(String value) {
        put("value_two", value);
    }

    public static void saveHelpTitle(String value) {
        put("value_three", value);
    }
}
