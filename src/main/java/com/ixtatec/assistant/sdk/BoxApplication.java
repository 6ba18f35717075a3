package com.ixtatec.assistant.sdk;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.ixtatec.assistant.ConfigHolder;

/**
 * 应用入口
 */
public class BoxApplication extends Application {

    public static int screenWidth;
    public static int screenHeight;
    private static BoxApplication instance;

    public static BoxApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * The name of the sandbox the games run in; their data lives in a folder of this name.
     */
    public String getSandbox() {
        return "sandbox";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        ConfigHolder.packageName = getString(R.string.game_package);
    }
}
