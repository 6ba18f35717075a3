/*
 * Holds the given context's PackageManager and passes three queries straight to it. Flags, results
 * and NameNotFoundException pass through unchanged, so callers can depend on this object rather
 * than on the framework class.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * Package queries through the context's PackageManager.
 */
public class PackageManagerWrapper {
    private PackageManager pm;

    public PackageManagerWrapper(Context context) {
        // Fetched once in the constructor and reused by every query.
        pm = context.getPackageManager();
    }

    public List<PackageInfo> getInstalledPackages(int flags) {
        return pm.getInstalledPackages(flags);
    }

    public PackageInfo getPackageInfo(String pkg, int flags) throws PackageManager.NameNotFoundException {
        return pm.getPackageInfo(pkg, flags);
    }

    public ApplicationInfo getApplicationInfo(String pkg, int flags) throws PackageManager.NameNotFoundException {
        return pm.getApplicationInfo(pkg, flags);
    }
}
