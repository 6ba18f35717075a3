package com.ixtatec.assistant.sdk.biz.ad;

import com.ixtatec.assistant.HttpClient;

import org.json.JSONObject;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 广告上报。Each report posts /boxv2/ad/report off the main thread, one after another.
 */
public class AdManager {
    public static final int CLICKED = 1;
    public static final int INSTALLED = 2;

    private static AdManager instance;
    private Executor executor = Executors.newSingleThreadExecutor();

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * @param type  the ad slot or source the event belongs to
     * @param path  what the event is about: the ad's click URL, or the installed apk's path
     * @param event CLICKED or INSTALLED
     */
    public void report(final int type, final String path, final int event) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject params = new JSONObject();
                    params.put("type", type);
                    params.put("path", path);
                    params.put("event", event);
                    HttpClient.post("/boxv2/ad/report", params.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
