/*
 * Background loader that posts the current game package name as a JSON body to the given path and
 * parses the reply into a ResourceTab, returning null on any failure.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.sdk.biz.resource.bean.ResourceTab;

import org.json.JSONObject;

/**
 * 选项卡数据加载
 */
public class TabLoader extends AsyncTaskLoader<ResourceTab> {
    private String url;

    public TabLoader(Context context, String url) {
        super(context);
        this.url = url;
        // Starts loading as soon as the loader is built, since nothing else here triggers a load.
        forceLoad();
    }

    public ResourceTab fetchResourceTab() {
        ResourceTab resourceTab = null;
        try {
            JSONObject params = new JSONObject();
            params.put("gamePkgName", AgreementPrefs.getGamePkgName());
            String result = HttpClient.post(url, params.toString());
            resourceTab = JsonParser.fromJson(result, ResourceTab.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resourceTab;
    }

    @Override
    public ResourceTab loadInBackground() {
        return fetchResourceTab();
    }
}
