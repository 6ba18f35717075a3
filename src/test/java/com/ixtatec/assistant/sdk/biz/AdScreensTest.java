/*
 * Drives the ad screens end to end against StubServer: the welcome grid's moving selection light
 * and its buttons, the ad row in the exit dialog, and the download status bar on MainTabActivity
 * fed by broadcasts shaped like the ad SDK's. setUp points AgreementPrefs at the stub and empties
 * the static pendingDownloads list, which would otherwise carry state from one test to the next.
 * Started activities are read from the shadow application's queue, newest first, and waitFor from
 * StarterFragmentTest polls for work done off the main thread, such as loading ads and sending
 * reports.
 */
package com.ixtatec.assistant.sdk.biz;

import android.app.Dialog;
import android.content.*;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixtatec.assistant.*;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.ad.AdDownloadStatusHelper;
import com.ixtatec.assistant.server.StubServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import static com.ixtatec.assistant.sdk.biz.basemainstart.StarterFragmentTest.*;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {
    private StubServer server;
    private ShadowApplication app = shadowOf(BoxApplication.getInstance());
    private MainTabActivity main;

    @Before
    public void setUp() {
        server = StubServer.start();
        AgreementPrefs.saveServerUrl(server.url());
        AdDownloadStatusHelper.pendingDownloads.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** As the ad SDK sends it. */
    public static void status(String pkg, int status, int progress) {
        // The payload uses single quotes and unquoted keys, so the receiving side has to accept
        // that relaxed JSON; idling the main looper afterwards lets the local receiver run before
        // the caller asserts.
        LocalBroadcastManager.getInstance(BoxApplication.getContext()).sendBroadcast(new Intent("action_ad_notify_status").putExtra(
                "ad_download_status", "{adPkgName:'" + pkg + "',status:" + status + ",progress:" + progress + ",desc:'" + pkg + "'}"));
        ShadowLooper.idleMainLooper();
    }

    private static String title(RecyclerView grid, int cell) {
        return ((TextView) grid.getChildAt(cell).findViewById(R.id.tv_ad_title)).getText().toString();
    }

    private String started() {
        String name = app.getNextStartedActivity().getComponent().getClassName();
        // Keeps only the simple class name after the last dot; each call takes one entry off the
        // started-activity queue.
        return name.substring(name.lastIndexOf('.') + 1);
    }

    private void startMain() {
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
    }

    private TextView action() {
        return (TextView) main.findViewById(R.id.txtId_ad_status);
    }

    @Test
    public void welcomeGridLightsOneAdThenReceiveAndSkip() throws Exception {
        AgreementPrefs.setAgreed(BoxApplication.getContext());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // adItems is set once the ads arrive in the background, and the 2 s idle then lets the
        // grid lay out its cells.
        waitFor(() -> ReflectionHelpers.getField(welcome, "adItems") != null);
        ShadowLooper.idleMainLooper(2000, MILLISECONDS);
        RecyclerView grid = (RecyclerView) welcome.findViewById(R.id.rv_ad_layout);
        // Nine cells with cell 4, the centre of a 3 × 3 grid, left blank as it holds no ad.
        assertEquals(9, grid.getChildCount());
        assertEquals("末日求生", title(grid, 0));
        assertEquals("", title(grid, 4));
        View skip = welcome.findViewById(R.id.tv_jump);
        AdGridAdapter adapter = (AdGridAdapter) grid.getAdapter();
        // At 790 ms the light has not picked a cell yet (-1); 410 ms later it has, and the skip
        // view has become visible.
        ShadowLooper.idleMainLooper(790, MILLISECONDS);
        assertEquals(-1, adapter.selectedPosition);
        ShadowLooper.idleMainLooper(410, MILLISECONDS);
        assertEquals(View.VISIBLE, skip.getVisibility());
        int selected = adapter.selectedPosition;

        welcome.findViewById(R.id.iv_ad_free).performClick();
        Intent web = app.getNextStartedActivity(); // the latest start comes first
        // Page numbers skip the empty centre: cells 0–3 map to pages 1–4 and cells 5–8 to pages
        // 5–8, so selected 2 gives /ad/3.html and selected 6 gives /ad/6.html.
        assertEquals(server.url() + "/ad/" + (selected < 4 ? selected + 1 : selected) + ".html", web.getStringExtra("requestUrl"));
        // The queue is read newest first, so the click started MainTabActivity, then
        // MarketActivity, then the web page.
        assertEquals("MarketActivity", started());
        assertEquals("MainTabActivity", started());
        // The click also sends one ad report off the main thread, hence the wait before going on.
        waitFor(() -> server.requests("/boxv2/ad/report").size() == 1);
        skip.performClick();
        assertEquals("MainTabActivity", started());
    }

    @Test
    public void exitDialogShowsThreeAdsAndBackAgainRunsTheLightAgain() throws Exception {
        startMain();
        // Three exit ads must have loaded before back is pressed, so the dialog has items to show
        // at once.
        waitFor(() -> ((List) ReflectionHelpers.getField(main, "adItems")).size() == 3);
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        RecyclerView row = (RecyclerView) dialog.findViewById(R.id.rv_ad);
        assertEquals(3, row.getChildCount());
        AdGridAdapter adapter = (AdGridAdapter) row.getAdapter();
        ShadowLooper.idleMainLooper(600, MILLISECONDS);
        assertNotEquals(-1, adapter.selectedPosition);

        dialog.dismiss();
        Thread.sleep(1000); // isRapidClick reads the wall clock
        // The second back press puts the same adapter's light back to -1, so the selection runs
        // again from the start.
        main.onBackPressed();
        assertEquals(-1, adapter.selectedPosition);
        ShadowLooper.idleMainLooper(600, MILLISECONDS);
        int selected = adapter.selectedPosition;
        dialog.findViewById(R.id.iv_ad_free).performClick();
        assertFalse(dialog.isShowing());
        // The exit row has no empty centre, so the page is simply position + 1, e.g. position 0
        // gives /ad/1.html.
        assertEquals(server.url() + "/ad/" + (selected + 1) + ".html", app.getNextStartedActivity().getStringExtra("requestUrl"));
        waitFor(() -> server.requests("/boxv2/ad/report").size() == 1);
    }

    @Test
    public void downloadBarShowsProgressInstallAndReward() throws Exception {
        startMain();
        View bar = main.findViewById(R.id.layId_ad_status);
        // With status 4 the bar appears and shows the progress value as "42%".
        status("com.ad.a", 4, 42);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("42%", action().getText().toString());

        status("com.ad.a", 8, 100);
        assertEquals("安装", action().getText().toString());
        // apkDir exists but holds only another file, so the install click finds no apk for
        // com.ad.a, shows the missing-file toast and hides the bar.
        write(new File(AdDownloadStatusHelper.apkDir, "other.apk"), "not this one");
        action().performClick();
        assertEquals("安装文件不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, bar.getVisibility());

        // With com.ad.b set up through install first, the same finished status offers the receive
        // action instead of install.
        install("com.ad.b", 1);
        status("com.ad.b", 8, 100);
        assertEquals("领取", action().getText().toString());
        action().performClick();
        // peek leaves the intent queued so started() can still consume it afterwards.
        assertEquals("赚取钻石", app.peekNextStartedActivity().getStringExtra("title"));
        assertEquals("TaskListActivity", started());
    }

    @Test
    public void installStartedHereIsReportedOnceWhenThePackageIsAdded() throws Exception {
        startMain();
        File apk = new File(AdDownloadStatusHelper.apkDir, "c.apk");
        write(apk, "apk");
        PackageInfo info = new PackageInfo();
        info.packageName = "com.ad.c";
        ShadowPackageManager pm = shadowOf(BoxApplication.getContext().getPackageManager());
        // Registers what the shadow package manager returns for this apk path, so reading the
        // archive gives com.ad.c.
        pm.setPackageArchiveInfo(apk.getAbsolutePath(), info);
        status("com.ad.c", 8, 100);
        action().performClick();
        // The install click starts an activity whose data is the apk's file Uri.
        assertEquals(Uri.fromFile(apk), app.getNextStartedActivity().getData());

        pm.installPackage(info);
        // The same package-added broadcast is sent twice; the report count below must still come
        // to exactly one.
        for (int i = 0; i < 2; i++) {
            main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.ad.c")));
            ShadowLooper.idleMainLooper();
        }
        waitFor(() -> server.requests("/boxv2/ad/report").size() == 1);
        // A further 200 ms gives any duplicate report time to arrive and break the count of one.
        Thread.sleep(200);
        assertEquals(1, server.requests("/boxv2/ad/report").size());
        assertTrue(server.requests("/boxv2/ad/report").get(0).contains("\"event\":2"));
        assertEquals("领取", action().getText().toString());
    }
}
