/*
 * Loads one page of the video list in the background from the path passed in the args, posts an
 * empty JSON object "{}" as the body, and parses the reply into VideoListBean, or gives null on
 * failure.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.sdk.biz.video.bean.VideoListBean;

import org.json.JSONObject;

/**
 * 视频列表加载，地址为首页或下一页的链接
 */
public class VideoListLoader extends AsyncTaskLoader<VideoListBean> {
    private String url;

    public VideoListLoader(Context context, Bundle args) {
        super(context);
        this.url = args.getString("PARAMS_VIDEO_API_KEY");
        forceLoad();
    }

    @Override
    public VideoListBean loadInBackground() {
        try {
            return JsonParser.fromJson(HttpClient.post(url, new JSONObject().toString()), VideoListBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
