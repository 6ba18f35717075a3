/*
 * Sends a thumb-up for one video in the background and parses the reply into ThumbUpBean, giving
 * null on any exception.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.sdk.biz.video.bean.ThumbUpBean;

import org.json.JSONObject;

/**
 * 视频点赞
 */
public class ThumbUpLoader extends AsyncTaskLoader<ThumbUpBean> {
    private int videoId;

    public ThumbUpLoader(Context context, Bundle args) {
        super(context);
        // The key is videoId, not the PARAMS_VIDEO_ID key PlayCountLoader reads; a missing key
        // reads as 0, and 0 is then sent.
        this.videoId = args.getInt("videoId");
        forceLoad();
    }

    @Override
    public ThumbUpBean loadInBackground() {
        try {
            JSONObject params = new JSONObject();
            params.put("videoId", videoId);
            return JsonParser.fromJson(HttpClient.post("/boxv2/video/thumb_up", params.toString()), ThumbUpBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
