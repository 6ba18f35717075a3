package com.ixtatec.assistant;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 取视频的播放地址：在后台线程请求，在主线程回调（已取消的不回调）
 */
public class VideoUrlFetcher {

    public interface Callback {
        void onSuccess(PlayUrlInfo playUrlInfo);

        void onFail(String errorCode, String errorMessage);
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The fetches still waiting for their answer, by video URL. Touched on the main thread only.
     */
    private static final Map<String, Callback> pending = new HashMap<>();
    private static ExecutorService executor;

    public static void fetch(Context context, final String videoUrl, final Callback callback) {
        pending.put(videoUrl, callback);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PlayUrlInfo info = null;
                String errorCode;
                String errorMessage;
                try {
                    JSONObject params = new JSONObject();
                    params.put("videoUrl", videoUrl);
                    JSONObject reply = new JSONObject(HttpClient.post("/boxv2/video/play_url", params.toString()));
                    errorCode = String.valueOf(reply.getInt("rc"));
                    errorMessage = reply.optString("msg");
                    if (reply.getInt("rc") == 0) {
                        info = JsonParser.fromJson(reply.getJSONObject("data").toString(), PlayUrlInfo.class);
                    }
                } catch (Exception e) {
                    errorCode = "-1";
                    errorMessage = String.valueOf(e.getMessage());
                }
                answer(videoUrl, callback, info, errorCode, errorMessage);
            }
        });
    }

    private static void answer(final String videoUrl, final Callback callback, final PlayUrlInfo info,
                               final String errorCode, final String errorMessage) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A cancelled fetch, or one replaced by a newer fetch of the same URL, is dropped.
                if (pending.get(videoUrl) != callback) {
                    return;
                }
                pending.remove(videoUrl);
                if (info != null) {
                    callback.onSuccess(info);
                } else {
                    callback.onFail(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Drops the answer of a pending fetch of this URL; null cancels nothing.
     */
    public static void cancel(String videoUrl) {
        if (videoUrl != null) {
            pending.remove(videoUrl);
        }
    }

    /**
     * Ends the fetch thread once the requests queued on it are done; the next fetch starts a new one.
     */
    public static void finish() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }
}
