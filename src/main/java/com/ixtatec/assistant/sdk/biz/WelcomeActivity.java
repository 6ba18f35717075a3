/*
 * Runs the welcome screen: on first run it asks the user to accept a disclaimer, and once that is
 * accepted it requests eight ads, lays them out as a 3x3 grid with an empty centre and then moves
 * on to the main tab. A handler message posted in onCreate fires after AD_DELAY_MS and picks
 * between showing the grid and leaving at once, and a second, randomly delayed message reveals the
 * skip button. Loaders run side by side to fetch configuration, dialog messages, promotions and
 * server time, and the configuration result is written into ConfigHolder, ConfigCache and
 * AgreementPrefs. The isPaused flag is set in onStop and cleared in onRestart, and it keeps
 * enterMainTab from launching the main tab while the screen is stopped.
 */
package com.ixtatec.assistant.sdk.biz;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtatec.assistant.AdGridAdapter;
import com.ixtatec.assistant.AdItem;
import com.ixtatec.assistant.AdLoader;
import com.ixtatec.assistant.AgreementPrefs;
import com.ixtatec.assistant.Analytics;
import com.ixtatec.assistant.ConfigCache;
import com.ixtatec.assistant.ConfigHolder;
import com.ixtatec.assistant.ConfigLoader;
import com.ixtatec.assistant.PageTracker;
import com.ixtatec.assistant.sdk.AdSettings;
import com.ixtatec.assistant.sdk.BaseActivity;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.bean.ConfigBean;
import com.ixtatec.assistant.sdk.biz.ad.view.WaveredImageView;
import com.ixtatec.assistant.sdk.biz.common.CommonService;
import com.ixtatec.assistant.sdk.biz.mine.market.MarketActivity;
import com.ixtatec.assistant.sdk.biz.other.WebViewActivity;
import com.ixtatec.assistant.sdk.biz.other.loader.DialogMsgConfigloader;
import com.ixtatec.assistant.sdk.biz.other.loader.ServerTimeLoader;
import com.ixtatec.assistant.sdk.biz.other.loader.PromoLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WelcomeActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {

    /**
     * Filled in from a successful config load and read when the disclaimer link is tapped; while
     * it is null or empty, a tap reloads the config instead of opening the page. Being static, it
     * keeps its value across new instances of this activity within the same process.
     */
    public static String disclaimerUrl = null;
    /**
     * Time given to the ad loader before message 4 decides what to show; ads that arrive later
     * than this are not displayed.
     */
    private static final int AD_DELAY_MS = 2000;
    private ImageView freeAdImage;
    private WaveredImageView lampView;
    private RecyclerView adList;
    private ImageView receiveView;
    /**
     * True between onStop and onRestart; enterMainTab returns early while it is set, so a delayed
     * message cannot start the main tab behind another screen.
     */
    private boolean isPaused = false;
    /**
     * Built with this activity as its callback, so every message it delivers is handled in
     * handleMessage on the thread that created the activity.
     */
    private Handler handler = new Handler(this);
    private AdGridAdapter adAdapter;
    private TextView skipView;
    private View adView;
    private FrameLayout adContainer;
    /**
     * Stays null until a load returns at least eight ads; message 4 uses null or empty to choose
     * leaving over showing the grid.
     */
    private List<AdItem> adItems = null;
    /**
     * Each loader below is registered under its own callbacks' hashCode as the loader id, so the
     * ids stay distinct.
     */
    private final LoaderManager.LoaderCallbacks<String> dialogMsgCallbacks =
            new LoaderManager.LoaderCallbacks<String>() {
                public void showDialogMsg(Loader<String> loader, String data) {
                }

                @Override
                public Loader<String> onCreateLoader(int id, Bundle args) {
                    return new DialogMsgConfigloader(WelcomeActivity.this);
                }

                @Override
                public void onLoadFinished(Loader<String> loader, String data) {
                    showDialogMsg(loader, data);
                }

                @Override
                public void onLoaderReset(Loader<String> loader) {

                }
            };


    private final LoaderManager.LoaderCallbacks<String> promoCallbacks =
            new LoaderManager.LoaderCallbacks<String>() {
                @Override
                public Loader<String> onCreateLoader(int id, Bundle args) {
                    return new PromoLoader(WelcomeActivity.this);
                }

                @Override
                public void onLoadFinished(Loader<String> loader, String data) {

                }

                @Override
                public void onLoaderReset(Loader<String> loader) {

                }
            };

    private final LoaderManager.LoaderCallbacks<String> serverTimeCallbacks =
            new LoaderManager.LoaderCallbacks<String>() {
                // The finishing check drops results that arrive after the screen has begun to
                // close.
                public void reportServerTime(Loader<String> loader, String data) {
                    if (isFinishing()) {
                        return;
                    }
                    // A failed request stores null, never the text "null".
                    com.ixtatec.assistant.sdk.biz.other.incentive.IncentiveManager.setServerTime(data);
                }

                @Override
                public Loader<String> onCreateLoader(int id, Bundle args) {
                    return new ServerTimeLoader(WelcomeActivity.this);
                }

                @Override
                public void onLoadFinished(Loader<String> loader, String data) {
                    reportServerTime(loader, data);
                }

                @Override
                public void onLoaderReset(Loader<String> loader) {

                }
            };

    /**
     * Does nothing when ads are disabled, and the fixed arguments ask for eight ads. restartLoader
     * discards any earlier load under the same id and starts a new one, so only the latest request
     * can fill adItems.
     */
    private void loadAd() {
        if (AdSettings.adEnabled) {
            PageTracker.trackAdRequest(1, "WelcomeActivity");
            Bundle args = new Bundle();
            args.putInt("ad_source", 2);
            args.putInt("ad_count", 8);
            args.putInt("ad_position", 1);
            getSupportLoaderManager().restartLoader(adListCallbacks.hashCode(), args, adListCallbacks);
        }
    }

    private final LoaderManager.LoaderCallbacks<List<AdLoader.AdData>> adListCallbacks =
            new LoaderManager.LoaderCallbacks<List<AdLoader.AdData>>() {
                // Builds a fresh list on every successful load, replacing any earlier one.
                public void onAdListLoaded(Loader<List<AdLoader.AdData>> loader, List<AdLoader.AdData> data) {
                    // one ad per flag below is read, so fewer than 8 would run out of range
                    if (isFinishing() || data == null || data.size() < 8) {
                        return;
                    }
                    // The flag at index i goes with the ad at the same index, so for example
                    // data.get(2) is paired with flag 5; only the first eight ads are used even
                    // when more arrive.
                    final Integer[] flags = new Integer[]{1, 2, 5, 0, 8, 3, 6, 7};
                    adItems = new ArrayList<>();
                    for (int i = 0; i < flags.length; i++) {
                        // After the loop the list holds indices 0 to 7, and inserting at 4 moves
                        // the old items 4 to 7 up to 5 to 8, giving nine items with the
                        // placeholder in the middle.
                        adItems.add(new AdItem(1, data.get(i), flags[i]));
                    }
                    // the centre cell of the 3x3 grid holds no ad
                    adItems.add(4, new AdItem(2, null, -1));
                }

                @Override
                public Loader<List<AdLoader.AdData>> onCreateLoader(int id, Bundle args) {
                    return new AdLoader(WelcomeActivity.this, args);
                }

                @Override
                public void onLoadFinished(Loader<List<AdLoader.AdData>> loader, List<AdLoader.AdData> data) {
                    onAdListLoaded(loader, data);
                }

                @Override
                public void onLoaderReset(Loader<List<AdLoader.AdData>> loader) {

                }
            };


    /**
     * onCreateLoader shows the loading indicator and onConfigLoaded hides it on every path,
     * including a null or failed result.
     */
    public LoaderManager.LoaderCallbacks<ConfigBean> configCallbacks = new LoaderManager.LoaderCallbacks<ConfigBean>() {
        public void onConfigLoaded(Loader<ConfigBean> loader, ConfigBean data) {

            // A result counts only when its code is 0 and its payload is non-null; otherwise
            // nothing is stored and only the loading indicator is hidden.
            if (data != null && data.getCode() == 0 && null != data.getData()) {
                // The payload is kept in memory through ConfigHolder, and its content is also
                // persisted through ConfigCache.
                ConfigHolder.data = data.getData();
                ConfigCache.save(BoxApplication.getContext(), data.getData().getContent());
                ConfigBean.Config config = data.getData().getConfig();
                if (config != null) {
                    if (!TextUtils.isEmpty(config.getDisclaimerUrl())) {
                        // A non-empty disclaimer URL opens the disclaimer page straight away, on
                        // top of the welcome screen.
                        WebViewActivity.start(WelcomeActivity.this, config.getDisclaimerUrl(),
                                getResources().getString(R.string.SettingActivity_str_disclaimer));
                    }

                    // Storing the URL in both the preferences and the static field lets later taps
                    // on the disclaimer link open it without another load.
                    if (!TextUtils.isEmpty(config.getDisclaimerUrl())) {
                        AgreementPrefs.saveDisclaimerUrl(config.getDisclaimerUrl());
                        disclaimerUrl = config.getDisclaimerUrl();
                    }
                    if (!TextUtils.isEmpty(config.getActivateFlag())) {
                        AgreementPrefs.saveActivateFlag(config.getActivateFlag());
                    }
                    if (!TextUtils.isEmpty(config.getServerUrl())) {
                        AgreementPrefs.saveServerUrl(config.getServerUrl());
                    }
                    if (!TextUtils.isEmpty(config.getActivityUrl())) {
                        AgreementPrefs.saveActivityUrl(config.getActivityUrl());
                    }
                    if (!TextUtils.isEmpty(config.getTaskControl())) {
                        AgreementPrefs.saveTaskControl(config.getTaskControl());
                    }
                    // When a script section is present, its flag is written after the config's own
                    // activate flag, even when that flag is empty.
                    if (config.getScript() != null) {
                        ConfigBean.ConfigScript configScript = config.getScript();
                        if (!TextUtils.isEmpty(configScript.getContent())) {
                            AgreementPrefs.saveScriptContent(configScript.getContent());
                        }
                        AgreementPrefs.saveActivateFlag(configScript.getFlag());
                    }
                }
            }

            hideLoading();
        }

        @Override
        public Loader<ConfigBean> onCreateLoader(int id, Bundle args) {
            // Paired with the hideLoading call at the end of onConfigLoaded.
            showLoading();
            return new ConfigLoader(WelcomeActivity.this);
        }

        @Override
        public void onLoadFinished(Loader<ConfigBean> loader, ConfigBean data) {
            onConfigLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<ConfigBean> loader) {

        }
    };

    /**
     * Returns without doing anything while the screen is stopped or the disclaimer has not been
     * accepted. Otherwise it finishes this activity after starting the main tab, so Back cannot
     * return to the welcome screen.
     */
    private void enterMainTab() {
        if (isPaused) {
            return;
        }
        if (AgreementPrefs.isAgreed(getApplicationContext())) {
            startActivity(new Intent(this, MainTabActivity.class));
            finish();
        }
    }
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 4:
                if (adItems != null && adItems.size() > 0) {
                    Random random = new Random();
                    // nextInt(400) returns 0 to 399, so the delay falls between 800 and 1199 ms;
                    // for example, a draw of 150 gives 950 ms before the skip button appears.
                    int adJumpTime = random.nextInt(400) + 800;
                    handler.sendEmptyMessageDelayed(5, adJumpTime);
                    // The adapter gets the same adJumpTime that delays message 5.
                    adAdapter = new AdGridAdapter(adItems, getApplicationContext(), adJumpTime, adList, 50, 1);
                    adList.setAdapter(adAdapter);
                    // adView is attached only on this path, so the grid appears only when ads
                    // arrived within AD_DELAY_MS.
                    adContainer.addView(adView);
                } else {
                    // With no ads this goes straight on, but only for a user who has already
                    // agreed; anyone else stays on the disclaimer.
                    enterMainTab();
                }
                break;
            case 5:
                skipView.setVisibility(View.VISIBLE);
                break;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (AgreementPrefs.isAgreed(this)) {
            enterMainTab();
        }
        // 不退出应用
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ad_free:
                // The main tab is started first and MarketActivity second, so the market screen
                // lands on top; this path skips the agreement and isPaused checks made in
                // enterMainTab.
                startActivity(new Intent(this, MainTabActivity.class));
                MarketActivity.start(this, new Bundle());
                // performClick runs the iv_receive branch of this method synchronously, before
                // finish is called.
                receiveView.performClick();
                finish();
                break;
            case R.id.iv_receive:
                // Ignored while adAdapter.handler still has message 0 queued, or while
                // adAdapter.selectedPosition is -1.
                if (adAdapter != null && !adAdapter.handler.hasMessages(0)) {
                    if (adAdapter.selectedPosition == -1) {
                        return;
                    }
                    adAdapter.receive(receiveView);
                }
                break;
            case R.id.txtId_disclaimer_link:
                // With no URL yet, the config is reloaded; a successful load opens the disclaimer
                // page on its own.
                if (TextUtils.isEmpty(disclaimerUrl)) {
                    getSupportLoaderManager().restartLoader(configCallbacks.hashCode(), null,
                            configCallbacks);
                } else {
                    //跳到免责声明webview
                    WebViewActivity.start(WelcomeActivity.this, disclaimerUrl, getString(R.string.SettingActivity_str_disclaimer));
                }
                break;
            case R.id.btnId_agree_disclaimer:
                // Disabling the button means a second tap cannot call enterMainTab again while the
                // first launch is under way.
                AgreementPrefs.setAgreed(getApplicationContext());
                v.setEnabled(false);
                enterMainTab();
                break;
            case R.id.tv_jump:
                handler.removeMessages(1);
                // Removing message 4 stops the ad grid from being attached after the user has
                // skipped.
                handler.removeMessages(4);
                enterMainTab();
                break;
            default:
                break;
        }
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_layout);
        Analytics.onEvent("action_app_box_start_welcome_page", null);

        TextView agreeAndUse = (TextView) findViewById(R.id.btnId_agree_disclaimer);
        agreeAndUse.setOnClickListener(this);

        TextView disclaimerLink = (TextView) findViewById(R.id.txtId_disclaimer_link);
        disclaimerLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        disclaimerLink.setOnClickListener(this);

        //跳过按钮
        skipView = (TextView) findViewById(R.id.tv_jump);
        skipView.setOnClickListener(this);

        //广告容器
        adContainer = (FrameLayout) findViewById(R.id.layId_ad);
        // Three cases: not yet agreed shows the agreement controls and hides skip; agreed with ads
        // enabled hides all three until message 5 reveals skip; agreed with ads disabled shows
        // skip at once.
        if (!AgreementPrefs.isAgreed(getApplicationContext())) {
            //如果没有点击同意并使用
            agreeAndUse.setVisibility(View.VISIBLE);
            disclaimerLink.setVisibility(View.VISIBLE);
            skipView.setVisibility(View.GONE);
        } else {
            //如果已经点击‘同意并使用’
            if (AdSettings.adEnabled) {
                agreeAndUse.setVisibility(View.GONE);
                disclaimerLink.setVisibility(View.GONE);
                skipView.setVisibility(View.GONE);
            } else {
                agreeAndUse.setVisibility(View.GONE);
                disclaimerLink.setVisibility(View.GONE);
                skipView.setVisibility(View.VISIBLE);
            }
        }

        // The ad view is inflated here but not attached to adContainer until message 4 finds ads.
        adView = View.inflate(getApplicationContext(), R.layout.welcome_ad_layout, null);
        freeAdImage = (ImageView) adView.findViewById(R.id.iv_ad_free);
        lampView = (WaveredImageView) adView.findViewById(R.id.iv_lamp);
        lampView.imageResource(R.drawable.welcome_wavered_lamp_1, R.drawable.welcome_wavered_lamp_2);
        receiveView = (ImageView) adView.findViewById(R.id.iv_receive);
        receiveView.setOnClickListener(this);
        freeAdImage.setOnClickListener(this);

        adList = (RecyclerView) adView.findViewById(R.id.rv_ad_layout);
        // Three columns turn the nine items from onAdListLoaded into a 3x3 grid.
        adList.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3, LinearLayoutManager.VERTICAL, false));
        adList.setHasFixedSize(true);
        adList.setItemAnimator(new DefaultItemAnimator());

        // Ads are requested only after agreement, while message 4 is posted either way; before
        // agreement adItems stays null, so the message falls through to enterMainTab, which
        // returns early.
        if (AgreementPrefs.isAgreed(this)) {
            loadAd();
        }

        handler.sendEmptyMessageDelayed(4, AD_DELAY_MS);

        // Each restartLoader call starts its load afresh rather than reusing a result kept from a
        // previous instance.
        getSupportLoaderManager().restartLoader(dialogMsgCallbacks.hashCode(), null, dialogMsgCallbacks);
        getSupportLoaderManager().restartLoader(promoCallbacks.hashCode(), null, promoCallbacks);
        getSupportLoaderManager().restartLoader(serverTimeCallbacks.hashCode(), null, serverTimeCallbacks);
        CommonService.startTask(9);
        CommonService.startTask(12);
        CommonService.startSync();
        CommonService.startCheck();
        CommonService.startDefault();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page span that onResume starts.
        Analytics.onPageEnd("WelcomeActivity", "");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Clears the flag set in onStop, so a later skip, agree or message 4 can move to the main
        // tab once the screen is visible again.
        isPaused = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.trackPageResume("WelcomeActivity");
        Analytics.onPageStart("WelcomeActivity", "");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Set here rather than in onPause, so a screen that is only partly covered can still move
        // on.
        isPaused = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ViewGroup.LayoutParams params = lampView.getLayoutParams();
            params.width = Math.min(BoxApplication.screenWidth, BoxApplication.screenHeight)
                    - getResources().getDimensionPixelOffset(R.dimen.dp40);
            params.height = params.width * 325 / 315;
            lampView.setLayoutParams(params);

            // scale compares the lamp width with the xxdp315 size in pixels, so if xxdp315 were
            // 800 px a width of 1040 would give 1.3. The grid is then scaled by 1.3 * 0.97 =
            // 1.261, and it is never shrunk because scales of 1 or less are skipped.
            float scale = 1.0f * params.width / (getResources().getDimensionPixelOffset(R.dimen.xxdp315));
            if (scale > 1) {
                adList.setScaleX(scale * 0.97f);
                adList.setScaleY(scale * 0.97f);
            }
        }
    }
}
