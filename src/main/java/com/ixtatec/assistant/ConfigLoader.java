/*
 * Fetches the remote config on a background thread. The constructor starts the load, and
 * loadInBackground posts to the config path and parses the reply into a ConfigBean. Any failure
 * gives null.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.sdk.bean.ConfigBean;

import org.json.JSONObject;

/**
 * 远程配置加载
 */
public class ConfigLoader extends AsyncTaskLoader<ConfigBean> {

    public ConfigLoader(Context context) {
        super(context);
        forceLoad();
    }

    @Override
    public ConfigBean loadInBackground() {
        try {
            // The body is always "{}"; HttpClient prefixes the path with the stored server URL.
            return JsonParser.fromJson(HttpClient.post("/boxv2/config", new JSONObject().toString()), ConfigBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
