/*
 * Tests how DependenceManager works out which of the installed packages the platform checkers
 * recognise, and which other recognised packages each relies on, then stores that map in the
 * dependence_app preferences. Fake packages are installed through the shadow PackageManager with
 * chosen activity names or metadata, which is what the checkers match on. reset clears the
 * singleton and reseeds the static checker list before each test, and resolve triggers the manager
 * and polls the preferences for the key expected last. The last three tests call
 * SandboxConfigFactory and the PlatformChecker classes directly.
 */
package com.ixtatec.assistant.sandbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class DependenceManagerTest {
    /**
     * Package names the checkers know, plus FB, an activity class name that FacebookChecker finds
     * inside some other package.
     */
    private static final String KATANA = "com.facebook.katana", ORCA = "com.facebook.orca",
            TWITTER = "com.twitter.android", MM = "com.tencent.mm", EVERNOTE = "com.evernote",
            GMS = "com.google.android.gms", FB = "com.facebook.FacebookActivity";
    private Context context = RuntimeEnvironment.getApplication();

    /** The manager and its checkers are process-wide: start each test from a fresh set. */
    @Before
    @SuppressWarnings("unchecked")
    public void reset() throws Exception {
        // Nulling the private static instance makes the getInstance call in resolve build a new
        // manager, so each test runs the resolve again instead of reusing an earlier test's
        // result.
        Field f = DependenceManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        f = DependenceManager.class.getDeclaredField("platformChecks");
        f.setAccessible(true);
        // The list is static and changed in place, so clearing it and adding the five checkers
        // gives every test the same set in the same order.
        List<PlatformChecker> checks = (List<PlatformChecker>) f.get(null);
        checks.clear();
        checks.addAll(Arrays.asList(new PlatformChecker.FacebookChecker(), new PlatformChecker.TwitterChecker(),
                new PlatformChecker.EvernoteChecker(), new PlatformChecker.WeChatChecker(), new PlatformChecker.GmsChecker()));
    }

    /**
     * Every activity shares the package's ApplicationInfo, so checkers reading activity names and
     * GmsChecker reading applicationInfo.metaData see one consistent package.
     */
    private static PackageInfo pkg(String name, String... activities) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = name;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = name;
        pi.activities = new ActivityInfo[activities.length];
        for (int i = 0; i < activities.length; i++) {
            pi.activities[i] = new ActivityInfo();
            pi.activities[i].packageName = name;
            pi.activities[i].name = activities[i];
            pi.activities[i].applicationInfo = pi.applicationInfo;
        }
        return pi;
    }

    private void install(PackageInfo... pis) {
        for (PackageInfo pi : pis) shadowOf(context.getPackageManager()).installPackage(pi);
    }

    /** Runs the resolve as the engine does and waits for the stored map. */
    private SharedPreferences resolve(String lastKey) throws Exception {
        DependenceManager.getInstance(context);
        // Idling runs anything getInstance posted to the main thread; the stored map can still
        // appear later, hence the polling below.
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = context.getSharedPreferences("dependence_app", Context.MODE_PRIVATE);
        // Polls up to about 5 s (250 × 20 ms) for lastKey, which each test picks as the package it
        // expects to be stored last.
        for (int i = 0; i < 250 && !prefs.contains(lastKey); i++) Thread.sleep(20);
        return prefs;
    }

    private static Set<String> set(String... s) {
        return new HashSet<>(Arrays.asList(s));
    }

    @Test
    public void dependenciesOfInstalledPlatforms() throws Exception {
        // Worked case: KATANA and ORCA each list the other, TWITTER holds the FB activity and so
        // depends on both, MM relies on nothing and gets an empty set, and PLATFORM_PKS joins all
        // four names with ';'.
        install(pkg(KATANA), pkg(ORCA), pkg(TWITTER, FB), pkg(MM));
        SharedPreferences prefs = resolve(MM);
        assertEquals(set(ORCA), prefs.getStringSet(KATANA, null));
        assertEquals(set(KATANA), prefs.getStringSet(ORCA, null));
        assertEquals(set(KATANA, ORCA), prefs.getStringSet(TWITTER, null));
        assertEquals(set(), prefs.getStringSet(MM, null));
        assertEquals(set(KATANA, ORCA, TWITTER, MM), set(prefs.getString("PLATFORM_PKS", "").split(";")));
    }

    @Test
    public void missingRequiredDropsPlatformMissingOptionalPruned() throws Exception {
        // TWITTER holds the FB activity and the GMS version metadata, but KATANA is not installed
        // beside it.
        PackageInfo twitter = pkg(TWITTER, FB);
        twitter.applicationInfo.metaData = new Bundle();
        twitter.applicationInfo.metaData.putInt("com.google.android.gms.version", 1);
        // KATANA is required (see requiredPackages), so that platform is dropped and neither
        // KATANA nor ORCA is stored; GMS is not required, so it survives in TWITTER's set and no
        // other.
        install(pkg(ORCA), twitter, pkg(GMS));
        SharedPreferences prefs = resolve(GMS);
        assertEquals(set(GMS), prefs.getStringSet(TWITTER, null));
        assertEquals(set(), prefs.getStringSet(GMS, null));
        assertFalse(prefs.contains(KATANA) || prefs.contains(ORCA));
    }

    @Test
    public void dependenciesAreTransitive() throws Exception {
        // TWITTER reaches KATANA through FB, and KATANA holds the EvernoteChecker marker activity,
        // so EVERNOTE lands in TWITTER's set through KATANA as well as in KATANA's own.
        install(pkg(TWITTER, FB), pkg(KATANA, "com.evernote.client.android.login.EvernoteLoginActivity"), pkg(EVERNOTE));
        SharedPreferences prefs = resolve(EVERNOTE);
        assertEquals(set(KATANA, EVERNOTE), prefs.getStringSet(TWITTER, null));
        assertEquals(set(EVERNOTE), prefs.getStringSet(KATANA, null));
    }

    @Test
    public void defaultConfigGivesNewDefaultsEachTime() {
        // Two configs fill separate maps so the default set can be shown to be a new object per
        // call rather than one shared instance.
        Map<String, Object> a = new HashMap<>(), b = new HashMap<>();
        SandboxConfigFactory.createConfig(context).populate(a);
        SandboxConfigFactory.createConfig(context).populate(b);
        assertEquals(Boolean.FALSE, a.get("has_show_guide_page"));
        assertEquals(0, a.get("version_code"));
        assertEquals(new HashSet<String>(), a.get("plugin_support_apps"));
        assertNotSame(a.get("plugin_support_apps"), b.get("plugin_support_apps"));
    }

    @Test
    public void requiredPackages() {
        assertTrue(new PlatformChecker.FacebookChecker().isRequired(KATANA));
        assertFalse(new PlatformChecker.FacebookChecker().isRequired(ORCA));
        // GMS is optional: missing, it is pruned from a set instead of dropping the platform that
        // wanted it.
        assertFalse(new PlatformChecker.GmsChecker().isRequired(GMS));
        assertTrue(new PlatformChecker.TwitterChecker().isRequired(TWITTER));
    }

    @Test
    public void checkersMatchTheirMarkers() {
        assertTrue(new PlatformChecker.FacebookChecker().matches(pkg("a", FB)));
        assertTrue(new PlatformChecker.TwitterChecker().matches(pkg("a", "com.twitter.sdk.android.core.identity.OAuthActivity")));
        assertTrue(new PlatformChecker.EvernoteChecker().matches(pkg("a", "com.evernote.client.android.login.EvernoteLoginActivity")));
        assertTrue(new PlatformChecker.WeChatChecker().matches(pkg("a", "x.y.wxapi.WXEntryActivity")));
        assertFalse(new PlatformChecker.WeChatChecker().matches(pkg("a", FB)));
        // A bare ApplicationInfo has null metaData, and GmsChecker must answer false for it rather
        // than fail; only the version key makes it match, while FacebookChecker finds no
        // activities to look at.
        ApplicationInfo ai = new ApplicationInfo();
        assertFalse(new PlatformChecker.GmsChecker().matches(ai));
        ai.metaData = new Bundle();
        ai.metaData.putInt("com.google.android.gms.version", 1);
        assertTrue(new PlatformChecker.GmsChecker().matches(ai));
        assertFalse(new PlatformChecker.FacebookChecker().matches(ai));
    }
}
