/*
 * Shows a refreshable, paged list of videos fetched from the requestUrl argument, with an inline
 * player in each row and an ad row at position 2 once ads arrive. onCreateView finds the views,
 * and setupViews wires the refresh listener and the adapter and starts the first load. Each page
 * reaches onVideoListLoaded, which replaces or appends to videoList depending on the shared
 * refreshing flag and then calls loadAds. Likes and play starts change the row model at once and
 * send their own requests through separate loaders. Players are released and the sensor listener
 * is removed in onPause.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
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
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.boxx.pz.help.k9.R;
import com.ixtatec.assistant.sdk.AdSettings;
import com.ixtatec.assistant.sdk.BaseFragment;
import com.ixtatec.assistant.sdk.biz.account.manager.AppUserConfig;
import com.ixtatec.assistant.sdk.biz.ad.view.WaveredImageView;
import com.ixtatec.assistant.sdk.biz.mine.market.MarketActivity;
import com.ixtatec.assistant.sdk.biz.mine.task.AdTaskConfigHelper;
import com.ixtatec.assistant.sdk.biz.other.FeatureSwitch;
import com.ixtatec.assistant.sdk.biz.video.bean.ThumbUpBean;
import com.ixtatec.assistant.sdk.biz.video.bean.VideoListBean;
import com.ixtatec.assistant.widgets.ToastUtils;
import com.yyhd.library.video.view.YYVideoPlayerView;
import com.yyhd.library.widgets.pulltorefresh.XRefreshView;
import com.yyhd.library.widgets.pulltorefresh.progresslayout.ProgressRelativeLayout;
import com.yyhd.library.widgets.pulltorefresh.smileyloadingview.SmileyHeaderView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 视频素材
 */
public class VideoFragment extends BaseFragment {
    /**
     * Used as the tracked page name and as the label of the events tracked in setupViews and
     * loadAds.
     */
    public static String TAG = "VideoFragment";

    /**
     * 根布局
     */
    private View rootView;
    /**
     * 加载界面
     */
    private ProgressRelativeLayout progressLayout;

    /**
     * 列表
     */
    private ListView listView;

    /**
     * 刷新
     */
    private XRefreshView refreshView;

    /**
     * 列表的适配器
     */
    private VideoAdapter adapter;
    /**
     * 视频数据
     */
    private List<VideoListBean.DataBean.VideoList> videoList = new ArrayList<>();
    /**
     * 是否正在刷新
     */
    private boolean refreshing = true;
    /**
     * 下一页的链接
     */
    private String nextPageUrl;
    /**
     * 视频的网络请求
     */
    private final LoaderManager.LoaderCallbacks<VideoListBean> videoLoaderCallbacks = new LoaderManager.LoaderCallbacks<VideoListBean>() {
        @Override
        public Loader<VideoListBean> onCreateLoader(int id, Bundle args) {
            // args carries the page URL under PARAMS_VIDEO_API_KEY: either the first-page URL or
            // nextPageUrl.
            return new VideoListLoader(getActivity(), args);
        }

        public void onVideoListLoaded(Loader<VideoListBean> loader, VideoListBean data) {
            // Results that arrive after the fragment is detached are ignored.
            if (isAdded() && getActivity() != null) {
                try {
                    progressLayout.showContent();
                    // A null result or a non-zero rc keeps the current list and nextPageUrl
                    // unchanged.
                    if (data != null && data.getRc() == 0) {
                        // An empty or null next URL makes the next load-more stop with a toast
                        // instead of loading.
                        nextPageUrl = data.getData().getNextPageUrl();
                        // refreshing is true for the first load and for a refresh, so those
                        // replace the list; load-more clears it first, so its page is appended.
                        if (refreshing) {
                            videoList.clear();
                        }
                        videoList.addAll(data.getData().getVideoList());
                        adapter.notifyDataSetChanged();
                        // Asks for ads only while the adapter has none, so later pages do not
                        // fetch them again.
                        loadAds();
                    }
                    // Checked after every load, so a failed first load or an empty result shows
                    // the error view with a retry button, while a failed later page keeps the
                    // list.
                    if (videoList.size() == 0) {
                        progressLayout.showError(R.drawable.ii, getResources().getString(R.string.hx)
                                , getResources().getString(R.string.hy), getResources().getString(R.string.hx)
                                , new RetryClickListener());
                    }
                    refreshing = false;
                    // Both the refresh and the load-more indicators are stopped, whichever one
                    // started this load.
                    refreshView.stopRefresh();
                    refreshView.stopLoadMore(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onLoadFinished(Loader<VideoListBean> loader, VideoListBean data) {
            onVideoListLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<VideoListBean> loader) {

        }
    };


    /**
     * 点赞的网络请求
     */
    private final LoaderManager.LoaderCallbacks<ThumbUpBean> thumbUpLoaderCallbacks = new LoaderManager.LoaderCallbacks<ThumbUpBean>() {
        @Override
        public Loader<ThumbUpBean> onCreateLoader(int id, Bundle args) {
            // args holds the videoId of the row that was liked.
            return new ThumbUpLoader(getActivity(), args);
        }

        // The row already shows the like from the moment it was clicked, so the reply is not read.
        public void onThumbUpLoaded(Loader<ThumbUpBean> loader, ThumbUpBean data) {

        }

        @Override
        public void onLoadFinished(Loader<ThumbUpBean> loader, ThumbUpBean data) {
            onThumbUpLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<ThumbUpBean> loader) {

        }
    };
    /**
     * 跟在第二个视频后面的广告数据
     */
    private final LoaderManager.LoaderCallbacks<List<AdLoader.AdData>> adLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<AdLoader.AdData>>() {
        @Override
        public Loader<List<AdLoader.AdData>> onCreateLoader(int id, Bundle args) {
            // args comes from loadAds and holds the ad source, count and position values.
            return new AdLoader(getActivity(), args);
        }

        public void onAdsLoaded(Loader<List<AdLoader.AdData>> loader, List<AdLoader.AdData> data) {
            // Fewer than three ads, or a detached fragment, leaves recommendList null, so the next
            // loaded page asks for ads again.
            if (isAdded() && getActivity() != null && data != null && data.size() >= 3) {
                // Only the first three ads are used, and each is paired with the value at the same
                // index here: ad 0 gets 1, ad 1 gets 2 and ad 2 gets 0.
                final Integer[] index = {1, 2, 0};
                List<AdItem> adItemList = new ArrayList<>();
                for (int i = 0; i < 3; i++) {
                    adItemList.add(new AdItem(1, data.get(i), index[i]));
                }
                adapter.setRecommendList(adItemList);
            }
        }

        @Override
        public void onLoadFinished(Loader<List<AdLoader.AdData>> loader, List<AdLoader.AdData> data) {
            onAdsLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<List<AdLoader.AdData>> loader) {

        }
    };
    /**
     * 播放次数的请求
     */
    private final LoaderManager.LoaderCallbacks<String> playCountLoaderCallbacks = new LoaderManager.LoaderCallbacks<String>() {
        @Override
        public Loader<String> onCreateLoader(int id, Bundle args) {
            // args holds the video id under PARAMS_VIDEO_ID.
            return new PlayCountLoader(getActivity(), args);
        }

        // The play count was already raised in the row, so the reply is not used.
        public void onPlayCountLoaded(Loader<String> loader, String data) {

        }

        @Override
        public void onLoadFinished(Loader<String> loader, String data) {
            onPlayCountLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<String> loader) {

        }
    };

    /**
     * 获取视频Fragment的实例
     *
     * @param args 参数
     * @return 视频fragment
     */
    public static VideoFragment newInstance(Bundle args) {
        // The arguments must contain requestUrl, which loadVideos reads for every first-page load.
        VideoFragment fragment = new VideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 初始化界面
     */
    private void setupViews() {
        // Needs findViews to have run first; it ends by tracking an event and starting the first
        // load with the loading view shown.
        refreshView.setPullLoadEnable(true);
        refreshView.setPullRefreshEnable(true);
        refreshView.setCustomHeaderView(new SmileyHeaderView(getActivity()));
        refreshView.setXRefreshViewListener(new XRefreshView.a() {
            @Override
            public void a(boolean isSilence) {
                // This callback fetches the first page again without the loading view, and setting
                // refreshing first makes the result replace the list.
                refreshing = true;
                loadVideos(false);
            }

            @Override
            public void b(boolean isSilence) {
                // This callback loads the next page, and clearing refreshing makes the result
                // append.
                refreshing = false;
                if (!refreshing && !TextUtils.isEmpty(nextPageUrl)) {
                    Bundle args = new Bundle();
                    // The next-page URL takes the place of the first-page URL under the same key,
                    // and the same loader id replaces any video request already started.
                    args.putString("PARAMS_VIDEO_API_KEY", nextPageUrl);
                    if (getActivity() != null && isAdded())
                        getActivity().getSupportLoaderManager().restartLoader(videoLoaderCallbacks.hashCode(), args, videoLoaderCallbacks);
                } else {
                    // With no next page, the load-more indicator is stopped and a toast is shown.
                    refreshView.stopLoadMore(false);
                    ToastUtils.showRes(R.string.e8);
                }
            }
        });
        adapter = new VideoAdapter();
        listView.setAdapter(adapter);
        PageTracker.trackEvent(11, TAG);
        loadVideos(true);
    }

    /**
     * 加载视频
     *
     * @param isShowLoading 是否显示加载界面
     */
    private void loadVideos(boolean isShowLoading) {
        if (isShowLoading)
            progressLayout.showLoading();
        Bundle args = new Bundle();
        // Always uses the requestUrl argument, so every call starts paging again from the first
        // page.
        args.putString("PARAMS_VIDEO_API_KEY", getArguments().getString("requestUrl"));
        // Uses the activity's loader manager with this callbacks object's hash code as the id, so
        // a new call replaces any earlier video request.
        if (getActivity() != null && isAdded())
            getActivity().getSupportLoaderManager().restartLoader(videoLoaderCallbacks.hashCode(), args, videoLoaderCallbacks);
    }

    /**
     * 初始化刷新界面的按钮点击监听
     */
    private class RetryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Reloads the list with the loading view and also notifies the listener;
            // ResourceFragment's listener reloads its tabs as well.
            loadVideos(true);
            if (retryListener != null)
                retryListener.onRetry();
        }
    }

    /**
     * 获取视图
     */
    private void findViews() {
        // Must run before setupViews and loadVideos, which use these fields.
        progressLayout = (ProgressRelativeLayout) rootView.findViewById(R.id.ce);
        listView = (ListView) rootView.findViewById(R.id.rr);
        refreshView = (XRefreshView) rootView.findViewById(R.id.ht);
    }

    /**
     * 加载广告数据
     */
    private void loadAds() {
        // Ads are fetched only when ads are enabled, at least one video is listed and no ad list
        // is set; setRecommendList(null) allows a new fetch.
        if (AdSettings.adEnabled && videoList.size() != 0 && adapter.getRecommendList() == null) {
            PageTracker.trackEvent(11, TAG);
            Bundle adArgs = new Bundle();
            adArgs.putInt("ad_source", 2);
            adArgs.putInt("ad_count", 3);
            adArgs.putInt("ad_position", 19);
            // The fragment's own loader manager is used here, while the video and like requests go
            // through the activity's.
            getLoaderManager().restartLoader(adLoaderCallbacks.hashCode(), adArgs, adLoaderCallbacks);
        }
    }

    /**
     * 回调
     */
    private VideoCallback callback;

    /**
     * 设置回掉
     */
    public void setCallback(VideoCallback callback) {
        this.callback = callback;
    }

    /**
     * 回调
     */
    public interface VideoCallback {

    }

    /*
     * 重试时的监听
     */
    private OnRetryListener retryListener;

    /**
     * 设置重试时的监听
     */
    public void setOnRetryListener(OnRetryListener retryListener) {
        // RetryClickListener calls this listener after it restarts the video load.
        this.retryListener = retryListener;
    }

    /**
     * 点击重试后的监听
     */
    public interface OnRetryListener {
        void onRetry();
    }

    public boolean handleBackPress() {
        return YYVideoPlayerView.backPress();
    }

    /**
     * 暂停所有的视频播放
     */
    public void pauseAllVideos() {
        // Only rows on screen are children of the ListView, so only their players are paused.
        if (listView != null) {
            for (int i = 0; i < listView.getChildCount(); i++) {
                Object tag = listView.getChildAt(i).getTag();
                if (tag != null && tag instanceof ViewHolder) {
                    ViewHolder holder = (ViewHolder) tag;
                    // The player is null for holders whose player lookup found nothing.
                    if (holder.player != null) {
                        holder.player.pause();
                    }
                }
            }
        }
    }

    @Override
    public void lazyLoad() {
        // Picks a new grid offset and refreshes the ad grid, then redraws the list so its rows
        // bind again with current data.
        if (recommendAdapter != null) {
            // nextInt(300) gives 0 to 299, so the offset falls between 300 and 599, the same range
            // used when the grid is built.
            recommendAdapter.randomOffset = new Random().nextInt(300) + 300;
            recommendAdapter.refresh();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 列表的ViewHolder
     */
    private class ViewHolder {
        /**
         * 视频播放器
         */
        private YYVideoPlayerView player;
        /**
         * 广告容器
         */
        private FrameLayout container;
        /**
         * 时长
         */
        private TextView durationView;
        /**
         * 喜欢
         */
        private TextView likeCountView;
        /**
         * 播放次数
         */
        private TextView playCountView;
        /**
         * 标题
         */
        private TextView titleView;

        /**
         * Looks up all six views in either row layout; findViewById returns null for ids the
         * layout lacks, so each row type reads only the fields it needs.
         */
        ViewHolder(View view) {
            container = (FrameLayout) view.findViewById(R.id.rl);
            player = (YYVideoPlayerView) view.findViewById(R.id.rm);
            durationView = (TextView) view.findViewById(R.id.fn);
            likeCountView = (TextView) view.findViewById(R.id.ro);
            playCountView = (TextView) view.findViewById(R.id.rp);
            titleView = (TextView) view.findViewById(R.id.rn);
        }
    }

    /**
     * 视频数据的适配器
     */
    private class VideoAdapter extends BaseAdapter {
        /**
         * List position of the ad row while recommendList is set.
         */
        private final int recommendPosition = 2;
        /**
         * 0 视频
         */
        private final int videoType = 0;
        /**
         * 1 广告
         */
        private final int recommendType = 1;
        /**
         * 广告数据
         */
        private List<AdItem> recommendList;

        /**
         *  index转换列表的位置
         */
        private int toVideoIndex(int index) {
            // With ads set, positions 0 and 1 map to videos 0 and 1 and position 3 maps to video
            // 2; without ads the position is used as it is.
            int result = index;
            if (recommendList != null && index >= recommendPosition) {
                result = index - 1;
            }
            return result;
        }

        /**
         * 获取列表的广告
         * 可能为空
         *
         * @return 广告数据
         */
        public List<AdItem> getRecommendList() {
            return recommendList;
        }

        /**
         * 设置广告数据
         */
        public void setRecommendList(List<AdItem> recommendList) {
            // null removes the ad row; a list adds it at position 2 once at least two videos
            // exist.
            this.recommendList = recommendList;
            // The ad grid is built again with the new list when the ad row is next shown.
            adHeaderView = null;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // With 5 videos and ads set the count is 6: five video rows plus the ad row.
            if (videoList.size() == 0) {
                return 0;
            } else if (recommendList == null || videoList.size() < recommendPosition) {
                // The ad row needs the videos above its position.
                return videoList.size();
            } else {
                return videoList.size() + 1;
            }
        }

        @Override
        public Object getItem(int position) {
            // Rows after the ad row get the same shift as in toVideoIndex.
            if (recommendList == null || position < recommendPosition) {
                return videoList.get(position);
            } else {
                return videoList.get(position - 1);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Without ads, BaseAdapter's default returns 0, so every row is a video row.
            if (recommendList == null) {
                return super.getItemViewType(position);
            }
            // The value must stay below getViewTypeCount so the ListView recycles each row with a
            // view of its own type.
            return position == recommendPosition ? recommendType : videoType;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row inflates the layout for its type; a recycled row reuses the holder in its
            // tag, and the ListView hands back only views of the same type.
            if (convertView == null) {
                switch (getItemViewType(position)) {
                    case videoType:
                        convertView = getActivity().getLayoutInflater().inflate(
                                R.layout.e8, parent, false);
                        break;
                    case recommendType:
                        convertView = getActivity().getLayoutInflater().inflate(
                                R.layout.e7, parent, false);
                        break;
                    default:
                        break;
                }
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Logger.debug("VideoFragment",  ""+holder.hashCode());
            switch (getItemViewType(position)) {
                case videoType:
                    // Video rows after the ad row are shifted back by one to reach their video.
                    final VideoListBean.DataBean.VideoList video = videoList.get(toVideoIndex(position));
                    holder.playCountView.setText(video.getPlayCount());
                    holder.titleView.setText(video.getVideoTitle());
                    holder.likeCountView.setText(video.getLikeCount());

                    // Copies the bounds of the current left drawable because setCompoundDrawables
                    // draws each drawable with the bounds it already has.
                    Drawable likeDrawable = holder.likeCountView.getCompoundDrawables()[0];
                    Drawable tempDrawable = getResources().getDrawable(video.isLike() ? R.drawable.j2 : R.drawable.j1);
                    tempDrawable.setBounds(likeDrawable.getBounds());
                    holder.likeCountView.setCompoundDrawables(tempDrawable, null, null, null);
                    // A liked video disables the like button, so it cannot be liked again from
                    // this row.
                    holder.likeCountView.setEnabled(!video.isLike());
                    final ViewHolder finalViewHolder = holder;
                    // Likes need a logged-in user; otherwise only a toast is shown.
                    holder.likeCountView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (AppUserConfig.getInstance().isAppIsLogin()) {
                                Bundle args = new Bundle();
                                // The request goes out first, and the row is updated at once
                                // without waiting for its reply.
                                args.putInt("videoId", video.getVideoId());
                                if (getActivity() != null && isAdded())
                                    getActivity().getSupportLoaderManager().restartLoader(thumbUpLoaderCallbacks.hashCode(), args, thumbUpLoaderCallbacks);
                                try {
                                    // The count is a string: 12 becomes 13, while a value that
                                    // does not parse keeps the count unchanged, and the like is
                                    // still applied.
                                    int tempLikeCount = Integer.valueOf(video.getLikeCount());
                                    video.setLikeCount("" + (tempLikeCount + 1));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                video.setLike(true);
                                // Removes and reinserts the same object at its own index, using
                                // the position captured when the row was bound.
                                videoList.remove(toVideoIndex(position));
                                videoList.add(toVideoIndex(position), video);
                                // The holder captured at bind time is updated directly instead of
                                // redrawing the whole list.
                                Drawable likeDrawable = finalViewHolder.likeCountView.getCompoundDrawables()[0];
                                Drawable tempDrawable = getResources().getDrawable(R.drawable.j2);
                                tempDrawable.setBounds(likeDrawable.getBounds());
                                finalViewHolder.likeCountView.setCompoundDrawables(tempDrawable, null, null, null);
                                finalViewHolder.likeCountView.setText(video.getLikeCount());
                                finalViewHolder.likeCountView.setEnabled(false);
                            } else {
                                ToastUtils.showRes(R.string.b3);
                            }
                        }
                    });
                    // Each bind resets the player to this video's URL and to its start state.
                    holder.player.setUpList(video.getVideoUrl(), "");
                    // The player's tag holds the URL whose play address was last requested, so a
                    // recycled row first cancels the fetch for its previous video.
                    VideoUrlFetcher.cancel(holder.player.getTag() == null ? null : (String) holder.player.getTag());
                    holder.player.showStart();
                    holder.player.setOnStartClickListener(new YYVideoPlayerView.c() {
                        @Override
                        public void a() {
                            // Tags the player with the URL being fetched, which the cancel call
                            // reads when this row is bound again.
                            finalViewHolder.player.setTag(video.getVideoUrl());
                            finalViewHolder.player.showLoading();
                            // The listed URL is not played directly; the fetcher resolves a play
                            // address, and that address is started on success.
                            VideoUrlFetcher.fetch(getActivity(), video.getVideoUrl(), new VideoUrlFetcher.Callback() {
                                @Override
                                public void onSuccess(PlayUrlInfo playUrlInfo) {
                                    // finish is called on both success and failure once the fetch
                                    // has returned.
                                    VideoUrlFetcher.finish();
                                    Logger.debug("VideoFragment", "finalViewHolder:" + finalViewHolder.hashCode());
                                    finalViewHolder.player.hideLoading();
                                    finalViewHolder.player.startVideo(playUrlInfo.getUrl());
                                }

                                @Override
                                public void onFail(String errorCode, String errorMessage) {
                                    Logger.debug("VideoFragment", "onFail:");
                                    VideoUrlFetcher.finish();
                                    // On failure the row goes back to its start state.
                                    finalViewHolder.player.showStart();
                                }
                            });
                        }
                    });
                    holder.player.setOnPlayerListener(new YYVideoPlayerView.b() {
                        @Override
                        public void e() {

                        }

                        @Override
                        public void a() {
                            // This callback raises the shown play count by one, redraws the list
                            // and reports the play with the video id.
                            video.setPlayCount(""+(Integer.valueOf(video.getPlayCount())+1));
                            notifyDataSetChanged();
                            Bundle playCountArgs = new Bundle();
                            playCountArgs.putInt("PARAMS_VIDEO_ID", video.getVideoId());
                            getLoaderManager().restartLoader(playCountLoaderCallbacks.hashCode(), playCountArgs, playCountLoaderCallbacks);
                        }

                        @Override
                        public void b() {

                        }

                        @Override
                        public void c() {

                        }

                        @Override
                        public void d() {

                        }

                        @Override
                        public void a(int currentPosition, int videoDuration) {

                        }

                        @Override
                        public void f() {

                        }
                    });
                    // The thumbnail is loaded into the player's own image view on every bind.
                    ImageLoader.load(getActivity(), video.getVideoImage(), holder.player.thumbImageView);
                    break;
                case recommendType:
                    // One ad header view and grid adapter are built for each ad list and reused
                    // until setRecommendList sets another.
                    if (adHeaderView == null) {
                        // Builds the header with a three-column vertical grid whose adapter shows
                        // recommendList.
                        adHeaderView = View.inflate(getContext(), R.layout.a_, null);
                        ((WaveredImageView) adHeaderView.findViewById(R.id.dd)).imageResource(R.drawable.fu, R.drawable.fv);
                        ((ImageView) adHeaderView.findViewById(R.id.df)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MarketActivity.start(getContext(), new Bundle());
                            }
                        });
                        RecyclerView rv = (RecyclerView) adHeaderView.findViewById(R.id.de);
                        GridLayoutManager lm = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
                        rv.setLayoutManager(lm);
                        rv.setHasFixedSize(true);
                        rv.setNestedScrollingEnabled(false);
                        rv.setItemAnimator(new DefaultItemAnimator());
                        int randomOffset = new Random().nextInt(300) + 300;
                        recommendAdapter = new AdGridAdapter(recommendList, getContext(), randomOffset, rv, 100, 19);
                        recommendAdapter.cellClickable = true;
                        rv.setAdapter(recommendAdapter);
                    }
                    // A view can have only one parent, so the shared header is taken out of the
                    // row that held it before it is added here.
                    if (adHeaderView.getParent() != null)
                        ((ViewGroup) adHeaderView.getParent()).removeView(adHeaderView);
                    holder.container.removeAllViews();
                    // When ads are hidden, the row stays empty but still takes the ad position.
                    if (!AdTaskConfigHelper.isAdHidden())
                        holder.container.addView(adHeaderView);
                    break;
                default:
                    break;
            }
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // Matches the two values that getItemViewType returns.
            return 2;
        }
    }

    /**
     * Registered for the accelerometer from onResume until onPause.
     */
    private YYVideoPlayerView.a sensorListener;
    private SensorManager sensorManager;
    /**
     * One header view shared by every ad row, built in getView when it is first needed.
     */
    private View adHeaderView;
    /**
     * Grid adapter inside adHeaderView; lazyLoad refreshes it when it exists.
     */
    private AdGridAdapter recommendAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an attached activity; the manager and the listener are made once and reused on
        // every resume and pause.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        sensorListener = new YYVideoPlayerView.a();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.e_, container, false);
        findViews();
        setupViews();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases every player when the fragment pauses and removes the sensor listener added in
        // onResume.
        YYVideoPlayerView.releaseAllVideos();
        sensorManager.unregisterListener(sensorListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Registered on each resume and removed on each pause, so the listener is active only
        // while the fragment is resumed.
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        // When switch 11 is on, the ad row is dropped on every resume, and loadAds can fetch a new
        // list on the next video load.
        if (FeatureSwitch.isOn(11)) {
            adapter.setRecommendList(null);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Records a page view each time this fragment becomes visible to the user.
        if (isVisibleToUser) {
            PageTracker.trackPage(TAG);
        }
    }
}
