/*
 * Shows a paged feed of content items in a pull-to-refresh list and opens a tapped item's page in
 * a web view. A content Loader fetches each page using the page number, the last item's id and 10.
 * Its callback replaces the list on a pull refresh or appends to it on load more, then asks for
 * ads. One ad row is built from three ads fetched by a second Loader and cached in adInfo. It goes
 * at index 5, or at the end of shorter lists, and at most one is present. The contents list is
 * shared by the adapter, the ad insert and removal code, and the item click handler.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.boxx.pz.help.k9.R;
import com.ixtatec.assistant.sdk.AdSettings;
import com.ixtatec.assistant.sdk.BaseFragment;
import com.ixtatec.assistant.sdk.biz.Information.bean.Content;
import com.ixtatec.assistant.sdk.biz.ad.view.WaveredImageView;
import com.ixtatec.assistant.sdk.biz.mine.market.MarketActivity;
import com.ixtatec.assistant.sdk.biz.mine.task.AdTaskConfigHelper;
import com.ixtatec.assistant.sdk.biz.other.FeatureSwitch;
import com.ixtatec.assistant.sdk.biz.other.WebViewActivity;
import com.ixtatec.assistant.widgets.ToastUtils;
import com.yyhd.library.widgets.pulltorefresh.XRefreshView;
import com.yyhd.library.widgets.pulltorefresh.progresslayout.ProgressRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class InformationFragment extends BaseFragment {

    private View rootView;
    private ProgressRelativeLayout progressLayout;

    private XRefreshView refreshView;
    private ListView listView;
    private ContentAdapter adapter;
    private AdGridAdapter adAdapter;
    /**
     * The only list of rows. ContentAdapter reads and changes this same object, and ad insertion
     * adds to it directly.
     */
    private List<Content.ContentInfo> contents = new ArrayList<Content.ContentInfo>();
    /**
     * True until a page loads, and set again by retry, so only those loads show the full-screen
     * spinner.
     */
    private boolean firstLoad = true;
    /**
     * Number of the next page requested by load more. A refresh requests page 0 instead.
     */
    private int page = 0;
    /**
     * Id of the last content row after the latest successful load. It is passed with the next
     * request.
     */
    private String lastContentId;
    /**
     * A single ad view shared by every ad row. getView moves it into whichever ad row is being
     * bound.
     */
    private View nativeAdView;
    /**
     * Set by pull refresh and cleared by load more. It decides whether page 0 is requested and
     * whether results replace or append.
     */
    private boolean refreshing = false;

    /**
     * Starts or restarts the content loader with the fragment's arguments, and is skipped when the
     * fragment is not attached. restartLoader builds a new loader each time, so page and
     * lastContentId are read fresh.
     */
    private void loadContent() {
        if (firstLoad) {
            progressLayout.showLoading();
        }
        if (getActivity() != null && isAdded()) {
            getActivity().getSupportLoaderManager().restartLoader(contentLoaderCallbacks.hashCode(), getArguments(), contentLoaderCallbacks);
        }
    }

    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            firstLoad = true;
            loadContent();
        }
    };

    /**
     * Builds the content request and applies its result. The loader id is this object's hash, so
     * repeated loads replace one loader.
     */
    private final LoaderManager.LoaderCallbacks<Content> contentLoaderCallbacks = new LoaderManager.LoaderCallbacks<Content>() {
        @Override
        public Loader<Content> onCreateLoader(int id, Bundle args) {
            PageTracker.trackRequest("MainInformationFragment", "Information", "");
            // requestUrl must be among the fragment arguments that loadContent passes in.
            String requestUrl = args.getString("requestUrl");
            return new ContentLoader(getActivity(),
                    refreshing ? 0 : page,
                    lastContentId,
                    10, requestUrl);
        }

        @Override
        public void onLoadFinished(Loader<Content> loader, Content content) {

            if (!isAdded() || getActivity() == null) {
                return;
            }
            boolean isSuccess = false;
            // A null or empty result counts as a failure. With no rows yet, a full-screen error
            // with retry appears, its image chosen by connectivity. Otherwise a toast appears and
            // the rows already shown stay.
            if (null == content || null == content.getData() || content.getData().getContentInfos() == null || content.getData().getContentInfos().size() <= 0) {
                if (!NetworkUtils.isConnected(getContext())) {
                    if (adapter.getContents().size() == 0) {
                        progressLayout.showError(R.drawable.ii, getResources().getString(R.string.hx), getResources().getString(R.string.hy), getResources().getString(R.string.hx), retryListener);
                    } else {
                        ToastUtils.showRes(R.string.bl);
                    }
                } else {
                    if (adapter.getContents().size() == 0) {
                        progressLayout.showError(R.drawable.ih, getResources().getString(R.string.hx), getResources().getString(R.string.hy), getResources().getString(R.string.hx), retryListener);
                    } else {
                        ToastUtils.showRes(R.string.bm);
                    }
                }
            } else {
                isSuccess = true;
                progressLayout.showContent();
                // Page trace: the first load requests page 0 and leaves page at 1. Load more then
                // requests 1 and leaves 2. A pull refresh requests 0, resets page to 0 and leaves
                // 1. Replacing the rows also drops the ad row, which loadAds then puts back.
                if (refreshing) {
                    adapter.setContents(content.getData().getContentInfos());
                    page = 0;
                } else {
                    adapter.appendContents(content.getData().getContentInfos());
                }
                firstLoad = false;
                refreshing = false;
                page++;
                // The last row becomes the cursor for the next page, before an ad row can be
                // appended after it. A null row gives an empty id.
                Content.ContentInfo ci = adapter.getContents().get(adapter.getCount() - 1);
                lastContentId = (null == ci ? "" : ci.getContentId());
                if (AdSettings.adEnabled) {
                    loadAds();
                }
            }
            // Both indicators are stopped on every outcome, so a failed load does not leave the
            // list spinning.
            refreshView.stopRefresh();
            refreshView.stopLoadMore(false);
            PageTracker.trackResult("MainInformationFragment", isSuccess);
        }

        @Override
        public void onLoaderReset(Loader<Content> loader) {

        }
    };
    /**
     * Cached ad row, built from the most recent complete ad result and reused by later inserts.
     */
    private Content.ContentInfo adInfo = null;
    private final LoaderManager.LoaderCallbacks<List<AdLoader.AdData>> adLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<AdLoader.AdData>>() {
        @Override
        public Loader<List<AdLoader.AdData>> onCreateLoader(int id, Bundle args) {
            return new AdLoader(getActivity(), args);
        }

        @Override
        public void onLoadFinished(Loader<List<AdLoader.AdData>> loader, List<AdLoader.AdData> data) {
            if (!isAdded() || getActivity() == null) {
                return;
            }
            // Fewer than three ads gives no ad row at all, because the row always holds exactly
            // three.
            if (data == null || data.size() < 3) {
                return;
            }
            // Each of the three ads is paired with the value at its own index in this array.
            Integer[] ads = new Integer[]{1, 2, 0};
            List<AdItem> items = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                AdItem adItem = new AdItem(1, data.get(i), ads[i]);
                items.add(adItem);
            }
            adInfo = new Content.ContentInfo(items);
            // A result delivered again finds its row already in the list.
            if (canInsertAd()) {
                // Index 5 puts the ad after the first five rows, or at the end of a shorter list.
                // With 3 rows it lands at index 3.
                contents.add(Math.min(5, contents.size()), adInfo);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onLoaderReset(Loader<List<AdLoader.AdData>> loader) {

        }
    };

    /**
     * Wires up the list, its adapter, item taps and pull gestures. It must run before loadContent,
     * because the callbacks use these views.
     */
    private void initViews() {
        refreshView = (XRefreshView) rootView.findViewById(R.id.ht);
        listView = (ListView) rootView.findViewById(R.id.hu);
        adapter = new ContentAdapter(getActivity());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into contents because the list has no header rows.
                Content.ContentInfo ci = adapter.getContents().get(position);
                if (null != ci) {
                    String title = ci.getContentTitle();
                    String url = ci.getContentDetailUrl();
                    // Rows that lack either a title or a URL ignore taps.
                    if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("requestUrl", url);
                        startActivity(intent);
                    }
                }
            }
        });
        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setXRefreshViewListener(new XRefreshView.a() {
            // a fires for a pull refresh and b for load more. Each sets the mode before loading
            // because onCreateLoader and onLoadFinished read it.
            @Override
            public void a(boolean isRefresh) {
                refreshing = true;
                loadContent();
            }

            @Override
            public void b(boolean isLoadMore) {
                refreshing = false;
                loadContent();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views and adapter are set up before the first load, because its callback uses them.
        rootView = inflater.inflate(R.layout.bq, null);
        progressLayout = (ProgressRelativeLayout) rootView.findViewById(R.id.ce);
        initViews();
        loadContent();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When feature 19 is switched off, ad rows are dropped on each resume, but adInfo stays
        // cached.
        if (FeatureSwitch.isDisabled(19)) {
            // 移除列表中的广告条目
            removeAdItems();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs a page view and an ad-view event each time the page becomes visible.
        if (isVisibleToUser) {
            PageTracker.trackPageShow("MainInformationFragment");

            Map<String, String> params = new HashMap<>();
            params.put("param_current_page", "MainInformationFragment");
            params.put("param_task_tag", "MainInformationAdView");
            Analytics.logEvent("action_view_show", params);
        }
    }

    private void removeAdItems() {
        // Walks from the end so that removing a row does not shift rows not yet checked.
        for (int i = contents.size() - 1; i >= 0; i--) {
            if (contents.get(i).getNativeAd() != null) {
                contents.remove(i);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void loadAds() {
        // A new request is made only when no ad row is cached. Otherwise the cached row is
        // reinserted at index 5, or at the end of a shorter list.
        if (canInsertAd()) {
            // 加载广告
            if (adInfo == null) {
                // The request asks source 2 for three ads at position 19. The result arrives in
                // adLoaderCallbacks, which inserts the row.
                PageTracker.trackAdRequest(19, "MainInformationFragment");
                Bundle args = new Bundle();
                args.putInt("ad_source", 2);
                args.putInt("ad_count", 3);
                args.putInt("ad_position", 19);
                getLoaderManager().restartLoader(adLoaderCallbacks.hashCode(), args, adLoaderCallbacks);
            } else {
                contents.add(Math.min(5, contents.size()), adInfo);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * True only when there are at least two rows and none of them is an ad row. This keeps a
     * single ad row and puts no ad into a one-row list.
     */
    private boolean canInsertAd() {

        if (contents.size() >= 2) {
            for (Content.ContentInfo content : contents) {
                if (content.getNativeAd() != null) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void refreshAds() {
        if (null != adAdapter) {
            // Picks a new offset from 300 to 599 and redraws the ad grid, then redraws the list.
            adAdapter.randomOffset = new Random().nextInt(300) + 300;
            adAdapter.refresh();
        }

        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter over the fragment's contents. Ad rows show the shared ad view, and content rows show
     * the icon, title, update time and view count.
     */
    private class ContentAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        private Context context;

        private ContentAdapter(Context context) {
            super();
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Returns the fragment's list itself, so changes made by callers show after a notify.
         */
        private List<Content.ContentInfo> getContents() {
            return contents;
        }

        /**
         * Clears and then appends, so a refresh result replaces every row, the ad row included.
         */
        private void setContents(List<Content.ContentInfo> newContents) {
            contents.clear();
            appendContents(newContents);
        }

        private void appendContents(List<Content.ContentInfo> newContents) {
            contents.addAll(newContents);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return contents == null ? 0 : contents.size();
        }

        @Override
        public Object getItem(int position) {
            return contents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = null;
            Content.ContentInfo contentInfo = contents.get(position);
            if (null != convertView) {
                holder = (ItemViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.bc, null);
                holder = new ItemViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.fu);
                holder.title = (TextView) convertView.findViewById(R.id.fv);
                holder.viewCount = (TextView) convertView.findViewById(R.id.fw);
                holder.updateTime = (TextView) convertView.findViewById(R.id.fx);
                holder.adContainer = (FrameLayout) convertView.findViewById(R.id.fy);
                holder.contentRow = (RelativeLayout) convertView.findViewById(R.id.ft);
                convertView.setTag(holder);
            }

            List<AdItem> ads = contentInfo.getNativeAd();
            if (ads != null) {
                // The ad view and its three-column grid are built once from the items of the first
                // ad row bound. Later ad rows reuse them.
                if (nativeAdView == null) {
                    nativeAdView = View.inflate(getContext(), R.layout.a_, null);
                    WaveredImageView waveImageView = (WaveredImageView) nativeAdView.findViewById(R.id.dd);
                    waveImageView.imageResource(R.drawable.fu, R.drawable.fv);
                    nativeAdView.findViewById(R.id.df).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MarketActivity.start(getContext(), new Bundle());
                        }
                    });
                    RecyclerView adListView = (RecyclerView) nativeAdView.findViewById(R.id.de);
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
                    adListView.setLayoutManager(gridLayoutManager);
                    adListView.setHasFixedSize(true);
                    adListView.setNestedScrollingEnabled(false);
                    adListView.setItemAnimator(new DefaultItemAnimator());
                    int randomOffset = new Random().nextInt(300) + 300;
                    adAdapter = new AdGridAdapter(ads, getContext(), randomOffset, adListView, 100, 19);
                    adAdapter.cellClickable = true;
                    adListView.setAdapter(adAdapter);
                }

                // A view can have only one parent, so it is detached from the row that last held
                // it before it is added here.
                if (nativeAdView.getParent() != null) {
                    ((ViewGroup) nativeAdView.getParent()).removeView(nativeAdView);
                }
                // When ads are hidden, the container is still shown but left empty.
                if (!AdTaskConfigHelper.isAdHidden()) {
                    holder.adContainer.addView(nativeAdView);
                }

                // Each branch sets the visibility of both parts, because a recycled view may last
                // have been the other kind of row.
                holder.contentRow.setVisibility(View.GONE);
                holder.adContainer.setVisibility(View.VISIBLE);
            } else {
                ImageLoader.load(parent.getContext(), contentInfo.getContentIcon(), holder.icon, R.drawable.g_, R.drawable.g_);
                holder.title.setText(contentInfo.getContentTitle());
                holder.updateTime.setText(contentInfo.getUpdateTime());
                holder.viewCount.setText(contentInfo.getViewCount());
                holder.contentRow.setVisibility(View.VISIBLE);
                holder.adContainer.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Child views of one content row, kept as the row's tag.
         */
        private class ItemViewHolder {
            ImageView icon;
            TextView title;
            TextView viewCount;
            TextView updateTime;
            FrameLayout adContainer;
            RelativeLayout contentRow;
        }
    }
}
