package com.ixtatec.assistant.sdk.biz.other.incentive;

/**
 * Keeps the server's time (ms, as text) reported by the welcome screen.
 */
public class IncentiveManager {

    public static String serverTime;

    public static void setServerTime(String time) {
        serverTime = time;
    }
}
