/*
 * Robolectric tests that drive MainTabActivity's 资讯 tab against StubServer, a local server started
 * before each test and stopped after it. Its URL is saved as the server address before the
 * activity is built, and the request bodies it records are read back to check paging cursors,
 * likes, play counts and ad reports. The helpers open the news or video list and wait for a row
 * count, scroll to the last row to load the next page, and simulate pull-to-refresh by calling
 * SwipeRefreshLayout's listener directly. Saving DEAD as the address makes the following requests
 * fail.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.boxx.pz.help.k9.R;
import com.ixtatec.assistant.sdk.AdSettings;
import com.ixtatec.assistant.sdk.biz.Information.bean.Content;
import com.ixtatec.assistant.sdk.biz.MainTabActivity;
import com.ixtatec.assistant.sdk.biz.account.manager.AppUserConfig;
import com.ixtatec.assistant.sdk.biz.other.WebViewActivity;
import com.ixtatec.assistant.sdk.biz.video.bean.VideoListBean;
import com.ixtatec.assistant.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.List;

import static com.ixtatec.assistant.sdk.biz.basemainstart.StarterFragmentTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 资讯 tab of the main tab against the stub server (25 news, 7 videos 3 a page).
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceFragmentTest {
    /**
     * Loopback port 1, where the tests expect nothing to listen, so requests sent there fail.
     */
    private static final String DEAD = "http://127.0.0.1:1";
    private StubServer server;
    private ActivityController<MainTabActivity> controller;
    private MainTabActivity activity;

    @Before
    public void setUp() {
        server = StubServer.start();
        // Saved before the activity is built, so its first requests go to the stub.
        AgreementPrefs.saveServerUrl(server.url());
        controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        server.stop();
        // AdSettings.adEnabled is static and videoRowsWithoutAdsAreTheVideos turns it off, so it
        // is set back here for the next test.
        AdSettings.adEnabled = true;
    }

    /** The first visible view of the type under root. */
    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first in child order; an invisible view hides its whole subtree from the search.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private void clickMain(int id) {
        activity.findViewById(id).performClick();
    }

    private ViewGroup tabs() {
        // Its children are the tab views that the tests click and read.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.cq)).getChildAt(0);
    }

    private ListView list(int id) {
        return (ListView) activity.findViewById(id);
    }

    /** Taps 资讯 and waits for the news rows (and the ad row when ads are on). */
    private ListView openNews(int rows) throws Exception {
        clickMain(com.ixtatec.assistant.sdk.R.id.main_tab_res_rb);
        // The list is checked for null first, because its page may not be inflated yet.
        waitFor(() -> list(R.id.hu) != null && list(R.id.hu).getCount() == rows);
        return list(R.id.hu);
    }

    private ListView openVideos(int rows) throws Exception {
        // The news page opens first, with 11 rows when the ad row is shown and 10 without it.
        openNews(AdSettings.adEnabled ? 11 : 10);
        tabs().getChildAt(1).performClick();
        waitFor(() -> list(R.id.rr).getCount() == rows);
        // Showing the page rebinds its rows (lazyLoad).
        shadowOf(Looper.getMainLooper()).idle();
        return list(R.id.rr);
    }

    /**
     * A pull from the top of the list. SwipeRefreshLayout calls its listener when the spinner
     * animation ends, which needs drawing, so the listener is called here.
     */
    private static void pull(ListView list) throws Exception {
        // Row 0 is selected so the list sits at the top, and the list's parent is the
        // SwipeRefreshLayout whose private listener is read.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getParent())).onRefresh();
    }

    private static void scrollToEnd(ListView list) {
        // Selecting the last row lets the list's scroll handling ask for the next page.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> requests(String path) {
        return server.requests(path);
    }

    private static String title(ListView videos, int position) {
        return ((VideoListBean.DataBean.VideoList) videos.getAdapter().getItem(position)).getVideoTitle();
    }

    /** Taps the second cell of the list's ad row: its page opens and its click is reported at position 19. */
    private void tapSecondAd(ListView list, int adRow) throws Exception {
        list.setSelection(adRow);
        // Lays out the ad row so findViewById can reach its RecyclerView.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) list.findViewById(R.id.de)).getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("像素冒险", intent.getStringExtra("title"));
        assertEquals(server.url() + "/ad/2.html", intent.getStringExtra("requestUrl"));
        // The report arrives at the server after the click returns, so the test waits for it.
        waitFor(() -> requests("/boxv2/ad/report").size() == 1);
        org.json.JSONObject report = new org.json.JSONObject(requests("/boxv2/ad/report").get(0));
        assertEquals(19, report.getInt("type"));
        assertEquals(server.url() + "/ad/2.html", report.getString("path"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void tabsLoadOnFirstShowingAndAgainAfterFailure() throws Exception {
        // No tab request is sent before the tab is first shown.
        assertTrue(requests("/boxv2/material/get_tab").isEmpty());
        AgreementPrefs.saveServerUrl(DEAD);
        clickMain(com.ixtatec.assistant.sdk.R.id.main_tab_res_rb);
        // Gives the failing request time to return; afterwards the progress bar is still visible
        // and no tabs exist.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(activity.findViewById(R.id.ce), ProgressBar.class));
        assertEquals(0, tabs().getChildCount());

        AgreementPrefs.saveServerUrl(server.url());
        // Leaving the tab and opening it again sends the tab request once more, now to the live
        // server.
        clickMain(com.ixtatec.assistant.sdk.R.id.main_tab_starter_rb);
        openNews(11);
        assertEquals("资讯", ((TextView) tabs().getChildAt(0)).getText().toString());
        // 16dp on this xhdpi screen.
        assertEquals(32f, ((TextView) tabs().getChildAt(0)).getTextSize(), 0f);
        assertEquals("视频", ((TextView) tabs().getChildAt(1)).getText().toString());
        tabs().getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.cr)).getCurrentItem());

        // A tab of another type is a web page of its URL.
        tabs().getChildAt(2).performClick();
        WebView web = find(activity.findViewById(R.id.cr), WebView.class);
        assertEquals(server.url() + "/guide.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void newsListPagesRefreshesAndOpensRows() throws Exception {
        // 11 rows are 10 news and an ad row at position 5. One more page adds 10 rows to make 21,
        // and a refresh, the third list request, brings the count back to 11.
        ListView news = openNews(11);
        View row = news.getChildAt(0);
        assertEquals("新手入门：第一天怎么活下来", ((TextView) row.findViewById(R.id.fv)).getText().toString());
        assertEquals("1000", ((TextView) row.findViewById(R.id.fw)).getText().toString());
        assertEquals("2024-05-25", ((TextView) row.findViewById(R.id.fx)).getText().toString());
        ImageView icon = (ImageView) row.findViewById(R.id.fu);
        assertEquals(R.drawable.g_, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertNotNull(((Content.ContentInfo) news.getAdapter().getItem(5)).getNativeAd());
        tapSecondAd(news, 5);

        scrollToEnd(news);
        waitFor(() -> news.getCount() == 21);
        pull(news);
        waitFor(() -> requests("/boxv2/information/list").size() == 3 && news.getCount() == 11);

        // Position 1 is the second news item; its title and page URL go to WebViewActivity.
        news.performItemClick(news.getChildAt(1), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("资源采集路线推荐", intent.getStringExtra("title"));
        assertEquals(server.url() + "/news/n2.html", intent.getStringExtra("requestUrl"));

        // A failed refresh keeps the rows; switch 19 off drops the ad row on resume.
        AgreementPrefs.saveServerUrl(DEAD);
        pull(news);
        waitFor(() -> "加载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, news.getCount());
        // Switch 19 set to 0 is read on resume, so the ad row goes and 11 rows become 10.
        ConfigCache.save(activity, "{\"switches\":{\"19\":0}}");
        controller.pause().resume();
        assertEquals(10, news.getCount());
    }

    @Test
    public void newsOfflineShowsErrorAndRetries() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        clickMain(com.ixtatec.assistant.sdk.R.id.main_tab_res_rb);
        // The tabs come from the server; the news request then finds none.
        for (int i = 0; i < 250 && requests("/boxv2/material/get_tab").isEmpty(); i++) Thread.sleep(20);
        // The address turns dead only after the tab list has arrived, so only the news request
        // fails.
        AgreementPrefs.saveServerUrl(DEAD);
        waitFor(() -> activity.findViewById(R.id.hu) != null);
        // The list's grandparent is the page holding the error image and the retry Button.
        View page = (View) activity.findViewById(R.id.hu).getParent().getParent();
        waitFor(() -> find(page, Button.class) != null);
        assertEquals(R.drawable.ii, shadowOf(find(page, ImageView.class).getDrawable()).getCreatedFromResId());

        AgreementPrefs.saveServerUrl(server.url());
        find(page, Button.class).performClick();
        waitFor(() -> list(R.id.hu).getCount() == 11);
        // After the retry the news rows load, and R.id.ht is visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ht).getVisibility());
    }

    @Test
    public void videosPageRefreshAndEndWithAdRow() throws Exception {
        // 4 rows are the first 3 videos with the ad row, type 1, at position 2. Seven videos at 3
        // a page give 7 rows, then 8 rows after three requests, then the no-more toast; a pull
        // returns to 4 rows.
        ListView videos = openVideos(4);
        assertEquals(1, videos.getAdapter().getItemViewType(2));
        scrollToEnd(videos);
        waitFor(() -> videos.getCount() == 7);
        scrollToEnd(videos);
        waitFor(() -> videos.getCount() == 8);
        assertEquals(3, requests("/boxv2/video/list").size());
        scrollToEnd(videos);
        waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        pull(videos);
        waitFor(() -> videos.getCount() == 4);
        // Position 1 is still the second video, because the ad row sits after it.
        assertEquals("一夜建成避难所", title(videos, 1));

        // Switch 11 drops the ads on resume; the list loaded after the next page fills the grid.
        Object first = ReflectionHelpers.callInstanceMethod(videos.getAdapter(), "getRecommendList");
        ConfigCache.save(activity, "{\"switches\":{\"11\":1}}");
        controller.pause().resume();
        // With ads dropped, the rows are just the 3 videos.
        assertEquals(3, videos.getCount());
        pull(videos);
        waitFor(() -> videos.getCount() == 4);
        videos.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        Object second = ReflectionHelpers.callInstanceMethod(videos.getAdapter(), "getRecommendList");
        // A refresh makes a new recommend list, and the grid's adapter holds that same object, so
        // the grid was rebound to it.
        assertNotSame(first, second);
        RecyclerView grid = (RecyclerView) videos.findViewById(R.id.de);
        assertSame(second, ReflectionHelpers.getField(grid.getAdapter(), "items"));
    }

    @Test
    public void likeCountsForALoggedInUserOnly() throws Exception {
        ListView videos = openVideos(4);
        waitFor(() -> AppUserConfig.getInstance().isAppIsLogin());
        TextView like = (TextView) videos.getChildAt(0).findViewById(R.id.ro);
        like.performClick();
        // The count goes up by one and the icon changes at once, before the server's thumb_up
        // request for videoId 1 is awaited.
        assertEquals("6", like.getText().toString());
        assertEquals(R.drawable.j2, shadowOf(like.getCompoundDrawables()[0]).getCreatedFromResId());
        waitFor(() -> requests("/boxv2/video/thumb_up").size() == 1);
        assertEquals(1, new org.json.JSONObject(requests("/boxv2/video/thumb_up").get(0)).getInt("videoId"));

        // Clearing the app_user preferences logs the user out, so the next tap only toasts and
        // leaves the count unchanged.
        activity.getSharedPreferences("app_user", 0).edit().clear().commit();
        like = (TextView) videos.getChildAt(1).findViewById(R.id.ro);
        like.performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals("6", like.getText().toString());
    }

    @Test
    public void startPlaysCountsAndTabSwitchPauses() throws Exception {
        ListView videos = openVideos(4);
        ViewGroup player = (ViewGroup) videos.getChildAt(0).findViewById(R.id.rm);
        player.getChildAt(2).performClick();
        waitFor(() -> requests("/boxv2/video/play_count").size() == 1);
        ShadowVideoView video = shadowOf((VideoView) player.getChildAt(0));
        assertEquals(server.url() + "/media/1.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Starting playback raises the shown play count by one, to 101, and reports videoId 1.
        assertEquals("101", ((TextView) videos.getChildAt(0).findViewById(R.id.rp)).getText().toString());
        assertEquals(1, new org.json.JSONObject(requests("/boxv2/video/play_count").get(0)).getInt("videoId"));

        tabs().getChildAt(0).performClick();
        // Switching to the news tab pauses the playing video.
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        // Back is offered to the player, which declines, so it returns to the starter page.
        activity.onBackPressed();
        assertEquals(1, ((ViewPager) activity.findViewById(com.ixtatec.assistant.sdk.R.id.main_tab_viewpager)).getCurrentItem());
        // The shake listener is held only while the screen is resumed.
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        controller.pause();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        controller.resume();
        assertEquals(1, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void videoRowsMapAroundTheAdRow() throws Exception {
        ListView videos = openVideos(4);
        // Positions after the ad row map back by one: row 3 shows the third video.
        assertEquals("一夜建成避难所", title(videos, 1));
        assertEquals("全武器测评", title(videos, 3));
        View row = videos.getAdapter().getView(3, null, videos);
        assertEquals("全武器测评", ((TextView) row.findViewById(R.id.rn)).getText().toString());
        // Last here: scrolling to the ad row can start the next page.
        tapSecondAd(videos, 2);
    }

    @Test
    public void videoRowsWithoutAdsAreTheVideos() throws Exception {
        AdSettings.adEnabled = false;
        ListView videos = openVideos(3);
        // With ads off there is no ad row, so position 2 is a plain video row of type 0.
        assertEquals(0, videos.getAdapter().getItemViewType(2));
        assertEquals("全武器测评", title(videos, 2));
    }

    @Test
    public void shortPagesKeepTheirRowsAndTheAdRowWhereItFits() throws Exception {
        // The stub keeps only 3 news and 1 video, which is too few to reach the usual ad position.
        server.keep("news", 3);
        server.keep("videos", 1);
        ListView news = openNews(4);
        // With only 3 news, the ad row goes last, at position 3.
        assertNotNull(((Content.ContentInfo) news.getAdapter().getItem(3)).getNativeAd());
        // A refresh puts the cached ad row back at the end; the next page still follows n3.
        Object first = news.getAdapter().getItem(0);
        pull(news);
        waitFor(() -> news.getAdapter().getItem(0) != first && news.getCount() == 4);
        assertNotNull(((Content.ContentInfo) news.getAdapter().getItem(3)).getNativeAd());
        scrollToEnd(news);
        waitFor(() -> requests("/boxv2/information/list").size() == 3);
        // The third list request, a load-more, sends the id of the last news item, n3, as its
        // cursor.
        assertEquals("n3", new org.json.JSONObject(requests("/boxv2/information/list").get(2)).optString("lastContentId"));
        tabs().getChildAt(1).performClick();
        ListView videos = list(R.id.rr);
        waitFor(() -> ReflectionHelpers.callInstanceMethod(videos.getAdapter(), "getRecommendList") != null);
        // A single video gets no ad row, so the count is 1.
        assertEquals(1, videos.getCount());
        assertEquals("开局十分钟教学", title(videos, 0));
    }

    @Test
    public void newsCursorFollowsRefreshAndLoadMore() throws Exception {
        ListView news = openNews(11);
        pull(news);
        waitFor(() -> requests("/boxv2/information/list").size() == 2);
        scrollToEnd(news);
        waitFor(() -> news.getCount() == 21);
        scrollToEnd(news);
        waitFor(() -> news.getCount() == 26);
        List<String> sent = requests("/boxv2/information/list");
        // The pairs are page and lastContentId per request: the first load has no cursor, a
        // refresh sends page 0 after n10, and each load-more sends the next page after the last id
        // loaded so far.
        String[] expected = {"0 null", "0 n10", "1 n10", "2 n20"};
        for (int i = 0; i < 4; i++) {
            org.json.JSONObject body = new org.json.JSONObject(sent.get(i));
            assertEquals(expected[i], body.getInt("page") + " " + body.optString("lastContentId", "null"));
        }
        // canInsertAd: one ad row however many pages came in.
        int ads = 0;
        for (int i = 0; i < news.getCount(); i++) {
            if (((Content.ContentInfo) news.getAdapter().getItem(i)).getNativeAd() != null) ads++;
        }
        assertEquals(1, ads);
        // The single ad row stays at position 5.
        assertNotNull(((Content.ContentInfo) news.getAdapter().getItem(5)).getNativeAd());
    }
}
