// Stand-in for the maker's pull-to-refresh view (com.yyhd.library XRefreshView), which can't be
// had: built on SwipeRefreshLayout, with only the members the app calls.
package com.yyhd.library.widgets.pulltorefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * Pull down on its list to refresh; scrolling the list to its last row loads more.
 */
public class XRefreshView extends SwipeRefreshLayout {
    private a listener;
    private boolean pullLoadEnable;
    private boolean loadingMore;
    /**
     * Load-more fires when the list comes to its end, not again while it stays there.
     */
    private boolean atEnd;

    public interface a {
        /**
         * 下拉刷新
         */
        void a(boolean isSilence);

        /**
         * 加载更多
         */
        void b(boolean isSilence);
    }

    public XRefreshView(Context context) {
        super(context);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AbsListView) {
                ((AbsListView) getChildAt(i)).setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Only a list longer than the screen can come to its end.
                        boolean end = totalItemCount > visibleItemCount && firstVisibleItem + visibleItemCount >= totalItemCount;
                        if (end && !atEnd && pullLoadEnable && !loadingMore && !isRefreshing() && listener != null) {
                            loadingMore = true;
                            listener.b(false);
                        }
                        atEnd = end;
                    }
                });
            }
        }
    }

    public void setXRefreshViewListener(a listener) {
        this.listener = listener;
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (XRefreshView.this.listener != null) {
                    XRefreshView.this.listener.a(false);
                }
            }
        });
    }

    public void setPullRefreshEnable(boolean enable) {
        setEnabled(enable);
    }

    public void setPullLoadEnable(boolean enable) {
        this.pullLoadEnable = enable;
    }

    public void stopRefresh() {
        setRefreshing(false);
    }

    public void stopLoadMore(boolean hideFooter) {
        loadingMore = false;
    }

    /**
     * SwipeRefreshLayout draws its own spinner; the given header is not shown.
     */
    public void setCustomHeaderView(View header) {
    }
}
