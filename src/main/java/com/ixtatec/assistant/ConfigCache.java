package com.ixtatec.assistant;

import android.content.Context;

import com.ixtatec.assistant.sdk.BoxApplication;

/**
 * Keeps the last config content (feature switches, dialog messages) across starts.
 */
public class ConfigCache {
    private static final String PREFS = "config_cache";

    public static void save(Context context, String content) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("content", content).apply();
    }

    /**
     * The dialog messages, kept beside the config content.
     */
    public static void saveDialogMsg(Context context, String messages) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("dialog_msg", messages).apply();
    }

    public static String get() {
        return BoxApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("content", null);
    }
}
