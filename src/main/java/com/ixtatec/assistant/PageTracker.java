/*
 * Turns page, request and ad-position events into debug log lines under the tag "PageTracker".
 * Each method writes a short prefix and some of its arguments. The params maps and the request's
 * params string are left out of every line.
 */
package com.ixtatec.assistant;

import java.util.Map;

/**
 * 页面与广告位统计。No analytics service is behind it here: events go to the log.
 */
public class PageTracker {
    private static final String TAG = "PageTracker";

    public static void onEvent(String event, Map<String, String> params, String pkgName) {
        // Logs the event with the package name, for example "launch com.a.b".
        Logger.debug(TAG, event + " " + pkgName);
    }

    public static void trackEvent(String event, String page, Map<String, String> params) {
        Logger.debug(TAG, event + " " + page);
    }

    public static void trackEvent(int adPosition, String page) {
        // The int overload logs "ad", the position and the page, which keeps it apart from the
        // string-event trackEvent above.
        Logger.debug(TAG, "ad " + adPosition + " " + page);
    }

    public static void trackAdPage(int adPosition, String page) {
        Logger.debug(TAG, "ad page " + adPosition + " " + page);
    }

    public static void trackAdRequest(int adPosition, String page) {
        Logger.debug(TAG, "ad request " + adPosition + " " + page);
    }

    public static void trackPage(String page) {
        Logger.debug(TAG, "page " + page);
    }

    public static void trackPageResume(String page) {
        Logger.debug(TAG, "resume " + page);
    }

    public static void trackPageShow(String page) {
        Logger.debug(TAG, "show " + page);
    }

    public static void trackRequest(String page, String name, String params) {
        // The logged line shows the page and the name only.
        Logger.debug(TAG, "request " + page + " " + name);
    }

    public static void trackResult(String page, boolean success) {
        // success prints as true or false after the page.
        Logger.debug(TAG, "result " + page + " " + success);
    }
}
