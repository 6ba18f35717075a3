/*
 * Builds a horizontally scrolling strip of text tabs from a ViewPager adapter's page titles and
 * draws a colored bar under the tab of the pager's current item. setViewPager must come before
 * notifyDataSetChanged, because the rebuild reads the pager's adapter. setViewPager also registers
 * an inner listener that scrolls the selected tab into view, redraws the bar and passes every page
 * event on to the optional delegate. Text size and color are kept in fields so that tabs built
 * later pick them up, and the setters also restyle the existing tabs.
 */
package com.ixtatec.assistant.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 选项卡: one tab per page title of the ViewPager; a tap selects its page, and a line under the
 * selected tab marks it.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * Sole child of this scroll view, holding one TextView per page in page order, so a child
     * index equals a page position in onDraw and onPageSelected.
     */
    private LinearLayout tabsContainer;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private final Paint indicatorPaint = new Paint();
    private int indicatorHeight;
    private int tabPadding;
    /**
     * 字体大小，单位像素
     */
    private int textSize;
    /**
     * ARGB value used for tabs built by notifyDataSetChanged until setTextColor replaces it.
     */
    private int textColor = 0xFF333333;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the container to the viewport width, so weighted tabs fill the strip when
        // their content is narrower.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this line the indicator bar would never be
        // painted.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Converts dp to pixels, truncating the result. For example, density 2 gives a 4 px bar,
        // 32 px padding and 28 px text.
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (2 * density);
        tabPadding = (int) (16 * density);
        textSize = (int) (14 * density);
        indicatorPaint.setColor(0xFFFF5722);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new PageListener());
        // Tabs reflect the adapter present now; an adapter set or changed later needs another
        // notifyDataSetChanged call.
        notifyDataSetChanged();
    }

    /**
     * The pager's page events are passed on to this listener.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /**
     * Rebuilds the tabs from the pager adapter's count and titles.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A missing adapter gives zero tabs and leaves the strip empty.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Each click listener captures its own final copy, so each tab selects its own page.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            // The size is already in pixels, so COMPLEX_UNIT_PX stops TextView from scaling it
            // again as sp.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTextColor(textColor);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 gives every tab an equal share of the container width.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
        invalidate();
    }

    /**
     * @param textSize 像素
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * @param textColor 颜色值
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(textColor);
        }
    }

    public void setIndicatorColorResource(int resId) {
        indicatorPaint.setColor(ContextCompat.getColor(getContext(), resId));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No bar is drawn without a pager or when the current item has no tab. For example, an
        // empty adapter has current item 0 and 0 children, and 0 >= 0 returns here.
        if (pager == null || pager.getCurrentItem() >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(pager.getCurrentItem());
        // The bar spans the tab's left and right within the container, along the bottom
        // indicatorHeight pixels of this view.
        canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
    }

    /**
     * Passes all three page callbacks to delegatePageListener when one is set; only onPageSelected
     * does work of its own.
     */
    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The selected tab is scrolled into view and the indicator moves under it.
            View tab = tabsContainer.getChildAt(position);
            // Null when the position has no tab, for example if the adapter grew without a
            // rebuild.
            if (tab != null) {
                smoothScrollTo(tab.getLeft(), 0);
            }
            // onDraw reads the pager's current item, so a redraw moves the bar.
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
