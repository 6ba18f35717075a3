/*
 * Queues the upgrade check and the report posts on one background thread, so they run in the order
 * submitted and never overlap. The check posts the installed versionCode and keeps the parsed
 * reply in response. When needUpgradeCheck is set and the reply has rc 0 with upgrade info, it
 * clears the flag and opens SelfUpgradeActivity on the main thread. refresh lets a caller run code
 * on the main thread once that check has finished. Failures are printed and otherwise ignored.
 */
package com.ixtatec.assistant.sdk.biz.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixtatec.assistant.HttpClient;
import com.ixtatec.assistant.JsonParser;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.biz.account.SelfUpgradeActivity;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 公共服务：the upgrade check and the start-up reports. All requests run one after another on a
 * background thread.
 */
public class CommonService {

    /**
     * The last answer of the upgrade check; null until one has come.
     */
    public static volatile Response response;
    /**
     * Set by MainTabActivity when it asked before the answer came: the next check that brings an
     * upgrade opens SelfUpgradeActivity, once.
     */
    public static volatile boolean needUpgradeCheck;

    /**
     * With a single thread, a slow request delays every later one, including checks queued by
     * refresh.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void startCheck() {
        refresh(null);
    }

    /**
     * Runs the upgrade check again, then the runnable (if any) on the main thread.
     */
    public static void refresh(final Runnable runnable) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // check finishes before the runnable is posted, so the runnable sees response as
                // this check left it (unchanged if the check failed).
                check();
                if (runnable != null) {
                    // The runnable is posted to the main looper, so it may touch views.
                    new Handler(Looper.getMainLooper()).post(runnable);
                }
            }
        });
    }

    public static void startTask(int taskId) {
        JSONObject params = new JSONObject();
        try {
            params.put("taskId", taskId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The body is built on the caller's thread; only the request itself is queued.
        post("/boxv2/common/task", params.toString());
    }

    public static void startSync() {
        post("/boxv2/common/sync", "{}");
    }

    public static void startDefault() {
        post("/boxv2/common/default", "{}");
    }

    private static void post(final String path, final String body) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The reply is discarded; these posts only report.
                    HttpClient.post(path, body);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void check() {
        try {
            Context context = BoxApplication.getContext();
            JSONObject params = new JSONObject();
            // The installed versionCode is sent to the server for the upgrade decision.
            params.put("versionCode", context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
            Response result = JsonParser.fromJson(HttpClient.post("/boxv2/common/check", params.toString()), Response.class);
            // When parsing yields null, the previous response is kept.
            if (result == null) {
                return;
            }
            // The reply is stored even when rc is not 0, so readers of response must check getRc
            // themselves.
            response = result;
            if (needUpgradeCheck && result.getRc() == 0 && result.getData() != null
                    && result.getData().getUpgradeInfo() != null) {
                // The flag is cleared before posting, so a later check already in the queue does
                // not open the upgrade screen a second time.
                needUpgradeCheck = false;
                final UpgradeInfo upgradeInfo = result.getData().getUpgradeInfo();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        SelfUpgradeActivity.launch(BoxApplication.getContext(), upgradeInfo);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only an rc of 0 counts as a usable upgrade answer in check. data and its upgradeInfo may
     * each be null.
     */
    public static class Response {
        private int rc;
        private Data data;

        public int getRc() {
            return rc;
        }

        public Data getData() {
            return data;
        }
    }

    public static class Data {
        private UpgradeInfo upgradeInfo;

        public UpgradeInfo getUpgradeInfo() {
            return upgradeInfo;
        }
    }

    /**
     * The newer version the server offers.
     */
    public static class UpgradeInfo implements Serializable {
        private String versionName;
        private String notes;
        private String downloadUrl;

        public String getVersionName() {
            return versionName;
        }

        public String getNotes() {
            return notes;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }
}
