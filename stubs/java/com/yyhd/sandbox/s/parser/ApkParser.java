// Stand-in for the sandbox engine's own APK parser (com.yyhd.sandbox, the maker's library, which
// can't be had). It can't read the APK itself, so it asks the package manager once more.
package com.yyhd.sandbox.s.parser;

import android.content.pm.PackageManager;

import com.ixtatec.assistant.PackageManagerWrapper;

public class ApkParser {

    /**
     * type 1: PackageInfo, 2: ApplicationInfo, for pkg with flags; null when it can't be had.
     * apkPath is not used here.
     */
    public static Object parsePackage(PackageManagerWrapper pm, String pkg, String apkPath, int flags, int type) {
        try {
            if (type == 1)
                return pm.getPackageInfo(pkg, flags);
            if (type == 2)
                return pm.getApplicationInfo(pkg, flags);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }
}
