/*
 * Tests StarterFragment's game picker, archive list and start button. It also holds static helpers
 * the other tests import. install registers a launchable fake package, and ext, write and read
 * handle files on Robolectric's external storage. waitFor polls a condition while running the main
 * looper, and start hosts the fragment in a bare FragmentActivity. The start test follows the
 * chain from the fragment to AdLoopActivity to LauncherActivity. It then checks the ad screen with
 * a full ad list, a short one and ads switched off.
 */
package com.ixtatec.assistant.sdk.biz.basemainstart;

import android.content.*;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.*;

import com.ixtatec.assistant.AgreementPrefs;
import com.ixtatec.assistant.sandbox.common.LauncherActivity;
import com.ixtatec.assistant.sdk.AdSettings;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.ad.AdLoopActivity;
import com.ixtatec.assistant.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StarterFragmentTest {
    /**
     * Package shared with the sync and launch tests, which stage files and installs under this
     * name.
     */
    public static final String PKG = "com.boxx.pz.game";

    public static void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        // Installs into Robolectric's shadow package manager, so the package is known only inside
        // this test run.
        ShadowPackageManager pm = shadowOf(BoxApplication.getContext().getPackageManager());
        pm.installPackage(info);
        // A pkg.Main activity with a MAIN/LAUNCHER filter lets a launch query for the package find
        // an activity to start.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /**
     * Resolves under Robolectric's external storage directory, so paths here are relative to it.
     */
    public static File ext(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    public static void write(File file, String text) throws IOException {
        // Creates any missing parent folders; the return value is not checked.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // UTF-8 here and in read lets Chinese folder names and texts round-trip.
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    public static String read(File file) throws IOException {
        // "\\A" matches only at the start of input, so next() returns the whole file; an empty
        // file throws instead.
        return new Scanner(file, "UTF-8").useDelimiter("\\A").next();
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 250 tries of 20 ms, about five seconds in all; each try idles the main looper so
        // results posted by background work get delivered.
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more and fails the test if it still does not hold.
        assertTrue(done.call());
    }

    public static FragmentActivity start() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so its views can be looked up as soon as this
        // returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new StarterFragment()).commitNow();
        return activity;
    }

    @Test
    public void tappingAGameSelectsItAndSwitchesTheArchives() throws Exception {
        // Giving the farm game an archive folder makes its list differ: item view type 0 before
        // the switch and 1 after.
        ext("sandbox/com.boxx.farm.game/农场一").mkdirs();
        FragmentActivity activity = start();
        LinearLayout games = (LinearLayout) activity.findViewById(R.id.ll_starter_games);
        TextView selected = (TextView) activity.findViewById(R.id.tv_starter_selected);
        ListView archives = (ListView) activity.findViewById(com.boxx.pz.help.k9.R.id.dj);
        assertEquals(2, games.getChildCount());
        assertEquals("僵尸小镇", selected.getText().toString());
        assertEquals(0, archives.getAdapter().getItemViewType(0));

        // Tapping the second game stores its package, renames the label and marks that row
        // selected.
        games.getChildAt(1).performClick();
        assertEquals("com.boxx.farm.game", AgreementPrefs.getGamePkgName());
        assertEquals("方块农场", selected.getText().toString());
        assertTrue(games.getChildAt(1).isSelected());
        assertEquals(1, archives.getAdapter().getItemViewType(0));
    }

    @Test
    public void startLaunchesTheGameThenShowsOrSkipsTheAds() throws Exception {
        StubServer server = StubServer.start();
        AgreementPrefs.saveServerUrl(server.url());
        FragmentActivity activity = start();
        activity.findViewById(R.id.tv_starter_start).performClick();
        // Start opens AdLoopActivity first, not the game.
        Intent adLoop = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdLoopActivity.class.getName(), adLoop.getComponent().getClassName());

        ActivityController<AdLoopActivity> ads = Robolectric.buildActivity(AdLoopActivity.class, adLoop).setup();
        Intent launch = shadowOf(ads.get()).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        // With the game not installed, the launcher shows a toast and finishes; after install, the
        // same intent starts an activity in PKG.
        assertEquals("请先下载游戏", ShadowToast.getTextOfLatestToast());
        assertTrue(launcher.isFinishing());
        install(PKG, 1);
        launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        assertEquals(PKG, shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());

        final AdLoopActivity adActivity = ads.get();
        // Waits for the ad loaders to finish before the return path is driven.
        waitFor(() -> !adActivity.getSupportLoaderManager().hasRunningLoaders());
        // Pause, stop and restart imitate coming back to the ad screen from the game.
        ads.pause().stop().restart();
        RecyclerView grid = (RecyclerView) adActivity.findViewById(R.id.rv_ad_layout);
        // With the server's default ads, the grid then holds 9 items.
        assertEquals(9, grid.getAdapter().getItemCount());
        adActivity.findViewById(R.id.tv_jump).performClick();
        assertTrue(adActivity.isFinishing());

        // Fewer than the eight ads the grid takes: no grid, the screen closes on return.
        server.keep("ads", 7);
        ActivityController<AdLoopActivity> few = Robolectric.buildActivity(AdLoopActivity.class, adLoop).setup();
        waitFor(() -> !few.get().getSupportLoaderManager().hasRunningLoaders());
        assertTrue(few.pause().stop().restart().get().isFinishing());
        // With ads off the ad screen closes on return; finally restores the flag and stops the
        // server even if an assert fails.
        AdSettings.adEnabled = false;
        try {
            ads = Robolectric.buildActivity(AdLoopActivity.class, adLoop).setup().pause().stop().restart();
            assertTrue(ads.get().isFinishing());
        } finally {
            AdSettings.adEnabled = true;
            server.stop();
        }
    }
}
