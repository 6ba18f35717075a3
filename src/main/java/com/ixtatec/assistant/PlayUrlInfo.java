/*
 * Holds the play URL read from the data object of the play_url reply.
 */
package com.ixtatec.assistant;

/**
 * 视频的播放地址
 */
public class PlayUrlInfo {
    private String url;

    public String getUrl() {
        return url;
    }
}
