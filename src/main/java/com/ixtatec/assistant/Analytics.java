/*
 * Sends analytics calls to the debug log under the tag "Analytics". The log and track variants
 * forward to onEvent, onPageStart or onPageEnd, so changing those three changes all output.
 */
package com.ixtatec.assistant;

import java.util.Map;

/**
 * 统计事件。No analytics service is behind it here: events go to the log.
 */
public class Analytics {

    public static void onEvent(String event, Map<String, String> params) {
        // The map is printed with its toString, for example {k=v}; a null map prints as "null".
        Logger.debug("Analytics", event + " " + params);
    }

    public static void logEvent(String event, Map<String, String> params) {
        onEvent(event, params);
    }

    public static void trackAction(String action, Map<String, String> params) {
        onEvent(action, params);
    }

    public static void onPageStart(String page, String from) {
        // The from argument does not appear in the logged line.
        Logger.debug("Analytics", "page start " + page);
    }

    public static void onPageEnd(String page, String from) {
        Logger.debug("Analytics", "page end " + page);
    }

    public static void trackPageEnter(String page, String from) {
        onPageStart(page, from);
    }

    public static void trackPageLeave(String page, String from) {
        onPageEnd(page, from);
    }
}
