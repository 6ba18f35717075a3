/*
 * Fetches one page of content in the background. The constructor saves the paging values and
 * starts loading. loadInBackground posts page, lastContentId and size as JSON to url and parses
 * the reply into Content, or returns null on any failure.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.sdk.biz.Information.bean.Content;

import org.json.JSONObject;

/**
 * 资讯列表加载：一页 size 条，接在 lastContentId 之后
 */
public class ContentLoader extends AsyncTaskLoader<Content> {
    private int page;
    private String lastContentId;
    private int size;
    /**
     * Either a full http(s) URL or a path that HttpClient joins to the server URL.
     */
    private String url;

    public ContentLoader(Context context, int page, String lastContentId, int size, String url) {
        super(context);
        this.page = page;
        this.lastContentId = lastContentId;
        this.size = size;
        this.url = url;
        forceLoad();
    }

    @Override
    public Content loadInBackground() {
        try {
            JSONObject params = new JSONObject();
            params.put("page", page);
            // JSONObject.put with a null value removes the key, so a request without a last id
            // sends no lastContentId field.
            params.put("lastContentId", lastContentId);
            params.put("size", size);
            return JsonParser.fromJson(HttpClient.post(url, params.toString()), Content.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
