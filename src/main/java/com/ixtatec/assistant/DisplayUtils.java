/*
 * Converts density-independent sizes to pixels.
 */
package com.ixtatec.assistant;

import android.content.res.Resources;

/**
 * 尺寸转换
 */
public class DisplayUtils {

    /**
     * dp to pixels, rounded.
     */
    public static int toPixels(Resources resources, int dp) {
        // Adding 0.5 before the cast rounds the result: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }
}
