/*
 * Loads a list of ads off the main thread. The constructor stores the request arguments and starts
 * loading at once. loadInBackground then posts them as JSON to the ad list path of the configured
 * server and parses the reply through AdReply and AdList. The caller gets the ads, or null when
 * the request, the parsing or the reply code fails.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import org.json.JSONObject;

import java.util.List;

/**
 * 广告列表加载：ad_source、ad_count、ad_position 取自参数
 */
public class AdLoader extends AsyncTaskLoader<List<AdLoader.AdData>> {
    private Bundle args;

    public AdLoader(Context context, Bundle args) {
        super(context);
        this.args = args;
        // forceLoad here starts the load as soon as the loader is built, without waiting for
        // startLoading.
        forceLoad();
    }

    @Override
    public List<AdData> loadInBackground() {
        try {
            JSONObject params = new JSONObject();
            // getInt gives 0 for a key missing from args, so a missing value is sent as 0.
            params.put("ad_source", args.getInt("ad_source"));
            params.put("ad_count", args.getInt("ad_count"));
            params.put("ad_position", args.getInt("ad_position"));
            AdReply reply = JsonParser.fromJson(HttpClient.post("/boxv2/ad/list", params.toString()), AdReply.class);
            // Only rc 0 yields the list. A null reply or missing data throws inside the try, so
            // those cases also end as null.
            return reply.rc == 0 ? reply.data.ads : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 一条广告
     */
    public static class AdData {
        private String title;
        private String icon;
        private String clickUrl;

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }

        public String getClickUrl() {
            return clickUrl;
        }
    }

    private static class AdReply {
        int rc;
        AdList data;
    }

    private static class AdList {
        List<AdData> ads;
    }
}
