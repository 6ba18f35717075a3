/*
 * Describes a platform as a set of package names plus a test for whether another package's info
 * shows it embeds that platform. DependenceManager reads type to pick the query, using
 * queryPackageInfo first and queryPackageSafely as a fallback when the package manager throws. It
 * uses isRequired to decide whether a missing package withdraws the checker, and fills the mutable
 * fields while resolving dependencies. The five nested subclasses fix their packages in the
 * constructor and recognize their platform by an activity class name or, for GmsChecker, a
 * metadata key.
 */
package com.ixtatec.assistant.sandbox;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ixtatec.assistant.PackageLists;
import com.ixtatec.assistant.PackageManagerWrapper;

import java.util.HashMap;
import java.util.HashSet;

public abstract class PlatformChecker {
    //1: 查询PackageInfo(含activities); 2: 查询ApplicationInfo(含metaData)
    public int type = PackageManager.GET_ACTIVITIES;
    /**
     * Packages that make up the platform; DependenceManager removes missing optional ones.
     */
    public HashSet<String> packageNames = new HashSet<>();
    /**
     * Packages of every platform this one depends on, filled only on the recompute path.
     */
    public HashSet<String> relatedPackages = new HashSet<>();
    /**
     * Platforms whose matches accepted info from one of this platform's packages; set to null
     * after resolution.
     */
    public HashSet<PlatformChecker> dependents = new HashSet<>();
    /**
     * Per package, maps query type to info or null, so each package and type pair is queried at
     * most once.
     */
    public HashMap<String, SparseArray<Object>> resolvedInfo = new HashMap<>();

    /**
     * Returns null without throwing for any other type; a missing package surfaces as
     * NameNotFoundException.
     */
    public static Object queryPackageInfo(PackageManagerWrapper pm, String pkg, int type) throws PackageManager.NameNotFoundException {
        Object info = null;
        if (PackageManager.GET_ACTIVITIES == type)
            info = pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
        else if (2 == type)
            info = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
        return info;
    }

    /**
     * Parses the package through ApkParser instead; any RuntimeException becomes a null result,
     * which callers treat as the package manager being dead.
     */
    public static Object queryPackageSafely(PackageManagerWrapper pm, String pkg, int type){
        Object res = null;
        try {
            if (PackageManager.GET_ACTIVITIES == type)
                res = com.yyhd.sandbox.s.parser.ApkParser.parsePackage(pm, pkg, null, PackageManager.GET_ACTIVITIES, 1);
            else if (2 == type)
                res = com.yyhd.sandbox.s.parser.ApkParser.parsePackage(pm, pkg, null, PackageManager.GET_META_DATA, 2);
        } catch (RuntimeException e) {
        }
        return res;
    }

    public abstract boolean matches(Object info);

    /**
     * By default every package is required, so a missing one withdraws the whole checker.
     */
    public boolean isRequired(String pkg) {
        return true;
    }

    public PlatformChecker(String packageName) {
        packageNames.add(packageName);
    }

    /**
     * For subclasses that add several packages themselves.
     */
    public PlatformChecker() {
    }

    /**
     * Two packages, of which only com.facebook.katana is required; com.facebook.orca is simply
     * pruned when absent.
     */
    public static class FacebookChecker extends PlatformChecker {
        public FacebookChecker() {
            packageNames.add("com.facebook.katana");
            packageNames.add("com.facebook.orca");
        }

        @Override
        public boolean matches(Object info) {
            if (info instanceof PackageInfo) {
                PackageInfo pi = ((PackageInfo) info);
                if (pi.activities != null) {
                    for (ActivityInfo ai : pi.activities) {
                        if (TextUtils.equals(ai.name, "com.facebook.FacebookActivity")) {
                            return true;
                        }
                    }
                }

            }

            return false;
        }

        @Override
        public boolean isRequired(String pkg) {
            return !TextUtils.equals(pkg , "com.facebook.orca");
        }
    }

    public static class EvernoteChecker extends PlatformChecker {
        public EvernoteChecker() {
            super("com.evernote");
        }

        @Override
        public boolean matches(Object info) {
            if (info instanceof PackageInfo) {
                PackageInfo pi = ((PackageInfo) info);
                if (pi.activities != null) {
                    for (ActivityInfo ai : pi.activities) {
                        if (TextUtils.equals(ai.name, "com.evernote.client.android.login.EvernoteLoginActivity")) {
                            return true;
                        }
                    }
                }

            }

            return false;
        }
    }

    public static class TwitterChecker extends PlatformChecker {
        public TwitterChecker() {
            super("com.twitter.android");
        }

        @Override
        public boolean matches(Object info) {
            if (info instanceof PackageInfo) {
                PackageInfo pi = ((PackageInfo) info);
                if (pi.activities != null) {
                    for (ActivityInfo ai : pi.activities) {
                        if (TextUtils.equals(ai.name, "com.twitter.sdk.android.core.identity.OAuthActivity")) {
                            return true;
                        }
                    }
                }

            }

            return false;
        }
    }

    public static class WeChatChecker extends PlatformChecker {
        public WeChatChecker() {
            super("com.tencent.mm");
        }

        @Override
        public boolean matches(Object info) {
            if (info instanceof PackageInfo) {
                PackageInfo pi = ((PackageInfo) info);
                if (pi.activities != null) {
                    for (ActivityInfo ai : pi.activities) {
                        // Suffix match, so an activity such as x.y.wxapi.WXEntryActivity counts
                        // whatever package it sits in.
                        if (ai.name.endsWith("WXEntryActivity")) {
                            return true;
                        }
                    }
                }

            }

            return false;
        }
    }

    /**
     * Queries ApplicationInfo with metadata instead of activities, and copies the shared package
     * list into its own set, so pruning it leaves PackageLists.packages unchanged.
     */
    public static class GmsChecker extends PlatformChecker {
        public GmsChecker() {
            type = 2;
            packageNames.addAll(PackageLists.packages);
        }

        @Override
        public boolean matches(Object info) {
            if(info instanceof ApplicationInfo) {
                ApplicationInfo ai = (ApplicationInfo) info;
                if(ai.metaData != null && ai.metaData.containsKey("com.google.android.gms.version")) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public boolean isRequired(String pkg) {
            // Nothing is required, so the checker survives as long as at least one listed package
            // is found.
            return false;
        }
    }
}
