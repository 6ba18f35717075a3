// Stand-in for the sandbox engine: calls the app's sandbox layer as the engine does; see the class comment.
package com.ixtatec.assistant.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.ixtatec.assistant.sandbox.DependenceManager;
import com.ixtatec.assistant.sandbox.PlatformChecker;
import com.ixtatec.assistant.sandbox.SandboxConfigFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the sandbox engine, which can't be had. The device's part: it installs the
 * platform apps that the system property "apps" names (comma separated), each with the marker its
 * platform's checker looks for. The engine's part: it fills a map with the sandbox layer's default
 * config and prints it, then asks DependenceManager for the platform dependencies and prints the
 * "dependence_app" preferences, one package and its related packages a line.
 * Run: mvn -q test -Dtest=SandboxHost [-Dapps=com.twitter.android,com.facebook.katana]
 */
@RunWith(RobolectricTestRunner.class)
public class SandboxHost {
    private static final List<PlatformChecker> CHECKERS = Arrays.asList(new PlatformChecker.FacebookChecker(),
            new PlatformChecker.TwitterChecker(), new PlatformChecker.EvernoteChecker(),
            new PlatformChecker.WeChatChecker(), new PlatformChecker.GmsChecker());

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String apps = System.getProperty("apps", "com.facebook.katana,com.facebook.orca,com.tencent.mm,com.google.android.gms");
        for (String app : apps.split(",")) {
            if (!app.trim().isEmpty()) {
                shadowOf(context.getPackageManager()).installPackage(platformApp(app.trim()));
                System.out.println("Installed: " + app.trim());
            }
        }

        Map<String, Object> config = new TreeMap<>();
        SandboxConfigFactory.createConfig(context).populate(config);
        System.out.println("Default config: " + config);

        DependenceManager.getInstance(context);
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = context.getSharedPreferences("dependence_app", Context.MODE_PRIVATE);
        // The map is written on a worker thread once the platforms are known.
        for (int i = 0; i < 250 && !written(prefs); i++) {
            Thread.sleep(20);
        }
        System.out.println("dependence_app:");
        for (Map.Entry<String, ?> entry : new TreeMap<>(prefs.getAll()).entrySet()) {
            if (entry.getValue() instanceof Set) {
                System.out.println("  " + entry.getKey() + " -> " + new TreeSet<>((Set<?>) entry.getValue()));
            }
        }
    }

    private static boolean written(SharedPreferences prefs) {
        for (String pkg : prefs.getString("PLATFORM_PKS", "").split(";")) {
            if (!pkg.isEmpty() && !prefs.contains(pkg)) {
                return false;
            }
        }
        return true;
    }

    /** An app with the marker that the checker owning its package looks for; a plain app otherwise. */
    private static PackageInfo platformApp(String name) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = name;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = name;
        String[] markers = {"com.facebook.FacebookActivity", "com.twitter.sdk.android.core.identity.OAuthActivity",
                "com.evernote.client.android.login.EvernoteLoginActivity", name + ".wxapi.WXEntryActivity"};
        for (PlatformChecker checker : CHECKERS) {
            if (!checker.packageNames.contains(name)) {
                continue;
            }
            if (checker.type == 2) {
                pi.applicationInfo.metaData = new Bundle();
                pi.applicationInfo.metaData.putInt("com.google.android.gms.version", 1);
                return pi;
            }
            for (String marker : markers) {
                ActivityInfo activity = new ActivityInfo();
                activity.packageName = name;
                activity.name = marker;
                activity.applicationInfo = pi.applicationInfo;
                pi.activities = new ActivityInfo[]{activity};
                if (checker.matches(pi)) {
                    return pi;
                }
            }
        }
        pi.activities = null;
        return pi;
    }
}
