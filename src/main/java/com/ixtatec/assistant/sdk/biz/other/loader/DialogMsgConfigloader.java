/*
 * Fetches the dialog messages, saves the reply's data object as JSON text in ConfigCache, and
 * returns that same text. When rc is not 0 or any step fails, it returns null and saves nothing.
 */
package com.ixtatec.assistant.sdk.biz.other.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.ConfigCache;
import com.ixtatec.assistant.HttpClient;

import org.json.JSONObject;

/**
 * 弹窗文案加载，结果存入 ConfigCache；不经 LoaderManager 调用 startLoading() 时也会加载并保存
 */
public class DialogMsgConfigloader extends AsyncTaskLoader<String> {

    public DialogMsgConfigloader(Context context) {
        super(context);
        forceLoad();
    }

    @Override
    public String loadInBackground() {
        try {
            JSONObject reply = new JSONObject(HttpClient.post("/boxv2/dialog_msg", new JSONObject().toString()));
            // getInt throws when rc is missing, which also ends in null.
            if (reply.getInt("rc") != 0) {
                return null;
            }
            String messages = reply.getJSONObject("data").toString();
            ConfigCache.saveDialogMsg(getContext(), messages);
            return messages;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
