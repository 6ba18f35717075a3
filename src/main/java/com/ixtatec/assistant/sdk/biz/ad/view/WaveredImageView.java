/*
 * Flips between two drawables every 500 ms while attached: swap toggles showingFirst, sets the
 * matching image and reposts itself. Attaching starts the loop after one interval and detaching
 * removes it, so no callback outlives the window.
 */
package com.ixtatec.assistant.sdk.biz.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 闪烁的灯框: shows two images in turn while attached to a window.
 */
public class WaveredImageView extends ImageView {
    private static final int INTERVAL = 500;
    private int firstRes;
    private int secondRes;
    private boolean showingFirst;

    private final Runnable swap = new Runnable() {
        @Override
        public void run() {
            showingFirst = !showingFirst;
            // Starting from showingFirst true, the first run shows secondRes and the next shows
            // firstRes.
            setImageResource(showingFirst ? firstRes : secondRes);
            postDelayed(this, INTERVAL);
        }
    };

    public WaveredImageView(Context context) {
        super(context);
    }

    public WaveredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the first image; the two alternate from the next attach on.
     */
    public void imageResource(int firstRes, int secondRes) {
        this.firstRes = firstRes;
        this.secondRes = secondRes;
        showingFirst = true;
        setImageResource(firstRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 0 means imageResource was never called, so there is nothing to swap.
        if (firstRes != 0) {
            postDelayed(swap, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(swap);
        super.onDetachedFromWindow();
    }
}
