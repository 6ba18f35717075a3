package com.ixtatec.assistant;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Switches the app's launcher entry to the one the config names.
 */
public class LauncherHelper {

    /**
     * Enables the component {@code name} of this package; nothing when the package has none.
     */
    public static void applyLauncher(Context context, String name) {
        PackageManager pm = context.getPackageManager();
        ComponentName component = new ComponentName(context.getPackageName(), name);
        try {
            pm.getActivityInfo(component, PackageManager.GET_DISABLED_COMPONENTS);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.i("no launcher %s", name);
            return;
        }
        pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }
}
