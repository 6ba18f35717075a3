/*
 * Exercises MainTabActivity against StubServer: switching tabs, storing the remote config, the
 * diamond and new-game guide dialogs, the back-press exit flows, the rapid-click window, the
 * half-day task key, the diamond sums, the self-upgrade handoff and auto login. setUp clears
 * CommonService's static response and upgrade flag so one test's upgrade state cannot leak into
 * the next; tearDown calls drain before stopping the server and turns ads back on, since some
 * tests switch them off. Private members are reached through ReflectionHelpers, and pref, next and
 * drain come in through the static import of WelcomeActivityTest.
 */
package com.ixtatec.assistant.sdk.biz;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtatec.assistant.AgreementPrefs;
import com.ixtatec.assistant.ConfigCache;
import com.ixtatec.assistant.JsonParser;
import com.ixtatec.assistant.sdk.AdSettings;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.bean.ConfigBean;
import com.ixtatec.assistant.sdk.biz.account.SelfUpgradeActivity;
import com.ixtatec.assistant.sdk.biz.account.manager.AppUserConfig;
import com.ixtatec.assistant.sdk.biz.account.manager.UserPrefs;
import com.ixtatec.assistant.sdk.biz.common.CommonService;
import com.ixtatec.assistant.sdk.biz.mine.market.MarketActivity;
import com.ixtatec.assistant.sdk.biz.mine.task.TaskListActivity;
import com.ixtatec.assistant.sdk.biz.mine.task.beans.TaskListsBean;
import com.ixtatec.assistant.server.StubServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static com.ixtatec.assistant.sdk.biz.WelcomeActivityTest.*;
import static com.ixtatec.assistant.sdk.biz.basemainstart.StarterFragmentTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {
    private StubServer server;
    private ActivityController<MainTabActivity> controller;

    @Before
    public void setUp() {
        server = StubServer.start();
        AgreementPrefs.saveServerUrl(server.url());
        CommonService.response = null;
        CommonService.needUpgradeCheck = false;
    }

    @After
    public void tearDown() throws Exception {
        drain();
        server.stop();
        AdSettings.adEnabled = true;
    }

    /** The main tab as the welcome screen opens it; the new-game guide is taken as seen unless asked. */
    private MainTabActivity start(boolean guide) {
        // guide true stores false under showNewGameGuide; commit writes synchronously, so the
        // value is in place before setup reads it, and each call replaces controller with the new
        // activity's.
        PreferenceManager.getDefaultSharedPreferences(BoxApplication.getContext()).edit()
                .putBoolean("showNewGameGuide", !guide).commit();
        controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        return controller.get();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void opensOnStarterAndSwitchesByButtonsBroadcastsAndDownloadIntent() {
        MainTabActivity a = start(false);
        ViewPager pager = (ViewPager) a.findViewById(R.id.main_tab_viewpager);
        // The pager opens on item 1, the starter page; the buttons select 0 and 2, and each
        // broadcast only takes effect once the looper has delivered it.
        assertEquals(1, pager.getCurrentItem());
        a.findViewById(R.id.main_tab_res_rb).performClick();
        assertEquals(0, pager.getCurrentItem());
        a.findViewById(R.id.main_tab_account_rb).performClick();
        assertEquals(2, pager.getCurrentItem());
        a.sendBroadcast(new Intent("changeTabResource"));
        ShadowLooper.idleMainLooper();
        assertEquals(0, pager.getCurrentItem());
        a.sendBroadcast(new Intent("changeTabMainStart"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        a.findViewById(R.id.main_tab_account_rb).performClick();
        // A new intent marked from_download_activity brings the pager back to item 1 even from the
        // account tab.
        controller.newIntent(new Intent().putExtra("from", "from_download_activity"));
        assertEquals(1, pager.getCurrentItem());
        // A recreated main tab shows the fragments it holds, not the saved ones.
        MainTabActivity again = controller.recreate().get();
        assertTrue(again.fragments.get(1).isAdded());
    }

    @Test
    public void remoteConfigIsStoredAndEmptyValuesKeepTheOldOnes() throws Exception {
        MainTabActivity a = start(false);
        // The test waits on share_title before reading any of the other stored values.
        waitFor(() -> pref("share_title") != null);
        assertEquals("{\"switches\":{\"19\":1,\"11\":0}}", ConfigCache.get());
        assertEquals("钻石", BoxApplication.getContext().getSharedPreferences("app_user", 0).getString("product_name", null));
        assertEquals("小提示", pref("tips_title"));
        assertEquals(server.url() + "/script/main.js", pref("script_url"));
        assertEquals("游戏盒子", pref("share_title"));
        assertEquals(server.url() + "/download/k9.apk", pref("update_url"));
        assertEquals("欢迎使用游戏盒子", pref("notice_text"));
        assertEquals("使用帮助", pref("help_text"));
        assertEquals("我们只收集运行所需的信息", pref("policy_text"));
        assertEquals(server.url() + "/feedback.html", BoxApplication.getContext().getSharedPreferences("app", 0).getString("value_one", null));
        // The configured launcher name is stored and that component is set to enabled in the
        // package manager.
        String launcher = "com.ixtatec.assistant.sdk.biz.WelcomeActivity";
        assertEquals(launcher, pref("launcher_name"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, a.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(a.getPackageName(), launcher)));

        // Empty strings keep the old tips title, notice and share title, while an empty helpText
        // is stored as empty; the new updateUrl does not replace the stored one when updateVersion
        // is empty, and non-empty tips content is taken.
        apply(a, "{\"tips\":{\"info\":{\"title\":\"\",\"content\":\"新内容\"}},\"config\":{\"noticeText\":\"\","
                + "\"updateUrl\":\"http://new/k9.apk\",\"updateVersion\":\"\",\"helpText\":\"\",\"share\":{\"title\":\"\"}}}");
        assertEquals("小提示", pref("tips_title"));
        assertEquals("新内容", pref("tips_content"));
        assertEquals("欢迎使用游戏盒子", pref("notice_text"));
        assertEquals(server.url() + "/download/k9.apk", pref("update_url"));
        assertEquals("游戏盒子", pref("share_title"));
        assertEquals("", pref("help_text"));
        // Without a config, product and tips are still stored and the rest is left alone.
        apply(a, "{\"product\":{\"inAppCoinsName\":\"金币\"}}");
        assertEquals("金币", BoxApplication.getContext().getSharedPreferences("app_user", 0).getString("product_name", null));
        assertEquals("", pref("help_text"));
    }

    /**
     * applyRemoteConfig is private; the JSON is parsed into ConfigData and passed straight in,
     * with no network involved.
     */
    private static void apply(MainTabActivity a, String data) {
        ReflectionHelpers.callInstanceMethod(a, "applyRemoteConfig",
                ClassParameter.from(ConfigBean.ConfigData.class, JsonParser.fromJson(data, ConfigBean.ConfigData.class)));
    }

    @Test
    public void diamondGuideShowsOncePerHalfDayAndOpensThePendingTaskList() throws Exception {
        // A logged-in user makes the main tab fetch the task list, and the guide shows 35 pending
        // diamonds from it.
        AppUserConfig.getInstance().setLogin("u1", "玩家1");
        MainTabActivity a = start(false);
        waitFor(() -> dialog() != null);
        Dialog guide = dialog();
        assertTrue(guide.isShowing());
        assertEquals("35", text(guide, R.id.tv_value));
        // The guide stores the current half-day key under ad_task_navigat, which is what holds it
        // to once per half day.
        assertEquals(ReflectionHelpers.callInstanceMethod(a, "buildAdTaskDateKey"),
                UserPrefs.getInstance(a).getString("ad_task_navigat", ""));
        guide.findViewById(R.id.iv_bg).performClick();
        assertFalse(guide.isShowing());
        Intent tasks = next(a, TaskListActivity.class);
        assertEquals("赚取钻石", tasks.getStringExtra("title"));
        assertTrue((tasks.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Pause and resume fetch the task list a second time, yet the latest dialog is still the
        // first guide, so no new one was shown in the same half day.
        controller.pause().resume();
        waitFor(() -> server.requests("/boxv2/task/list").size() == 2);
        ShadowLooper.idleMainLooper();
        assertSame(guide, dialog());
    }

    @Test
    public void newGameGuideListsTypeOneGamesAndPickingOneSelectsIt() {
        MainTabActivity a = start(true);
        Dialog guide = dialog();
        LinearLayout games = (LinearLayout) guide.findViewById(R.id.ll_game_container);
        // Two games fill the container; child 1 is the second of them.
        assertEquals(2, games.getChildCount());
        assertEquals("方块农场", ((TextView) games.getChildAt(1).findViewById(R.id.txtId_game_name)).getText().toString());
        String desc = text(guide, R.id.tv_desc);
        assertTrue(desc, desc.contains("《僵尸小镇》《方块农场》") && desc.contains("盒子工作室，小麦游戏"));
        games.getChildAt(1).performClick();
        assertFalse(guide.isShowing());
        // Picking a game closes the guide, stores its package in AgreementPrefs and shows its name
        // on the starter page.
        assertEquals("com.boxx.farm.game", AgreementPrefs.getGamePkgName());
        assertEquals("方块农场", ((TextView) a.findViewById(R.id.tv_starter_selected)).getText().toString());

        // A second main tab started afterwards must not show the guide again, so among all shown
        // dialogs only one has the game container.
        Robolectric.buildActivity(MainTabActivity.class).setup();
        int guides = 0;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            guides += shown.findViewById(R.id.ll_game_container) != null ? 1 : 0;
        }
        assertEquals(1, guides);
    }

    @Test
    public void backWithAdsShowsExitDialogOrItsEmptyLayoutWhenAdsAreHidden() throws Exception {
        MainTabActivity a = start(false);
        a.onBackPressed();
        Dialog exit = dialog();
        assertTrue(exit.isShowing());
        // adAdapter is set once the exit ads load in the background; the stub serves three.
        waitFor(() -> ReflectionHelpers.getField(a, "adAdapter") != null);
        assertEquals(View.VISIBLE, exit.findViewById(R.id.rl_ad_layout).getVisibility());
        assertEquals(3, ((android.support.v7.widget.RecyclerView) exit.findViewById(R.id.rv_ad)).getAdapter().getItemCount());
        // Cancel only dismisses: the dialog's views still answer clicks, so the free-ad button
        // opens MarketActivity and sure finishes the activity.
        exit.findViewById(R.id.tv_cancel).performClick();
        assertFalse(exit.isShowing());
        exit.findViewById(R.id.iv_ad_free).performClick();
        next(a, MarketActivity.class);
        exit.findViewById(R.id.tv_sure).performClick();
        assertTrue(a.isFinishing());

        // With task control saved as "1", the same back press shows the empty layout instead of
        // the ad row.
        AgreementPrefs.saveTaskControl("1");
        MainTabActivity hidden = start(false);
        hidden.onBackPressed();
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.rl_empty).getVisibility());
        assertEquals(View.GONE, dialog().findViewById(R.id.rl_ad_layout).getVisibility());
    }

    @Test
    public void backWithoutAdsShowsDiamondExitDialogWhenDiamondsArePending() throws Exception {
        // Ads off and a logged-in user: the diamond guide opens first and is dismissed, so the
        // next dialog() returns the exit dialog.
        AdSettings.adEnabled = false;
        AppUserConfig.getInstance().setLogin("u1", "玩家1");
        MainTabActivity a = start(false);
        waitFor(() -> dialog() != null);
        dialog().dismiss();
        a.onBackPressed();
        Dialog exit = dialog();
        assertTrue(exit.isShowing());
        // The exit dialog shows 30 diamonds, and its play-game button finishes the activity.
        assertEquals("30", text(exit, R.id.tv_value));
        exit.findViewById(R.id.tv_play_game).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void backWithoutAdsOrDiamondsExitsAndIgnoresPressesWithinOneSecond() throws Exception {
        AdSettings.adEnabled = false;
        // Nothing listens on port 1, so no task data arrives and back press has no dialog to show.
        AgreementPrefs.saveServerUrl("http://127.0.0.1:1");
        MainTabActivity a = start(false);
        ViewPager pager = (ViewPager) a.findViewById(R.id.main_tab_viewpager);
        // From another tab, the first back press only returns to the starter page.
        a.findViewById(R.id.main_tab_res_rb).performClick();
        a.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        // The second press comes within a second of the accepted first one and is ignored; after a
        // 1 s sleep the third finishes the activity.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertNull(dialog());
        Thread.sleep(1000);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void rapidClickWindowCountsFromTheLastAcceptedPress() throws Exception {
        // The window runs from the last accepted call: at 0 ms false (accepted), at 800 ms true
        // (window still from 0), at 1100 ms false (accepted, new window), and straight after that
        // true again.
        MainTabActivity a = start(false);
        assertFalse(a.isRapidClick());
        Thread.sleep(800);
        assertTrue(a.isRapidClick());
        Thread.sleep(300);
        assertFalse(a.isRapidClick());
        assertTrue(a.isRapidClick());
    }

    @Test
    public void halfDayKeyTurnsAtSixAndEighteenLocalTime() {
        MainTabActivity a = start(false);
        TimeZone zone = TimeZone.getDefault();
        // The current UTC hour is read once; each offset below is chosen from it so that local
        // time lands on the wanted hour.
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        try {
            for (int hour : new int[]{5, 6, 17, 18}) {
                // Worked case: UTC 10 and hour 5 give (5 − 10 + 36) % 24 − 12 = 7 − 12 = −5, and
                // 10 − 5 = 5; adding 36 keeps the value positive before %, and the result stays
                // within −12..11.
                int offset = (hour - utc + 36) % 24 - 12;
                // The '+' is added by hand for zero and above; a negative offset already carries
                // its '-'.
                TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (offset < 0 ? "" : "+") + offset));
                String key = ReflectionHelpers.callInstanceMethod(a, "buildAdTaskDateKey");
                // The key's tail after its first eight characters is 1 from 6:00 up to before
                // 18:00 and 2 otherwise, so hours 6 and 17 give 1 while 5 and 18 give 2.
                assertEquals("at " + hour, hour == 6 || hour == 17 ? "1" : "2", key.substring(8));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void diamondSumsTakeUnreceivedRewardsAndThePendingSumOnlyMatchingLists() {
        MainTabActivity a = start(false);
        // Each list gets the same tasks: 3 + 4 unreceived and 50 received, so each list is worth 7
        // unreceived diamonds.
        String tasks = "\"tasks\":[{\"received\":false,\"rewards\":[{\"diamondsCount\":3},{\"diamondsCount\":4}]},"
                + "{\"received\":true,\"rewards\":[{\"diamondsCount\":50}]}]},";
        // Five lists: A and B have showType 4, status 5 and actionType 10000; the other three each
        // differ in one of these.
        List<?> lists = JsonParser.fromJson("{\"data\":{\"taskList\":["
                + "{\"title\":\"A\",\"showType\":4,\"status\":5,\"actionType\":10000," + tasks
                + "{\"title\":\"B\",\"showType\":4,\"status\":5,\"actionType\":10000," + tasks
                + "{\"showType\":1,\"status\":5,\"actionType\":10000," + tasks
                + "{\"showType\":4,\"status\":1,\"actionType\":10000," + tasks
                + "{\"showType\":4,\"status\":5,\"actionType\":1," + (tasks + "]}}").replace(",]", "]"), TaskListsBean.class).getData().getTaskList();
        // countUnreceivedDiamonds counts all five lists: 5 × 7 = 35; sumPendingDiamonds keeps only
        // A and B: 2 × 7 = 14.
        assertEquals(35, (int) ReflectionHelpers.callInstanceMethod(a, "countUnreceivedDiamonds", ClassParameter.from(List.class, lists)));
        ReflectionHelpers.callInstanceMethod(a, "sumPendingDiamonds", ClassParameter.from(List.class, lists));
        assertEquals(14, (int) ReflectionHelpers.getField(a, "diamondTotal"));
        // An empty list resets the total to 0 but leaves pendingTask at B, as set by the previous
        // call.
        ReflectionHelpers.callInstanceMethod(a, "sumPendingDiamonds", ClassParameter.from(List.class, new ArrayList<>()));
        assertEquals(0, (int) ReflectionHelpers.getField(a, "diamondTotal"));
        assertEquals("B", ((TaskListsBean.DataBean.TaskListBean) ReflectionHelpers.getField(a, "pendingTask")).getTitle());
    }

    @Test
    public void upgradeOpensWhetherTheAnswerCameBeforeOrAfterTheMainTabAsked() throws Exception {
        // First order: the check finishes before the main tab starts, and the stored response is
        // turned into a SelfUpgradeActivity start carrying version 1.1.
        server.setLatestVersionCode(2);
        CommonService.startCheck();
        waitFor(() -> CommonService.response != null);
        MainTabActivity before = start(false);
        assertEquals("1.1", ((CommonService.UpgradeInfo) next(before, SelfUpgradeActivity.class)
                .getSerializableExtra("upgradeInfo")).getVersionName());

        // Second order: with the response cleared, the new main tab asks first and the upgrade
        // starts only once the answer arrives, with FLAG_ACTIVITY_NEW_TASK set and
        // needUpgradeCheck cleared.
        drain();
        CommonService.response = null;
        start(false);
        waitFor(() -> shadowOf(before).peekNextStartedActivity() != null);
        Intent upgrade = next(before, SelfUpgradeActivity.class);
        assertTrue((upgrade.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(CommonService.needUpgradeCheck);

        // The page builds its layout in code: child 0 is the version title, child 1 the notes and
        // child 2 the download button.
        SelfUpgradeActivity page = Robolectric.buildActivity(SelfUpgradeActivity.class, upgrade).setup().get();
        LinearLayout layout = (LinearLayout) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("发现新版本：1.1", ((TextView) layout.getChildAt(0)).getText().toString());
        assertEquals("修复已知问题，优化启动速度", ((TextView) layout.getChildAt(1)).getText().toString());
        // The download button opens the update URL with ACTION_VIEW.
        layout.getChildAt(2).performClick();
        Intent download = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.url() + "/download/k9.apk", download.getDataString());
    }

    @Test
    public void autoLoginStoresTheUserThenMiningStartsAndTheAccountPageShowsIt() throws Exception {
        MainTabActivity a = start(false);
        TextView mining = (TextView) a.findViewById(R.id.miningView);
        // The mining text fills only after auto login and the mining request have finished off the
        // main thread.
        waitFor(() -> mining.getText().length() > 0);
        assertEquals("挖矿收益：12.50", mining.getText().toString());
        // Auto login sends the device id, and the mining request carries only the user id it
        // returned.
        assertTrue(server.requests("/boxv2/user/auto_login").get(0).contains("deviceId"));
        assertEquals("{\"userId\":\"u1\"}", server.requests("/boxv2/mining/info").get(0));
        a.findViewById(R.id.main_tab_account_rb).performClick();
        assertEquals("用户：玩家1（ID u1）", ((TextView) a.fragments.get(2).getView()).getText().toString());

        // With a user already stored, a second main tab asks for mining as u7 without logging in
        // again.
        AppUserConfig.getInstance().setLogin("u7", "玩家7");
        MainTabActivity b = start(false);
        TextView mining7 = (TextView) b.findViewById(R.id.miningView);
        waitFor(() -> mining7.getText().length() > 0);
        assertEquals("{\"userId\":\"u7\"}", server.requests("/boxv2/mining/info").get(1));
        // Still a single auto_login request across both main tabs.
        assertEquals(1, server.requests("/boxv2/user/auto_login").size());
        controller.destroy();
    }
}
