/*
 * Reports one play of a video to the server off the main thread and delivers the raw reply text as
 * the loader's result only when its rc is 0.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import org.json.JSONObject;

/**
 * 上报视频播放一次，返回服务器的回复
 */
public class PlayCountLoader extends AsyncTaskLoader<String> {
    private int videoId;

    public PlayCountLoader(Context context, Bundle args) {
        super(context);
        this.videoId = args.getInt("PARAMS_VIDEO_ID");
        forceLoad();
    }

    @Override
    public String loadInBackground() {
        try {
            JSONObject params = new JSONObject();
            params.put("videoId", videoId);
            String result = HttpClient.post("/boxv2/video/play_count", params.toString());
            // A reply such as {"rc":0} comes back unchanged, while a non-zero rc, a reply without
            // rc or any thrown exception gives null.
            return new JSONObject(result).getInt("rc") == 0 ? result : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
