/*
 * Drives WelcomeActivity through four paths: the first run with the disclaimer and agree button,
 * and the disclaimer link that fetches config from the server. The other two are the timed or
 * skipped start for an agreed user with ads off, and the background calls made on start. Before
 * each test, setUp saves a fresh StubServer's URL and clears static values on WelcomeActivity,
 * IncentiveManager and CommonService. Otherwise a value loaded by one test would satisfy the next
 * test's waits at once. After each test, drain lets CommonService's queued calls finish before the
 * server stops, and ads are switched back on.
 */
package com.ixtatec.assistant.sdk.biz;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixtatec.assistant.AgreementPrefs;
import com.ixtatec.assistant.ConfigCache;
import com.ixtatec.assistant.sdk.AdSettings;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.common.CommonService;
import com.ixtatec.assistant.sdk.biz.other.FeatureSwitch;
import com.ixtatec.assistant.sdk.biz.other.WebViewActivity;
import com.ixtatec.assistant.sdk.biz.other.incentive.IncentiveManager;
import com.ixtatec.assistant.server.StubServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.ixtatec.assistant.sdk.biz.basemainstart.StarterFragmentTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        AgreementPrefs.saveServerUrl(server.url());
        WelcomeActivity.disclaimerUrl = null;
        IncentiveManager.serverTime = null;
        CommonService.response = null;
        CommonService.needUpgradeCheck = false;
    }

    @After
    public void tearDown() throws Exception {
        // Draining first lets calls still queued from the test finish against a running server.
        drain();
        server.stop();
        // adEnabled is static and one test turns it off, so it is reset here to keep later tests
        // on the default.
        AdSettings.adEnabled = true;
    }

    /**
     * Reads from the "agreement" preferences file in private mode (0); gives null for a key that
     * was never stored.
     */
    static String pref(String key) {
        return BoxApplication.getContext().getSharedPreferences("agreement", 0).getString(key, null);
    }

    /** Waits until CommonService has sent all it was asked to (its calls run one after another). */
    static void drain() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        CommonService.refresh(() -> done.set(true));
        // Fails through waitFor's assertion if the callback has not run within about five seconds.
        waitFor(done::get);
    }

    static Intent next(Activity activity, Class<?> expected) {
        // Pops the next recorded start; if nothing was started this is null and getComponent below
        // throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void firstRunWaitsForAgreeThenOpensMainTab() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        View agree = activity.findViewById(R.id.btnId_agree_disclaimer);
        assertEquals(View.VISIBLE, agree.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtId_disclaimer_link).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_jump).getVisibility());
        // Back on the disclaimer screen is ignored: even after three seconds of looper time
        // nothing finishes and nothing is started.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Agreeing stores the agreement, starts MainTabActivity and finishes the welcome screen,
        // checked in that order.
        agree.performClick();
        assertTrue(AgreementPrefs.isAgreed(activity));
        next(activity, MainTabActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disclaimerLinkLoadsConfigStoresItAndOpensItsUrl() throws Exception {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        View link = activity.findViewById(R.id.txtId_disclaimer_link);
        link.performClick();
        // The first click fetches the config from the server before opening the page, so wait
        // until a start is recorded.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent web = next(activity, WebViewActivity.class);
        String url = server.url() + "/disclaimer.html";
        assertEquals(url, web.getStringExtra("requestUrl"));
        assertEquals("免责声明", web.getStringExtra("title"));
        // One config response fills several preference keys, and its raw switches JSON goes to
        // ConfigCache.
        assertEquals(url, pref("disclaimer_url"));
        assertEquals("0", pref("task_control"));
        assertEquals(server.url() + "/activity.html", pref("activity_url"));
        assertEquals("auto", pref("script_content"));
        assertEquals("{\"switches\":{\"19\":1,\"11\":0}}", ConfigCache.get());
        // Switch 19 with value 1 counts as on and 11 with value 0 as disabled; 5 is absent, so it
        // is neither.
        assertTrue(FeatureSwitch.isOn(19) && FeatureSwitch.isDisabled(11));
        assertFalse(FeatureSwitch.isOn(5) || FeatureSwitch.isDisabled(5));

        // Now known, the URL opens without asking the server again.
        link.performClick();
        assertEquals(url, next(activity, WebViewActivity.class).getStringExtra("requestUrl"));
        assertEquals(1, server.requests("/boxv2/config").size());
    }

    @Test
    public void agreedWithoutAdsShowsSkipAndGoesOnAfterTwoSecondsOrOnSkip() {
        AgreementPrefs.setAgreed(BoxApplication.getContext());
        AdSettings.adEnabled = false;
        WelcomeActivity waited = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, waited.findViewById(R.id.tv_jump).getVisibility());
        assertEquals(View.GONE, waited.findViewById(R.id.btnId_agree_disclaimer).getVisibility());
        // Worked timing: at 1900 ms nothing has started, and another 100 ms, reaching 2000 ms,
        // starts MainTabActivity.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(waited).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        next(waited, MainTabActivity.class);

        WelcomeActivity skipped = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        skipped.findViewById(R.id.tv_jump).performClick();
        next(skipped, MainTabActivity.class);
        // After a skip, running past the two-second mark must not start a second activity.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(skipped).getNextStartedActivity());
    }

    @Test
    public void startLoadsServerTimePromoDialogMessagesAndCommonCalls() throws Exception {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Three separate loads must all have landed: the server time, the promo text and one
        // common/default request.
        waitFor(() -> IncentiveManager.serverTime != null && pref("promo_text") != null
                && server.requests("/boxv2/common/default").size() == 1);
        // Exactly 13 digits, the length of present-day epoch times in milliseconds.
        assertTrue(IncentiveManager.serverTime.matches("\\d{13}"));
        assertEquals("邀请好友一起玩，双方各得 50 钻石", pref("promo_text"));
        // The dialog message lands in a separate "config_cache" file; the empty default keeps
        // contains() off null.
        waitFor(() -> BoxApplication.getContext().getSharedPreferences("config_cache", 0)
                .getString("dialog_msg", "").contains("你还有钻石没有领取"));
        // Request bodies are compared in order, so task 9 must be sent before task 12.
        assertEquals(Arrays.asList("{\"taskId\":9}", "{\"taskId\":12}"), server.requests("/boxv2/common/task"));
        assertEquals(1, server.requests("/boxv2/common/sync").size());
        assertEquals(Arrays.asList("{\"versionCode\":1}"), server.requests("/boxv2/common/check"));
        // The check reply must parse with rc 0 and no upgrade info.
        assertEquals(0, CommonService.response.getRc());
        assertNull(CommonService.response.getData().getUpgradeInfo());
    }
}
