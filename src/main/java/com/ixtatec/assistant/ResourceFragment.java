/*
 * Hosts a tab strip and a pager whose tabs are fetched from the server and turned into child
 * pages. lazyLoad calls loadTabs while tabsLoaded is false. TabLoaderCallbacks then creates a
 * TabLoader. A successful, non-empty result replaces the shared tabs list, refreshes the pager
 * adapter and the tab strip, and sets tabsLoaded. TabPagerAdapter reads that same list for its
 * count, titles and pages, and createFragment builds each page from its tab type. Page changes,
 * pauseVideos and handleBackPress all forward to the video fragment once it exists.
 */
package com.ixtatec.assistant;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.boxx.pz.help.k9.R;
import com.ixtatec.assistant.biz.resource.ResourceFragmentFactory;
import com.ixtatec.assistant.sdk.BaseFragment;
import com.ixtatec.assistant.sdk.biz.resource.bean.ResourceTab;
import com.ixtatec.assistant.widgets.PagerSlidingTabStrip;
import com.yyhd.library.widgets.pulltorefresh.progresslayout.ProgressRelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材fragment
 */
public class ResourceFragment extends BaseFragment {
    /**
     * viewPage 的适配器
     */
    private TabPagerAdapter pagerAdapter;
    /**
     * 选项卡
     */
    private PagerSlidingTabStrip tabStrip;

    /**
     * 视频Fragment
     */
    private VideoFragment videoFragment;

    /**
     * 资讯Fragment
     */
    private InformationFragment informationFragment;

    /**
     * viewPage
     */
    private ViewPager viewPager;



    /**
     * 加载界面
     */
    ProgressRelativeLayout progressLayout;
    /**
     * 选项卡数据
     */
    private List<ResourceTab.ResourceTabs.Tabs> tabs = new ArrayList<>();
    /**
     * 是否加载完成
     */
    private boolean tabsLoaded = false;
    /**
     * loader
     */
    private final TabLoaderCallbacks loaderCallbacks = new TabLoaderCallbacks();
    /**
     * viewPager 页面改变的监听
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Runs on every page switch, so entering or leaving the video page stops its players;
            // before the video page is created this does nothing.
            if (videoFragment != null) {
                videoFragment.pauseAllVideos();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 加载数据
     */
    private void loadTabs() {
        // The spinner is replaced only when a load returns rc 0, so a null or failed result leaves
        // it showing.
        progressLayout.showLoading();
        // The callbacks object's hash code serves as a fixed loader id, so each call replaces any
        // earlier tab loader with a fresh request.
        getLoaderManager().restartLoader(loaderCallbacks.hashCode(), null, loaderCallbacks);
    }

    /**
     * 暂停所有的视频
     */
    public void pauseVideos() {
        // Does nothing until a type 3 tab has created the video fragment.
        if (videoFragment != null)
            videoFragment.pauseAllVideos();
    }

    /**
     * 初始界面
     */
    public void initViews(View view) {
        progressLayout = (ProgressRelativeLayout) view.findViewById(R.id.ce);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.cq);
        tabStrip.setHorizontalFadingEdgeEnabled(false);
        tabStrip.setTextSize(DisplayUtils.toPixels(getContext().getResources(), 15));
        tabStrip.setTextColor(getResources().getColor(R.color.dc));
        viewPager = (ViewPager) view.findViewById(R.id.cr);
        tabStrip.setTextSize(DisplayUtils.toPixels(getContext().getResources(), 16));
        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not destroy and rebuild their fragments.
        viewPager.setOffscreenPageLimit(3);
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(pageChangeListener);
    }

    public boolean handleBackPress() {
        // Returns false while no video fragment has been created; otherwise the video fragment's
        // answer is passed through.
        if (videoFragment != null)
            return videoFragment.handleBackPress();
        return false;
    }

    @Override
    public void lazyLoad() {
        // The flag is set only after a successful non-empty result, so a later call tries again
        // after an empty or failed load.
        if (!tabsLoaded) {
            loadTabs();
        }
    }

    /**
     * viewPage 的适配器
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * @param fm fragment的管理器
         */
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            ResourceTab.ResourceTabs.Tabs tab = tabs.get(position);
            // FragmentPagerAdapter asks for a page only when no fragment for that position is in
            // the fragment manager yet.
            return createFragment(tab.getType(), tab.getClickUrl());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getTitle();
        }
    }

    /**
     * 获取fragement
     */
    private Fragment createFragment(int type, String url) {
        // Type 3 and type 2 pages are created once and then returned from their fields; any other
        // type gets a new fragment from ResourceFragmentFactory on each call.
        Fragment fragment = null;
        Bundle args = new Bundle();
        // VideoFragment reads requestUrl for its first-page load.
        args.putString("requestUrl", url);
        switch (type) {
            case 3:
                if (videoFragment == null) {
                    videoFragment = VideoFragment.newInstance(args);
                    videoFragment.setCallback(new VideoFragment.VideoCallback() {

                    });
                    videoFragment.setOnRetryListener(new VideoFragment.OnRetryListener() {
                        @Override
                        public void onRetry() {
                            // A retry on the video page also reloads the tab list.
                            loadTabs();
                        }
                    });
                }
                fragment = videoFragment;
                break;
            case 2:
                if (informationFragment == null) {
                    informationFragment = new InformationFragment();
                    informationFragment.setArguments(args);
                }
                fragment = informationFragment;
                break;
            default:
                fragment = ResourceFragmentFactory.create(type, url);
                break;
        }
        return fragment;
    }

    /**
     * 选项卡的Loader实现类
     */
    private class TabLoaderCallbacks implements LoaderManager.LoaderCallbacks<ResourceTab> {
        @Override
        public Loader<ResourceTab> onCreateLoader(int id, Bundle args) {
            return new TabLoader(getActivity(), "/boxv2/material/get_tab");
        }

        /**
         * 选项卡数据的加载成功
         */
        public void handleTabsLoaded(Loader<ResourceTab> loader, ResourceTab resourceTab) {
            // Results that arrive after the fragment is detached are dropped, because the steps
            // below use views and resources.
            if (getActivity() != null && isAdded()) {
                // A null result or a non-zero rc changes nothing, so the loading view stays and
                // tabsLoaded stays false.
                if (resourceTab != null && resourceTab.getRc() == 0) {
                    List<ResourceTab.ResourceTabs.Tabs> newTabs = resourceTab.getData().getMaterialTab();
                    // Content is shown for any rc 0 reply, even when it has no tabs.
                    progressLayout.showContent();

                    if (newTabs != null && newTabs.size() > 0) {
                        // The list is replaced in place because the adapter reads this same list
                        // object.
                        tabs.clear();
                        tabs.addAll(newTabs);
                        if (tabStrip != null) {
                            tabStrip.setIndicatorColorResource(R.color.db);
                        }
                        if (pagerAdapter != null) {
                            // The pager and the strip are both notified, so the page count and
                            // titles are read again from the new list.
                            pagerAdapter.notifyDataSetChanged();
                        }
                        if (tabStrip != null) {
                            tabStrip.notifyDataSetChanged();
                        }
                        tabsLoaded = true;
                    }
                }
            }
        }

        /**
         * 选项卡数据Loader加载完成
         */
        @Override
        public void onLoadFinished(Loader<ResourceTab> loader, ResourceTab resourceTab) {
            handleTabsLoaded(loader, resourceTab);
        }

        @Override
        public void onLoaderReset(Loader<ResourceTab> loader) {

        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dp, null);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Records a page view each time this fragment becomes visible to the user.
        if (isVisibleToUser) {
            PageTracker.trackPage("ResourceFragment");
        }
    }
}
