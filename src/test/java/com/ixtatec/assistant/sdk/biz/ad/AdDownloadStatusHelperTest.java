/*
 * Tests how AdDownloadStatusHelper handles download-status broadcasts. Trial-ad groups each keep
 * one latest package, and the pending download list is ordered by state. The test class is itself
 * the status and trial listener, and each callback is recorded as a short string in told. setUp
 * clears the helper's static lists and registers its receivers; tearDown unregisters them.
 */
package com.ixtatec.assistant.sdk.biz.ad;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ixtatec.assistant.sdk.BoxApplication;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.*;

import static com.ixtatec.assistant.sdk.biz.AdScreensTest.status;
import static com.ixtatec.assistant.sdk.biz.basemainstart.StarterFragmentTest.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AdDownloadStatusHelperTest implements AdDownloadStatusHelper.StatusListener, AdDownloadStatusHelper.TrialListener {
    /**
     * One entry per listener callback in arrival order, such as "progress a 99" or "trial".
     */
    private List<String> told = new ArrayList<>();

    @Before
    public void setUp() {
        // These lists are static on the helper, so they are cleared to keep one test's entries out
        // of the next.
        AdDownloadStatusHelper.pendingDownloads.clear();
        AdDownloadStatusHelper.trialGroups.clear();
        AdDownloadStatusHelper.registerReceivers(BoxApplication.getContext());
        AdDownloadStatusHelper.addStatusListener(this);
        AdDownloadStatusHelper.addTrialListener(this);
    }

    @After
    public void tearDown() {
        AdDownloadStatusHelper.unregisterReceivers(BoxApplication.getContext());
    }

    private String last() {
        // Throws if no callback has been recorded yet.
        return told.get(told.size() - 1);
    }

    private static void trial(String group, String pkg, int status, int progress) {
        Intent intent = new Intent("action_trial_ad_notify_status").putExtra("ad_download_status",
                "{groupId:'" + group + "',adPkgName:'" + pkg + "',status:" + status + ",progress:" + progress + "}");
        LocalBroadcastManager.getInstance(BoxApplication.getContext()).sendBroadcast(intent);
        // Idling the main looper runs the local receivers before this returns, so the caller can
        // assert at once.
        ShadowLooper.idleMainLooper();
    }

    /** Completed wins, else the highest progress. */
    @Test
    public void trialGroupsKeepTheLatestAndDropAGroupWithoutApk() throws Exception {
        trial("g1", "p1", 4, 30);
        // Worked case: p1 at 30 then p2 at 70 in g1 leaves p2 as g1's latest.
        trial("g1", "p2", 4, 70);
        trial("g2", "q1", 4, 0);
        assertEquals("trial", last());
        assertEquals("p2", AdDownloadStatusHelper.groupLatest.get("g1").adPkgName);
        // g2's only entry, q1 at progress 0, leaves the group's latest with no package name.
        assertNull(AdDownloadStatusHelper.groupLatest.get("g2").adPkgName);
        // Status 8 (completed) beats p2's progress of 70 even though p3 reports 0.
        trial("g1", "p3", 8, 0);
        assertEquals("p3", AdDownloadStatusHelper.groupLatest.get("g1").adPkgName);

        told.clear();
        // Only other.apk is in apkDir, so there is no file for p3 and the install must fail.
        write(new File(AdDownloadStatusHelper.apkDir, "other.apk"), "not p3");
        AdDownloadStatusHelper.installTrialApk("g1", "p3");
        assertEquals("安装文件不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(AdDownloadStatusHelper.groupLatest.containsKey("g1"));
        assertEquals("trial", last());
    }

    /** Installed, then completed, then downloading (100 shows 99). */
    @Test
    public void pendingStateByPriorityAndAnUpdateKeepsItsPlace() {
        status("a", 4, 100);
        // A downloading item at 100 is reported and stored as 99.
        assertEquals("progress a 99", last());
        assertEquals(99, AdDownloadStatusHelper.pendingDownloads.get(0).progress);
        status("b", 8, 100);
        assertEquals("completed b", last());
        // With c installed, its status is reported as a reward rather than as progress.
        install("c", 1);
        status("c", 4, 10);
        assertEquals("desc c", last());

        // An update for b replaces its entry in place: still at index 1, with no extra entry
        // added.
        status("b", 4, 50);
        assertEquals("b", AdDownloadStatusHelper.pendingDownloads.get(1).adPkgName);
        assertEquals(4, AdDownloadStatusHelper.pendingDownloads.get(1).status);
        assertEquals(3, AdDownloadStatusHelper.pendingDownloads.size());
    }
    @Override public void onDownloadClear() { told.add("refresh"); }
    @Override public void onReceiveReward(String desc) { told.add("desc " + desc); }
    @Override public void onProgressChanged(int progress, String desc) { told.add("progress " + desc + " " + progress); }
    @Override public void onCompleted(String pkg, String desc) { told.add("completed " + pkg); }
    @Override public void onTrialChanged() { told.add("trial"); }
}
