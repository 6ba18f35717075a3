/*
 * Checks whether a package is installed and stops a game's background processes.
 */
package com.ixtatec.assistant;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.ixtatec.assistant.sdk.BoxApplication;

public class GameInstallUtils {

    public static boolean isInstalled(String pkgName) {
        if (pkgName == null) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that is turned into false. A null name returns false before the call.
            BoxApplication.getContext().getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Stops the game's background processes, so its data can be replaced.
     */
    public static void stopGame(Context context, String pkgName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // killBackgroundProcesses affects only processes the system treats as background, and it
        // requires the KILL_BACKGROUND_PROCESSES permission.
        manager.killBackgroundProcesses(pkgName);
    }
}
