/*
 * Builds, once per process, a map from each installed platform package to the packages of the
 * other platforms it relies on, and keeps that map in SharedPreferences. The private constructor
 * runs resolvePlatforms, which queries every package of each PlatformChecker through
 * PackageManagerWrapper and drops checkers whose required packages are missing. It then either
 * reloads the saved sets, if the stored platform list still covers what is installed, or
 * recomputes them. To recompute, it tests each checker's package info against every other
 * checker's matches, closes the dependents transitively and writes the result in the background
 * through persistTask. The checker list is static and pruned in place, so removals last for the
 * whole process.
 */
package com.ixtatec.assistant.sandbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ixtatec.assistant.Logger;
import com.ixtatec.assistant.PackageManagerWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DependenceManager {
    private static DependenceManager instance;

    /**
     * Static and pruned in place by resolvePlatforms, so withdrawn checkers stay removed for the
     * rest of the process.
     */
    private static List<PlatformChecker> platformChecks = new ArrayList<>();
    private static Set<String> platformPackages = new HashSet<>();
    private static Set<String> pendingPackages = new HashSet<>();

    static {
        platformChecks.add(new PlatformChecker.FacebookChecker());
        platformChecks.add(new PlatformChecker.TwitterChecker());
        platformChecks.add(new PlatformChecker.EvernoteChecker());
        platformChecks.add(new PlatformChecker.WeChatChecker());
        platformChecks.add(new PlatformChecker.GmsChecker());
    }

    private Context context;
    /**
     * Keyed by installed platform package; each value holds the sibling packages and the packages
     * of depended-on platforms, either loaded from prefs or recomputed.
     */
    private ArrayMap<String, HashSet<String>> dependencies;
    private SharedPreferences prefs;

    /**
     * Set only at the end of a complete resolvePlatforms run and never cleared, so later calls
     * skip all work.
     */
    private volatile boolean loaded = false;

    /**
     * Lazily creates the single instance; the context from the first call is kept and later
     * context arguments are ignored.
     */
    public synchronized static DependenceManager getInstance(Context context) {
        if (instance == null) {
            instance = new DependenceManager(context);
        }
        return instance;
    }

    private DependenceManager(Context context) {
        this.context = context;
        dependencies = new ArrayMap<>();
        prefs = context.getSharedPreferences("dependence_app", Context.MODE_PRIVATE);
        handler = new Handler(context.getMainLooper());
        packageQuery = new PackageManagerWrapper(context);

        packageQuery.getInstalledPackages(0);

        // A PackageManagerDied is only logged, leaving loaded false and dependencies possibly
        // partial.
        try {
            resolvePlatforms();
        } catch (PackageManagerDied packageManagerDied) {
            Logger.error("packagemanger died", packageManagerDied);
        }
    }

    private PackageManagerWrapper packageQuery;


    private synchronized void resolvePlatforms() throws PackageManagerDied {
        if (!loaded) {//先找到所有的平台，再去分析依赖平台
            List<PlatformChecker> withdraws = new ArrayList<>();

            Set<String> installedPlatforms = new HashSet<>();

            for (PlatformChecker checker : platformChecks) {
                Set<String> failed = new HashSet<>();
                for (String pkg : checker.packageNames) {
                    Object info = null;
                    try {
                        // A null result, for a type other than the two supported ones, still
                        // counts the package as installed but caches nothing.
                        info = PlatformChecker.queryPackageInfo(packageQuery, pkg, checker.type);
                        installedPlatforms.add(pkg);
                    } catch (PackageManager.NameNotFoundException e) {//缺少必需的包时放弃整个平台
                        // A missing required package drops the whole checker. Packages found
                        // earlier in this loop stay in installedPlatforms.
                        if (checker.isRequired(pkg)) {
                            withdraws.add(checker);
                            break;
                        }
                        failed.add(pkg);
                    } catch (RuntimeException e) {//包管理器died,尝试降级操作
                        installedPlatforms.add(pkg);
                        // The package is already counted as installed; only when the fallback
                        // parse also yields null does the whole resolution abort.
                        info = PlatformChecker.queryPackageSafely(packageQuery, pkg, checker.type);
                        if (info == null) {
                            throw new PackageManagerDied("packageManagerdie  type=" + checker.type + "  " + pkg, e);
                        }
                    }

                    if (info != null) {
                        // Seeds the per-package cache with the info for the checker's own query
                        // type, so the dependency pass below reuses it instead of querying again.
                        SparseArray<Object> cache = new SparseArray<>();
                        cache.put(checker.type, info);
                        checker.resolvedInfo.put(pkg, cache);
                    }

                }

                // Missing optional packages are pruned, and a checker left with none is withdrawn;
                // this is the only way GmsChecker, which requires nothing, drops out.
                if (!withdraws.contains(checker) && failed.size() > 0) {
                    checker.packageNames.removeAll(failed);
                    if (checker.packageNames.size() == 0) {//当前checker的所有包都找不到
                        withdraws.add(checker);
                    }
                }

            }

            platformChecks.removeAll(withdraws);

            platformPackages.addAll(installedPlatforms);

            Set<String> savedPkgs = new HashSet<>();
            // The stored list is the installed platform packages joined by semicolons, e.g.
            // "com.evernote;com.tencent.mm;"; empty pieces are skipped.
            String str = prefs.getString("PLATFORM_PKS", "");
            if (!TextUtils.isEmpty(str)) {
                String[] pks = str.split(";");
                for (String pkg : pks) {
                    if (!TextUtils.isEmpty(pkg))
                        savedPkgs.add(pkg);
                }
            }
            boolean outOfDate = false;
            // Only newly installed packages make the saved data stale: saved {a,b} with installed
            // {a} stays fresh, while installed {a,c} is stale.
            if (installedPlatforms.size() > savedPkgs.size())
                outOfDate = true;
            else
                for (String s : installedPlatforms) {
                    if (!savedPkgs.contains(s)) {
                        outOfDate = true;
                        break;
                    }
                }


            if (!outOfDate) {

                for (String s : installedPlatforms) {
                    HashSet<String> deps = new HashSet<>();
                    // Each installed package needs its own StringSet entry, and the set is copied
                    // because sets returned by getStringSet must not be modified. A missing entry
                    // switches to the recompute path, which clears whatever was loaded so far.
                    if (prefs.contains(s))
                        deps.addAll(prefs.getStringSet(s, new HashSet<String>()));
                    else {
                        outOfDate = true;
                        break;
                    }
                    dependencies.put(s, deps);
                }

            }

            if (outOfDate) {//平台有增删
                // Wipes the package list and every saved dependency set before rewriting them.
                prefs.edit().clear().commit();

                StringBuilder sb = new StringBuilder();

                for (String pkg : installedPlatforms) {
                    sb.append(pkg).append(";");
                }

                dependencies.clear();
                prefs.edit().putString("PLATFORM_PKS", sb.toString()).commit();


                // For each ordered pair, checker depends on pf when one of checker's packages,
                // queried with pf's type, passes pf.matches. E.g. if com.twitter.android's
                // activities included com.facebook.FacebookActivity, TwitterChecker would gain
                // FacebookChecker.
                for (PlatformChecker checker : platformChecks) {
                    for (PlatformChecker pf : platformChecks) {
                        if (checker == pf)
                            continue;
                        for (String pkg : checker.resolvedInfo.keySet()) {
                            SparseArray<Object> cache = checker.resolvedInfo.get(pkg);
                            if (cache != null) {
                                Object res = null;

                                if (cache.indexOfKey(pf.type) >= 0) {
                                    res = cache.get(pf.type);
                                } else {
                                    try {
                                        res = PlatformChecker.queryPackageInfo(packageQuery, pkg, pf.type);
                                    } catch (PackageManager.NameNotFoundException e) {
                                    } catch (RuntimeException e) {
                                        res = PlatformChecker.queryPackageSafely(packageQuery, pkg, pf.type);
                                        if (res == null) {
                                            throw new PackageManagerDied("packageManagerdie  type=" + checker.type + "  " + pkg, e);
                                        }
                                    }
                                    // A null result from a missing package is cached too, so it is
                                    // not queried again; every shown matches returns false for
                                    // null.
                                    cache.put(pf.type, res);
                                }

                                if (pf.matches(res)) {
                                    checker.dependents.add(pf);
                                    // One matching package is enough, so checker's remaining
                                    // packages are skipped for this pf.
                                    break;
                                }


                            }
                        }
                    }
                }

                //补充平台的依赖关系
                for (PlatformChecker checker : platformChecks) {
                    if (checker.dependents.size() != 0) {
                        // The direct dependents serve as the first source set, and the method
                        // extends that same set.
                        addTransitiveDependents(checker, checker.dependents);//填补平台隐藏在深处的依赖
                    }

                }

                //存入数据
                for (PlatformChecker checker : platformChecks) {
                    for (PlatformChecker pf : checker.dependents) {//当前平台的所有依赖
                        checker.relatedPackages.addAll(pf.packageNames);
                    }
                    // Removes the platform's own packages in case a depended-on platform lists
                    // some of the same names.
                    checker.relatedPackages.removeAll(checker.packageNames);//本身除外
                    // The working data is dropped once copied; the loop after this block does the
                    // same for the path that loaded from prefs.
                    checker.dependents = null;
                    checker.resolvedInfo = null;

                    for (String pkg : checker.packageNames) {
                        // With several packages, each gets a new set of its siblings plus
                        // relatedPackages, e.g. com.facebook.katana maps to {com.facebook.orca,
                        // com.twitter.android} if Facebook depends on Twitter. A lone package maps
                        // to the relatedPackages set object itself.
                        if (checker.packageNames.size() > 1) {//同平台的其他包也计入依赖
                            HashSet<String> list = new HashSet<>();

                            for (String packageName : checker.packageNames) {
                                if (!TextUtils.equals(pkg, packageName))
                                    list.add(packageName);
                            }
                            list.addAll(checker.relatedPackages);
                            dependencies.put(pkg, list);


                        } else {
                            dependencies.put(pkg, checker.relatedPackages);
                        }
                    }
                }

                //异步存储
                handler.post(persistTask);
            }


            for (PlatformChecker checker : platformChecks) {
                checker.dependents = null;
                checker.resolvedInfo = null;
            }


            loaded = true;
        }
    }

    private Handler handler;

    /**
     * Removing its own pending posts first collapses repeated posts into a single write.
     */
    private Runnable persistTask = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Writers lock the class object, while resolvePlatforms locks the instance, so
                    // the two do not exclude each other.
                    synchronized (DependenceManager.class) {
                        SharedPreferences.Editor editor = prefs.edit();

                        for (Map.Entry<String, HashSet<String>> entry : dependencies.entrySet()) {
                            editor.putStringSet(entry.getKey(), entry.getValue());
                        }

                        // commit blocks until written, which is why this runs on a separate thread
                        // rather than the main looper.
                        editor.commit();
                    }

                }
            }).start();
        }
    };


    /**
     * Candidates are checkers that are neither from nor already its dependents; a candidate that
     * some source depends on is added, and the newly added ones become the next round's sources.
     * E.g. with A→B and B→C, the call with src {B} adds C, and the call with src {C} adds nothing
     * and stops. Each round only adds new checkers, so the recursion ends.
     */
    private void addTransitiveDependents(PlatformChecker from, Set<PlatformChecker> src) {
        List<PlatformChecker> otherPlatforms = new LinkedList<>(platformChecks);

        otherPlatforms.removeAll(from.dependents);
        otherPlatforms.remove(from);

        Set<PlatformChecker> transitive = new HashSet<>();

        for (PlatformChecker candidate : otherPlatforms) {
            for (PlatformChecker source : src) {
                if (source.dependents.contains(candidate)) {
                    transitive.add(candidate);
                    // On the first call src is from.dependents itself; the break right after this
                    // add stops iteration over src before the changed set is read again.
                    from.dependents.add(candidate);
                    break;
                }
            }
        }

        if (transitive.size() > 0) {
            addTransitiveDependents(from, transitive);
        }

    }
}
