/*
 * Hosts the app's three-page main screen, a pager that cannot be swiped and is switched only by a
 * radio group and two broadcast actions; it starts on the middle page. On creation it starts
 * loaders for remote configuration and for exit-dialog ads, and every resume reloads the task
 * list. Loader results come back through the LoaderCallbacks fields, which copy configuration into
 * preference stores, add ads to the grid and total the unreceived diamonds. The diamond total and
 * the shared ad list decide what the back key does on the middle page: show the ad exit dialog,
 * show the diamond exit dialog, or exit normally. Ad download progress is shown in a status bar
 * through the StatusListener callbacks.
 */
package com.ixtatec.assistant.sdk.biz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtatec.assistant.AdItem;
import com.ixtatec.assistant.AdLoader;
import com.ixtatec.assistant.AdGridAdapter;
import com.ixtatec.assistant.AppPrefs;
import com.ixtatec.assistant.ConfigCache;
import com.ixtatec.assistant.ConfigHolder;
import com.ixtatec.assistant.ConfigLoader;
import com.ixtatec.assistant.AgreementPrefs;
import com.ixtatec.assistant.GameInstallUtils;
import com.ixtatec.assistant.ImageLoader;
import com.ixtatec.assistant.LauncherHelper;
import com.ixtatec.assistant.Analytics;
import com.ixtatec.assistant.PageTracker;
import com.ixtatec.assistant.PackageManagerWrapper;
import com.ixtatec.assistant.Logger;
import com.ixtatec.assistant.TaskListLoader;
import com.ixtatec.assistant.ResourceFragment;
import com.ixtatec.assistant.sdk.BaseActivity;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.AdSettings;
import com.ixtatec.assistant.sdk.bean.ConfigBean;
import com.ixtatec.assistant.sdk.biz.account.AccountFragment;
import com.ixtatec.assistant.sdk.biz.account.SelfUpgradeActivity;
import com.ixtatec.assistant.sdk.biz.account.AutoLoginTask;
import com.ixtatec.assistant.sdk.biz.account.manager.AppUserConfig;
import com.ixtatec.assistant.sdk.biz.account.manager.UserPrefs;
import com.ixtatec.assistant.sdk.biz.ad.AdDownloadStatusHelper;
import com.ixtatec.assistant.sdk.biz.ad.view.WaveredImageView;
import com.ixtatec.assistant.sdk.biz.basemainstart.GameResourceInfo;
import com.ixtatec.assistant.sdk.biz.basemainstart.GameResourceProvider;
import com.ixtatec.assistant.sdk.biz.basemainstart.StarterFragment;
import com.ixtatec.assistant.sdk.biz.common.CommonService;
import com.ixtatec.assistant.sdk.biz.mine.market.MarketActivity;
import com.ixtatec.assistant.sdk.biz.mine.task.AdTaskConfigHelper;
import com.ixtatec.assistant.sdk.biz.mine.task.PluginAdLauncher;
import com.ixtatec.assistant.sdk.biz.mine.task.TaskListActivity;
import com.ixtatec.assistant.sdk.biz.mine.task.beans.TaskListsBean;
import com.ixtatec.assistant.sdk.biz.mining.MiningView;
import com.ixtatec.assistant.sdk.biz.other.loader.DialogMsgConfigloader;
import com.ixtatec.assistant.sdk.syncdata.SyncDataView;
import com.ixtatec.assistant.sdk.syncdata.SyncDataHelper;
import com.ixtatec.assistant.widgets.CanDisScrollViewPager;
import com.ixtatec.assistant.widgets.DialogHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 主界面
 */
public class MainTabActivity extends BaseActivity implements View.OnClickListener,
        AutoLoginTask.LoginCallback, AdDownloadStatusHelper.StatusListener, MiningView.MiningCallback {
    /**
     * Swiping is turned off in onCreate, so only the radio group, the tab broadcasts and the back
     * key change pages. Index 0 is the resource page, 1 the starter page and 2 the account page,
     * matching the order in buildFragmentList.
     */
    private CanDisScrollViewPager mainViewPager;
    private RadioGroup navigationGroup;
    private ResourceFragment resourceFragment;
    private StarterFragment starterFragment;
    private ConstraintLayout adStatusLayout;
    private TextView adDescText, adActionButton;
    /**
     * These dialogs are kept in fields for different reasons. newGameGuideDialog lets a diamond
     * guide wait until the guide is dismissed. adExitDialog and diamondDialog are built once,
     * shown again on later back presses, and released in onDestroy.
     */
    private Dialog newGameGuideDialog, adExitDialog, diamondDialog;
    /**
     * Package-private because MainTabPagerAdapter reads it on every call. onCreate replaces it
     * before the adapter is attached.
     */
    List<Fragment> fragments = new ArrayList<>();
    /**
     * Only handleAdList adds to this list, and it appends rather than replaces, so each successful
     * ad load adds three more items. The list is passed to AdGridAdapter when the adapter is first
     * created.
     */
    private List<AdItem> adItems = new ArrayList<>();
    private List<TaskListsBean.DataBean.TaskListBean> taskList = new ArrayList<>();
    /**
     * Formats the day part of the half-day key built by buildAdTaskDateKey.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    private RecyclerView adRecyclerView;
    private RelativeLayout adListLayout, emptyAdLayout;
    private TextView sureButton, cancelButton;
    private ImageView adFreeImage;
    private AdGridAdapter adAdapter;
    private MiningView miningView;

    /**
     * onResume restarts this loader using the callback object's hashCode as the loader id. The id
     * stays the same for this activity instance, so each restart replaces the previous load.
     */
    private final LoaderManager.LoaderCallbacks<TaskListsBean> taskLoaderCallbacks = new LoaderManager.LoaderCallbacks<TaskListsBean>() {
        @Override
        public Loader<TaskListsBean> onCreateLoader(int i, Bundle bundle) {
            // The bundle is null here because onResume restarts this loader with no arguments.
            return new TaskListLoader(MainTabActivity.this, bundle);
        }

        @Override
        public void onLoadFinished(Loader<TaskListsBean> loader, TaskListsBean tasks) {
            handleTaskList(loader, tasks);
        }

        @Override
        public void onLoaderReset(Loader<TaskListsBean> loader) {

        }

        // Keeps the latest non-empty task list and recomputes the back-key diamond total. It then
        // shows the diamond guide at most once per half-day key to a logged-in user. Example: a
        // load at 09:00 stores a key ending in "1"; a resume at 14:00 gives the same key, so no
        // dialog; at 19:00 the key ends in "2", so the dialog shows again if diamonds remain.
        private void handleTaskList(
                Loader<TaskListsBean> loader, TaskListsBean tasks) {
            if (isFinishing()) {
                return;
            }
            // A null response, a non-zero rc or a null task list returns early, so taskList,
            // diamondTotal and pendingTask keep the values from the previous load.
            if (tasks == null || tasks.getRc() != 0 || tasks.getData().getTaskList() == null) {
                return;
            }
            // An empty list also returns early, so an empty server answer does not clear an
            // earlier diamond total.
            if (tasks.getData().getTaskList().size() == 0) {
                return;
            }

            taskList.clear();
            taskList.addAll(tasks.getData().getTaskList());
            // sumPendingDiamonds counts only the qualifying entries and sets pendingTask, while
            // the count below covers every entry, so the two totals can differ. Example: entry A
            // qualifies with 10 unreceived diamonds and entry B does not with 5; diamondTotal
            // becomes 10 but the guide shows 15.
            sumPendingDiamonds(taskList);
            final int diamonds = countUnreceivedDiamonds(tasks.getData().getTaskList());
            if (diamonds == 0) {
                return;
            }
            final String date = buildAdTaskDateKey();
            String shownDate = UserPrefs.getInstance(MainTabActivity.this).getString("ad_task_navigat", "");
            // The key is saved before the dialog is shown. Closing the dialog at once still
            // prevents a repeat in the same half day.
            if (AppUserConfig.getInstance().isAppIsLogin() && !date.equals(shownDate)) {
                UserPrefs.getInstance(MainTabActivity.this).putString("ad_task_navigat", buildAdTaskDateKey());
                // When the new-game guide is open, the diamond guide waits for it to be dismissed
                // so the two dialogs do not stack. This replaces any dismiss listener the guide
                // had.
                if (newGameGuideDialog != null && newGameGuideDialog.isShowing()) {
                    newGameGuideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            showDiamondGuideDialog(diamonds);
                        }
                    });
                } else {
                    showDiamondGuideDialog(diamonds);
                }
            }
        }
    };

    /**
     * Sums diamondsCount over every reward of every task not marked received, across all list
     * entries, with no filter on type or status. Example: one entry with an unreceived task
     * rewarding 5 and 3, and another with a received task worth 20, gives 8. An empty list gives
     * 0.
     */
    private int countUnreceivedDiamonds(List<TaskListsBean.DataBean.TaskListBean> list) {
        int diamondTotal = 0;
        for (TaskListsBean.DataBean.TaskListBean listBean : list) {
            List<TaskListsBean.DataBean.TaskListBean.TasksBean> tasks = listBean.getTasks();
            for (TaskListsBean.DataBean.TaskListBean.TasksBean task : tasks) {
                if (!task.isReceived()) {
                    List<TaskListsBean.DataBean.TaskListBean.TasksBean.RewardsBean> rewards = task.getRewards();
                    for (TaskListsBean.DataBean.TaskListBean.TasksBean.RewardsBean reward : rewards) {
                        int diamondCount = reward.getDiamondsCount();
                        diamondTotal = diamondTotal + diamondCount;
                    }
                }
            }
        }
        return diamondTotal;
    }

    /**
     * Builds a new dialog on each call without storing it. Tapping the background opens
     * pendingTask, as last set by sumPendingDiamonds, through PluginAdLauncher and then closes the
     * dialog. The play button only closes it.
     */
    private void showDiamondGuideDialog(final int diamondCount) {
        View popupView = LayoutInflater.from(this).inflate(R.layout.mine_dialog_guide_diamond, null);
        final Dialog dialog = DialogHelper.createDialog(popupView, MainTabActivity.this);
        // Taps outside the dialog do not close it, so only its own controls (or the back key)
        // dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        ImageView bgView = popupView.findViewById(R.id.iv_bg);
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PluginAdLauncher.launchTaskList(pendingTask);
                dialog.dismiss();
            }
        });
        TextView playButtonView = popupView.findViewById(R.id.tv_play_game);
        playButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView diamondView = popupView.findViewById(R.id.tv_value);
        // The text shrinks for three or more digits: 99 is drawn at size 70 and 100 at size 50.
        // The exit dialog uses 60 for the same case.
        if (diamondCount > 99) {
            diamondView.setTextSize(50);
        } else {
            diamondView.setTextSize(70);
        }
        diamondView.setText(diamondCount + "");
        TextView tipsView = (TextView) popupView.findViewById(R.id.tv_description);
        tipsView.setText(getString(R.string.mine_receive_diamond_count));
        dialog.show();
    }

    /**
     * loadAdList restarts this loader with a bundle that carries the ad source, count and
     * position.
     */
    private final LoaderManager.LoaderCallbacks<List<AdLoader.AdData>> adLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<AdLoader.AdData>>() {
        @Override
        public Loader<List<AdLoader.AdData>> onCreateLoader(int i, Bundle bundle) {
            return new AdLoader(MainTabActivity.this, bundle);
        }

        @Override
        public void onLoadFinished(Loader<List<AdLoader.AdData>> loader, List<AdLoader.AdData> list) {
            handleAdList(loader, list);
        }

        @Override
        public void onLoaderReset(Loader<List<AdLoader.AdData>> loader) {

        }

        private void handleAdList(
                Loader<List<AdLoader.AdData>> loader, List<AdLoader.AdData> list) {
            if (isFinishing()) {
                return;
            }
            // With fewer than three ads nothing is added, and the grid stays as it was. Ads after
            // index 2 are ignored.
            if (list == null || list.size() < 3) {
                return;
            }
            // A fixed value is passed as the third AdItem argument for each of the first three
            // ads, in the order 1, 2, 0.
            Integer[] adArray = new Integer[]{1, 2, 0};
            List<AdItem> nowList = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                nowList.add(new AdItem(1, list.get(i), adArray[i]));
            }
            adItems.addAll(nowList);
            // refreshAdGrid does nothing until the exit dialog has created the RecyclerView. Until
            // then, items only accumulate and are shown on the next back press.
            refreshAdGrid();
        }
    };
    /**
     * Set to the last entry that passes the filter in sumPendingDiamonds, so when several qualify
     * the last one wins. It is not reset, so it keeps an earlier entry when a later list has none.
     */
    private TaskListsBean.DataBean.TaskListBean pendingTask = null;
    /**
     * Reset at the start of each sumPendingDiamonds call. It decides whether the back key shows
     * the diamond exit dialog and supplies that dialog's number.
     */
    private int diamondTotal = 0;

    /**
     * The guide appears once per default-preferences store and only when type-1 games exist. The
     * flag is saved before the dialog is built. getGamesByType(1) is called three times, so the
     * rows and the description rely on it returning the same list each time.
     */
    private void showNewGameGuide() {
        //没有弹出过且游戏列表不为空
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("showNewGameGuide", false) && !GameResourceProvider.getGamesByType(1).isEmpty()) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("showNewGameGuide", true).apply();
            View popupView = LayoutInflater.from(this).inflate(R.layout.main_tab_new_game_guide_layout, null);
            // Each game gets a row. Tapping a row saves that game's package as the selected game,
            // refreshes the starter page and closes the guide.
            LinearLayout containerLayout = (LinearLayout) popupView.findViewById(R.id.ll_game_container);
            List<GameResourceInfo> gameItems = GameResourceProvider.getGamesByType(1);
            newGameGuideDialog = DialogHelper.createDialog(popupView, MainTabActivity.this);
            newGameGuideDialog.show();
            for (final GameResourceInfo info : gameItems) {
                View itemView = LayoutInflater.from(this).inflate(R.layout.main_tab_new_game_item, null);
                ImageView iconView = (ImageView) itemView.findViewById(R.id.imgId_game_icon);
                TextView nameView = (TextView) itemView.findViewById(R.id.txtId_game_name);
                ImageLoader.load(getApplicationContext(), info.getGameIcon(), iconView);
                nameView.setText(info.getGameName());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AgreementPrefs.setGamePkgName(info.getGamePkgName());
                        // Refers to the StarterFragment created by buildFragmentList during this
                        // onCreate.
                        starterFragment.refreshGames();
                        newGameGuideDialog.dismiss();
                    }
                });
                containerLayout.addView(itemView);
            }
            // Each game name is wrapped in 《》 with no separator, and the authors are joined with a
            // full-width comma. Example: games A and B by X and Y give "《A》《B》" and "X，Y".
            StringBuffer gameBuffer = new StringBuffer();
            List<GameResourceInfo> gameItemList = GameResourceProvider.getGamesByType(1);
            for (GameResourceInfo info : gameItemList) {
                gameBuffer.append("《" + info.getGameName() + "》");
            }
            StringBuffer gameAuthor = new StringBuffer();
            for (int i = 0; i < gameItemList.size(); i++) {
                if (i == 0) {
                    gameAuthor.append(gameItemList.get(i).getAuthor());
                } else {
                    gameAuthor.append("，").append(gameItemList.get(i).getAuthor());
                }
            }
            TextView descView = (TextView) popupView.findViewById(R.id.tv_desc);
            // Html.fromHtml lets the string resource carry markup around the two inserted lists.
            descView.setText(Html.fromHtml(getString(R.string.main_tab_new_game_desc, gameBuffer, gameAuthor)));
            TextView yesButton = popupView.findViewById(R.id.tv_yes);
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newGameGuideDialog.dismiss();
                }
            });
        }
    }

    /**
     * The order of the list sets the tab indices used everywhere else. It also points
     * resourceFragment and starterFragment at the new instances.
     */
    private List<Fragment> buildFragmentList() {
        List<Fragment> fragments = new ArrayList<>();
        resourceFragment = new ResourceFragment();
        fragments.add(resourceFragment);
        starterFragment = new StarterFragment();
        fragments.add(starterFragment);
        fragments.add(AccountFragment.newInstance(null));
        return fragments;
    }

    /**
     * Appends "1" for 06:00 to 17:59 and "2" otherwise, by local hour, to the yyyyMMdd date.
     * Example: 05:59 gives suffix "2", 06:00 gives "1" and 18:00 gives "2". The early hours take
     * the new day's date, so they are a separate key from the previous evening.
     */
    private String buildAdTaskDateKey() {
        Date date = new Date();
        boolean morning = date.getHours() >= 6 && date.getHours() < 18;
        String key = morning ? "1" : "2";
        return dateFormat.format(date) + key;
    }

    private void loadAdList() {
        // When ads are turned off nothing loads, and the back key never uses the ad dialog either.
        if (!AdSettings.adEnabled) {
            return;
        }
        // The value 14 is the same one used below as ad_position, passed to AdGridAdapter and
        // tracked on the back key.
        PageTracker.trackAdPage(14, "MainTabActivity");
        Bundle bundle = new Bundle();
        bundle.putInt("ad_source", 2);
        bundle.putInt("ad_count", 3);
        bundle.putInt("ad_position", 14);
        // Restarting with the same id drops any ad load still running. Each completed load appends
        // to adItems.
        getSupportLoaderManager().restartLoader(adLoaderCallbacks.hashCode(), bundle, adLoaderCallbacks);
    }

    /**
     * Acts only once the exit dialog has made adRecyclerView and at least one ad has arrived. The
     * first call creates the adapter with a random value from 300 to 599. Later calls give
     * randomOffset a new value from the same range and call refresh.
     */
    private void refreshAdGrid() {
        if (adRecyclerView != null && adItems.size() != 0) {
            emptyAdLayout.setVisibility(View.GONE);
            adListLayout.setVisibility(View.VISIBLE);
            if (adAdapter == null) {
                // nextInt(300) returns 0 to 299, so adding 300 gives 300 to 599.
                int times = (new Random().nextInt(300)) + 300;
                adAdapter = new AdGridAdapter(adItems, getApplicationContext(), times, adRecyclerView, 100, 14);
                adRecyclerView.setVisibility(View.VISIBLE);
                adRecyclerView.setAdapter(adAdapter);
            } else {
                adAdapter.randomOffset = (new Random().nextInt(300)) + 300;
                adAdapter.refresh();
            }
            // Runs after both branches so the grid redraws from the current adItems.
            adAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the outer fragments field on every call, so that field must be assigned before
     * setAdapter. With an off-screen limit of 3, all three pages stay created.
     */
    public class MainTabPagerAdapter extends FragmentPagerAdapter {

        public MainTabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Starts the loader directly instead of through the LoaderManager, so no callback in this
     * class receives its result.
     */
    private void loadDialogMessages() {
        DialogMsgConfigloader dialogMessageLoader = new DialogMsgConfigloader(this);
        dialogMessageLoader.startLoading();
    }

    /**
     * Restarted once in onCreate with null arguments. Its result is applied on the main thread
     * through applyRemoteConfig.
     */
    private LoaderManager.LoaderCallbacks<ConfigBean> configLoaderCallbacks = new LoaderManager.LoaderCallbacks<ConfigBean>() {
        @Override
        public Loader<ConfigBean> onCreateLoader(int i, Bundle bundle) {
            return new ConfigLoader(MainTabActivity.this);
        }

        @Override
        public void onLoadFinished(Loader<ConfigBean> loader, ConfigBean bean) {
            handleConfig(loader, bean);
        }

        @Override
        public void onLoaderReset(Loader<ConfigBean> loader) {

        }

        // A finishing activity, a null bean or null data ends handling without touching stored
        // settings.
        private void handleConfig(Loader<ConfigBean> loader, ConfigBean bean) {
            if (isFinishing()) {
                return;
            }
            if (bean == null || bean.getData() == null) {
                return;
            }
            ConfigBean.ConfigData data = bean.getData();
            if (data == null) {
                return;
            }
            applyRemoteConfig(data);
        }
    };

    /**
     * The dialog is built once, and the three page events are sent only on that first build. Later
     * calls show the same dialog again, and its number is set only when it is first built.
     */
    private void showDiamondExitDialog() {
        if (diamondDialog == null) {
            PageTracker.trackEvent("page_start", "page_exit_diamond_dialog", null);
            PageTracker.trackEvent("page_success", "page_exit_diamond_dialog", null);
            PageTracker.trackEvent("page_end", "page_exit_diamond_dialog", null);
            View popupView = LayoutInflater.from(this).inflate(R.layout.mine_dialog_guide_diamond, null);
            diamondDialog = DialogHelper.createDialog(popupView, MainTabActivity.this);
            diamondDialog.setCanceledOnTouchOutside(true);
            ImageView bgView = popupView.findViewById(R.id.iv_bg);
            bgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageTracker.trackEvent("jump_exit_receive_diamond", "page_exit_diamond_dialog", null);
                    PluginAdLauncher.launchTaskList(pendingTask);
                    diamondDialog.dismiss();
                }
            });
            // Touches that no child consumes reach this listener and dismiss the dialog. Returning
            // false lets the view's normal touch handling continue.
            popupView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    diamondDialog.dismiss();
                    return false;
                }
            });
            TextView playButtonView = (TextView) popupView.findViewById(R.id.tv_play_game);
            playButtonView.setVisibility(View.VISIBLE);
            playButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The play button here exits the activity, unlike the guide dialog's play
                    // button, which only closes.
                    finish();
                    diamondDialog.dismiss();
                }
            });
            TextView diamondView = popupView.findViewById(R.id.tv_value);
            // Size 60 for three or more digits and 70 otherwise; the guide dialog uses 50 and 70.
            if (diamondTotal > 99) {
                diamondView.setTextSize(60);
            } else {
                diamondView.setTextSize(70);
            }
            diamondView.setText(diamondTotal + "");
            TextView tipsView = (TextView) popupView.findViewById(R.id.tv_description);
            tipsView.setText(getString(R.string.mine_receive_diamond_count));
        }
        diamondDialog.show();
    }

    /**
     * Listens for the two tab actions. It is registered after the radio listener exists, and
     * onDestroy unregisters it.
     */
    private void registerTabReceiver() {
        IntentFilter tabFilter = new IntentFilter("changeTabMainStart");
        tabFilter.addAction("changeTabResource");
        registerReceiver(tabReceiver, tabFilter);
    }

    /**
     * 检查当前应用升级的更新情况
     */
    private void checkSelfUpgrade() {
        // When CommonService has no response yet, this only sets needUpgradeCheck and returns.
        // Otherwise it opens the upgrade screen when rc is 0 and upgrade info is present.
        // Exceptions such as null data are caught and printed.
        try {
            if (CommonService.response == null) {
                CommonService.needUpgradeCheck = true;
                return;
            }
            if (CommonService.response.getRc() == 0
                    && CommonService.response.getData().getUpgradeInfo() != null) {
                SelfUpgradeActivity.launch(this, CommonService.response.getData().getUpgradeInfo());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Steps run in a set order: the fragments are built before the adapter is attached, and the
     * radio listener is set before the tab receiver can fire.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The saved fragments are dropped before super restores them, so the pager shows the
        // fragments built below.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintab_activity);
        adStatusLayout = (ConstraintLayout) findViewById(R.id.layId_ad_status);
        adDescText = (TextView) findViewById(R.id.txtId_title);
        adActionButton = (TextView) findViewById(R.id.txtId_ad_status);
        miningView = findViewById(R.id.miningView);
        // The mining view is set up only for a logged-in user. Otherwise onMiningInit sets it up
        // later.
        if (AppUserConfig.getInstance().isAppIsLogin()) {
            miningView.init(getSupportLoaderManager(), this);
        }
        Analytics.trackAction("action_app_box_start_main_tab_page", null);
        fragments.clear();
        fragments = buildFragmentList();
        mainViewPager = (CanDisScrollViewPager) findViewById(R.id.main_tab_viewpager);
        // An off-screen limit of 3 keeps all three pages alive, so switching tabs does not
        // recreate them.
        mainViewPager.setPagingEnabled(false);
        mainViewPager.setOffscreenPageLimit(3);
        mainViewPager.setAdapter(new MainTabPagerAdapter(getSupportFragmentManager()));
        // Opens on the starter page, which the back key treats as the home page.
        mainViewPager.setCurrentItem(1);
        navigationGroup = (RadioGroup) findViewById(R.id.navigation_container);
        navigationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // The defaults hold the resource tab's values, and each case overwrites them
                // before tracking.
                Map<String, String> params = new HashMap<>();
                params.put("param_current_page", "MainTabActivity");
                params.put("param_widgets_id", "main_tab_res_rb");
                params.put("param_widgets_desc", "资讯");
                switch (checkedId) {
                    case R.id.main_tab_res_rb:
                        MainTabActivity.this.mainViewPager.setCurrentItem(0);
                        params.put("param_widgets_id", "main_tab_res_rb");
                        params.put("param_widgets_desc", "资讯");
                        Analytics.trackAction("action_click_btn", params);
                        break;
                    case R.id.main_tab_starter_rb:
                        params.put("param_widgets_id", "main_tab_starter_rb");
                        params.put("param_widgets_desc", "启动器");
                        Analytics.trackAction("action_click_btn", params);
                        MainTabActivity.this.mainViewPager.setCurrentItem(1);
                        break;
                    case R.id.main_tab_account_rb:
                        params.put("param_widgets_id", "main_tab_account_rb");
                        params.put("param_widgets_desc", "我的");
                        Analytics.trackAction("action_click_btn", params);
                        MainTabActivity.this.mainViewPager.setCurrentItem(2);
                        break;
                    default:
                        break;
                }
                // Every change of the checked button pauses the resource page's videos, including
                // a change to the resource tab itself.
                if (resourceFragment != null) {
                    resourceFragment.pauseVideos();
                }
            }
        });
        checkSelfUpgrade();
        getSupportLoaderManager()
                .restartLoader(configLoaderCallbacks.hashCode(), null, configLoaderCallbacks);
        registerTabReceiver();
        // Data sync is offered only while AgreementPrefs reports it as not done.
        if (!AgreementPrefs.isSyncDataDone()) {
            syncDataFromApp(this);
        }
        loadDialogMessages();
        loadAdList();
        CommonService.refresh(null);
        // Registers the download receivers and this activity as listener, which drives the status
        // bar callbacks below.
        AdDownloadStatusHelper.registerReceivers(getApplicationContext());
        AdDownloadStatusHelper.addStatusListener(this);
        loginIfNeeded();
        showNewGameGuide();
    }

    /**
     * Starts an AutoLoginTask with this activity as the callback only when the user is not logged
     * in.
     */
    protected void loginIfNeeded() {
        if (!AppUserConfig.getInstance().isAppIsLogin()) {
            new AutoLoginTask(this).execute();
        }
    }

    /**
     * Unregistering is wrapped in try because it throws if a receiver was never registered.
     * miningView.onDestroy runs even when init was never called.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (tabReceiver != null) {
                unregisterReceiver(tabReceiver);
            }
            AdDownloadStatusHelper.unregisterReceivers(getApplicationContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (adExitDialog != null) {
            adExitDialog.cancel();
            adExitDialog = null;
        }
        if (diamondDialog != null) {
            diamondDialog.dismiss();
            diamondDialog = null;
        }
        miningView.onDestroy();
    }

    /**
     * Offers a sync only when the package in ConfigHolder.packageName is installed and
     * SyncDataHelper returns files for its versionCode. On confirm, the sync runs on a background
     * thread with the auth value from the callback bundle, with a loading indicator shown until it
     * ends. Any exception, such as a failed package lookup, is printed and no dialog appears.
     */
    private void syncDataFromApp(final Activity activity) {
        if (!GameInstallUtils.isInstalled(ConfigHolder.packageName)) {
            return;
        }
        PackageManagerWrapper manager = new PackageManagerWrapper(activity);
        try {
            PackageInfo info = manager.getPackageInfo(ConfigHolder.packageName, 0);
            int versionCode = info.versionCode;
            final List<File> syncList = SyncDataHelper.getSyncDataList(activity, ConfigHolder.packageName, versionCode);
            if (syncList == null || syncList.isEmpty()) {
                return;
            }
            // Recorded before the dialog appears, so it stays recorded even if the user cancels.
            AgreementPrefs.markSyncShown();
            // Called from onCreate on the main thread, so runOnUiThread runs this at once.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final SyncDataView syncView = new SyncDataView(activity, syncList);
                    final AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setView(syncView)
                            .create();
                    dialog.show();
                    syncView.setActionCallback(new SyncDataView.SyncActionCallback() {
                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onSync(final Bundle args) {
                            dialog.dismiss();
                            MainTabActivity.this.showLoading();
                            // The sync call blocks, so it runs off the main thread. hideLoading is
                            // posted back to the UI thread when it returns.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    SyncDataHelper.syncDataWithAuth(activity, args.getString("auth"));
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MainTabActivity.this.hideLoading();
                                        }
                                    });
                                }
                            }).start();
                        }
                    });
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Most values are saved only when non-empty, so blank server values keep the ones stored
     * earlier. The group after getGameTag is written every time, so those entries take whatever
     * the server sends, including null. The update URL and version are saved only as a pair.
     */
    private void applyRemoteConfig(ConfigBean.ConfigData data) {
        // The content is saved first, so it is stored even when config is null.
        ConfigCache.save(BoxApplication.getInstance(), data.getContent());
        if (data.getProduct() != null) {
            AppUserConfig.getInstance().setProductImg(data.getProduct().getInAppCoinsImage());
            AppUserConfig.getInstance().setProductName(data.getProduct().getInAppCoinsName());
        }
        ConfigBean.Tips tips = data.getTips();
        if (tips != null) {
            ConfigBean.OptionInfo tipsInfo = tips.getInfo();
            if (tipsInfo != null) {
                if (!TextUtils.isEmpty(tipsInfo.getTitle())) {
                    AgreementPrefs.setTipsTitle(tipsInfo.getTitle());
                }
                if (!TextUtils.isEmpty(tipsInfo.getContent())) {
                    AgreementPrefs.setTipsContent(tipsInfo.getContent());
                }
            }
        }
        ConfigBean.Config config = data.getConfig();
        // Returns after the product and tips have been saved, so those still change when config is
        // missing.
        if (config == null) {
            // 配置为空，直接返回
            return;
        }
        if (config.getScript() != null) {
            ConfigBean.ConfigScript script = config.getScript();
            if (!TextUtils.isEmpty(script.getUrl())) {
                AgreementPrefs.setScriptUrl(script.getUrl());
            }
            // The script name is saved even when empty, while the URL is saved only when
            // non-empty.
            AgreementPrefs.setScriptName(script.getName());
        }
        if (!TextUtils.isEmpty(config.getConfigText())) {
            AgreementPrefs.setConfigText(config.getConfigText());
        }
        ConfigBean.Share share = config.getShare();
        if (share != null) {
            if (!TextUtils.isEmpty(share.getTitle())) {
                AgreementPrefs.setShareTitle(share.getTitle());
            }
            if (!TextUtils.isEmpty(share.getContent())) {
                AgreementPrefs.setShareContent(share.getContent());
            }
            if (!TextUtils.isEmpty(share.getImage())) {
                AgreementPrefs.setShareImage(share.getImage());
            }
            if (!TextUtils.isEmpty(share.getUrl())) {
                AgreementPrefs.setShareUrl(share.getUrl());
            }
            if (!TextUtils.isEmpty(share.getIcon())) {
                AgreementPrefs.setShareIcon(share.getIcon());
            }
        }

        if (!TextUtils.isEmpty(config.getVersionUrl())) {
            AgreementPrefs.setVersionUrl(config.getVersionUrl());
        }

        if (!TextUtils.isEmpty(config.getAppKey())) {
            AgreementPrefs.setAppKey(config.getAppKey());
        }
        // Both fields must be non-empty. A URL with no version, or a version with no URL, changes
        // neither.
        if (!TextUtils.isEmpty(config.getUpdateUrl()) && !TextUtils.isEmpty(config.getUpdateVersion())) {
            AgreementPrefs.setUpdateUrl(config.getUpdateUrl());
            AgreementPrefs.setUpdateVersion(config.getUpdateVersion());
        }

        if (!TextUtils.isEmpty(config.getNoticeText())) {
            AgreementPrefs.setNoticeText(config.getNoticeText());
        }

        if (!TextUtils.isEmpty(config.getPromoText())) {
            AgreementPrefs.setPromoText(config.getPromoText());
        }

        if (!TextUtils.isEmpty(config.getLauncherName())) {
            // The launcher is applied before its name is saved.
            LauncherHelper.applyLauncher(this, config.getLauncherName());
            AgreementPrefs.setLauncherName(config.getLauncherName());
        }

        if (!TextUtils.isEmpty(config.getGameTag())) {
            AgreementPrefs.setGameTag(config.getGameTag());
        }
        AgreementPrefs.setHelpText(config.getHelpText());
        AgreementPrefs.setExtraUrl(config.getExtraUrl());
        AgreementPrefs.setExtraName(config.getExtraName());
        AgreementPrefs.setNoticeLink(config.getNoticeLink());
        AgreementPrefs.setNoticeTitle(config.getNoticeTitle());
        AgreementPrefs.setFeedbackText(config.getFeedbackText());
        AgreementPrefs.setFeedbackLink(config.getFeedbackLink());
        AgreementPrefs.setHelpLink(config.getHelpLink());
        AgreementPrefs.setHelpTitle(config.getHelpTitle());
        AgreementPrefs.setPolicyUrl(config.getGameTag());
        AgreementPrefs.setPolicyName(config.getHelpText());
        AgreementPrefs.setPolicyText(config.getPolicyText());

        // The same three values are also written to AppPrefs.
        AppPrefs.saveFeedbackLink(config.getFeedbackLink());
        AppPrefs.saveHelpLink(config.getHelpLink());
        AppPrefs.saveHelpTitle(config.getHelpTitle());
    }

    /**
     * Counts unreceived rewards only in entries whose showType is 4, status is 5 and actionType is
     * 10000. Example: of three entries, only the second matches and has unreceived rewards of 2
     * and 3; the total is 5 and pendingTask is that second entry.
     */
    private void sumPendingDiamonds(List<TaskListsBean.DataBean.TaskListBean> taskList) {
        diamondTotal = 0;
        if (taskList == null || taskList.size() == 0) {
            return;
        }
        for (TaskListsBean.DataBean.TaskListBean taskListBean : taskList) {
            if (4 != taskListBean.getShowType()
                    || 5 != taskListBean.getStatus()
                    || 10000 != taskListBean.getActionType()) {
                continue;
            }
            pendingTask = taskListBean;
            List<TaskListsBean.DataBean.TaskListBean.TasksBean> tasks = taskListBean.getTasks();
            for (TaskListsBean.DataBean.TaskListBean.TasksBean task : tasks) {
                if (!task.isReceived()) {
                    List<TaskListsBean.DataBean.TaskListBean.TasksBean.RewardsBean> rewards = task.getRewards();
                    for (TaskListsBean.DataBean.TaskListBean.TasksBean.RewardsBean reward : rewards) {
                        int diamondCount = reward.getDiamondsCount();
                        diamondTotal += diamondCount;
                    }
                }
            }
        }
    }

    /**
     * Switches tabs by checking a radio button, so the radio listener performs the page change and
     * the tracking.
     */
    private BroadcastReceiver tabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                switch (action) {
                    case "changeTabResource":
                        navigationGroup.check(R.id.main_tab_res_rb);
                        break;
                    case "changeTabMainStart":
                        navigationGroup.check(R.id.main_tab_starter_rb);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent whose "from" extra equals from_download_activity selects the starter tab.
        if (intent != null && "from_download_activity".equals(intent.getStringExtra("from"))) {
            selectStarterTab();
        }
    }

    /**
     * A null mainViewPager means onCreate has not set up the views, so nothing is checked.
     */
    public void selectStarterTab() {
        if (mainViewPager != null) {
            navigationGroup.check(R.id.main_tab_starter_rb);
        }
    }

    /**
     * Steps in order: presses within one second are ignored; the resource page may consume the
     * press; any page other than home returns to the starter tab. On home, the ad dialog shows
     * when ads are on; otherwise the diamond dialog shows if diamonds remain, else the activity
     * exits.
     */
    @Override
    public void onBackPressed() {
        if (isRapidClick()) {
            return;
        }
        if (resourceFragment != null && resourceFragment.handleBackPress()) {
            return;
        }
        if (mainViewPager.getCurrentItem() != 1) {
            navigationGroup.check(R.id.main_tab_starter_rb);
        } else {
            if (AdSettings.adEnabled) {
                PageTracker.trackAdPage(14, "MainTabActivity");
                PageTracker.trackEvent("page_start", "page_exit_ad_dialog", null);
                // The dialog's views are looked up once and kept in fields. refreshAdGrid depends
                // on adRecyclerView being set here.
                if (adExitDialog == null) {
                    View popupView = LayoutInflater.from(this).inflate(R.layout.main_ad_dialog_layout, null);
                    adExitDialog = new Dialog(MainTabActivity.this, R.style.dialog);
                    adExitDialog.setContentView(popupView);
                    adFreeImage = popupView.findViewById(R.id.iv_ad_free);
                    adFreeImage.setOnClickListener(MainTabActivity.this);
                    WaveredImageView imageView = popupView.findViewById(R.id.iv_lamp);
                    imageView.imageResource(R.drawable.ad_three_wavered_lamp_1, R.drawable.ad_three_wavered_lamp_2);
                    adRecyclerView = popupView.findViewById(R.id.rv_ad);
                    // Three columns hold the three ads from each load in one row.
                    adRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3, GridLayoutManager.VERTICAL, false));
                    adRecyclerView.setHasFixedSize(true);
                    adRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    adListLayout = popupView.findViewById(R.id.rl_ad_layout);
                    emptyAdLayout = popupView.findViewById(R.id.rl_empty);
                    sureButton = popupView.findViewById(R.id.tv_sure);
                    cancelButton = popupView.findViewById(R.id.tv_cancel);
                    cancelButton.setOnClickListener(this);
                    sureButton.setOnClickListener(this);
                }
                adExitDialog.show();
                // When ads are hidden the empty layout shows. With no ads yet, a load starts and
                // fills the open dialog on completion; otherwise the existing grid is refreshed.
                if (AdTaskConfigHelper.isAdHidden()) {
                    emptyAdLayout.setVisibility(View.VISIBLE);
                    adListLayout.setVisibility(View.GONE);
                } else {
                    if (adItems.size() == 0) {
                        loadAdList();
                    } else {
                        refreshAdGrid();
                    }
                }
            } else {
                if (diamondTotal > 0) {
                    showDiamondExitDialog();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Confirm closes the dialog and exits, and cancel only closes it. The free-ad image opens the
     * market. It then receives the selected ad and closes the dialog only when the adapter
     * exists, has no pending message 0 and has a selectedPosition other than -1.
     */
    @Override
    public void onClick(View v) {
        if (v == sureButton) {
            adExitDialog.dismiss();
            finish();
        } else if (v == cancelButton) {
            adExitDialog.dismiss();
        } else if (v == adFreeImage) {
            MarketActivity.start(MainTabActivity.this,new Bundle());
            if (adAdapter == null || adAdapter.handler.hasMessages(0) || adAdapter.selectedPosition == -1) {
                return;
            }
            adAdapter.receive(adRecyclerView);
            adExitDialog.dismiss();
        }
    }

    /**
     * Starts at 0, so the first back press is never treated as rapid.
     */
    private long lastClickTime;

    /**
     * Returns true when fewer than 1000 ms have passed since the last accepted press, and updates
     * the time only on accepted presses. Example: a press at 0 is accepted, 600 is rejected and
     * 1100 is accepted, because 1100 minus 0 is at least 1000.
     */
    public boolean isRapidClick() {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) < 1000) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * Shows the status bar and disables the button while it shows the percentage; progress 42
     * shows "42%".
     */
    @Override
    public void onProgressChanged(int progress, String desc) {
        Logger.d("<ADDownload> %d ", progress);
        adStatusLayout.setVisibility(View.VISIBLE);
        adDescText.setText(getString(R.string.main_tab_ad_desc, desc));
        adActionButton.setEnabled(false);
        adActionButton.setText(progress + "%");
    }

    /**
     * Enables the button so it opens TaskListActivity with the gold title. The status bar's
     * visibility is left as it was.
     */
    @Override
    public void onReceiveReward(String desc) {
        Logger.i("<ADDownload> %s ", "onReceiveReward");
        adActionButton.setEnabled(true);
        adActionButton.setText("领取");
        adDescText.setText(getString(R.string.main_tab_ad_desc, desc));
        adActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.mine_item_get_gold));
                TaskListActivity.launch(getApplicationContext(), bundle);
            }
        });
    }

    /**
     * The install action keeps the package passed in with this call.
     */
    @Override
    public void onCompleted(final String pkgName, String desc) {
        Logger.i("<ADDownload> %s ", pkgName);
        adActionButton.setEnabled(true);
        adStatusLayout.setVisibility(View.VISIBLE);
        adActionButton.setText("安装");
        adDescText.setText(getString(R.string.main_tab_ad_desc, desc));
        adActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdDownloadStatusHelper.installApk(pkgName);
            }
        });
    }

    /**
     * Hides the status bar and disables the button until the next progress or completion callback
     * shows it again.
     */
    @Override
    public void onDownloadClear() {
        Logger.i("<ADDownload> %s ", "onDownloadClear");
        adActionButton.setEnabled(false);
        adStatusLayout.setVisibility(View.GONE);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.trackPageLeave("MainTabActivity", "");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Analytics.trackPageEnter("MainTabActivity", "");
        PageTracker.trackPageResume("MainTabActivity");

        // Reloads tasks on every resume, so returning from a task screen recomputes diamondTotal
        // and pendingTask.
        getSupportLoaderManager().restartLoader(taskLoaderCallbacks.hashCode(), null, taskLoaderCallbacks);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Called through MiningCallback. It sets up the mining view unless the activity is finishing.
     */
    @Override
    public void onMiningInit() {
        if (!isFinishing()) {
            miningView.init(getSupportLoaderManager(), this);
        }
    }
}
