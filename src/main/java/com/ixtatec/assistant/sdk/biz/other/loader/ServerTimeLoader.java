/*
 * Requests the server's clock and returns data.serverTime as the decimal text of a long. It
 * returns null when rc is not 0 or the reply cannot be read.
 */
package com.ixtatec.assistant.sdk.biz.other.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.HttpClient;

import org.json.JSONObject;

/**
 * 服务器时间（毫秒）
 */
public class ServerTimeLoader extends AsyncTaskLoader<String> {

    public ServerTimeLoader(Context context) {
        super(context);
        forceLoad();
    }

    @Override
    public String loadInBackground() {
        try {
            JSONObject reply = new JSONObject(HttpClient.post("/boxv2/server_time", new JSONObject().toString()));
            if (reply.getInt("rc") != 0) {
                return null;
            }
            // getLong throws when the key is absent. A value of 12345 becomes "12345".
            return String.valueOf(reply.getJSONObject("data").getLong("serverTime"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
