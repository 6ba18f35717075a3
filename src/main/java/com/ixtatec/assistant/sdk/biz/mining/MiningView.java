/*
 * A TextView that fills itself with the user's mining figure. init restarts a loader through the
 * given LoaderManager; MiningLoader posts the current user id to /boxv2/mining/info off the main
 * thread; onLoadFinished writes the figure after a fixed label. onDestroy removes the loader.
 */
package com.ixtatec.assistant.sdk.biz.mining;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixtatec.assistant.HttpClient;
import com.ixtatec.assistant.sdk.biz.account.manager.AppUserConfig;

import org.json.JSONObject;

/**
 * 挖矿收益：shows the logged-in user's mining figure from /boxv2/mining/info.
 */
public class MiningView extends TextView implements LoaderManager.LoaderCallbacks<String> {

    public interface MiningCallback {
        void onMiningInit();
    }

    /**
     * Keys this loader within its LoaderManager; another loader with the same id in that manager
     * would be replaced by restartLoader.
     */
    private static final int LOADER_ID = 0x6d696e;
    private LoaderManager loaderManager;

    public MiningView(Context context) {
        super(context);
    }

    public MiningView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(LoaderManager loaderManager, MiningCallback callback) {
        this.loaderManager = loaderManager;
        // restartLoader drops any earlier loader under this id, so calling init again sends a
        // fresh request.
        loaderManager.restartLoader(LOADER_ID, null, this);
    }

    /**
     * Safe to call when init never ran.
     */
    public void onDestroy() {
        if (loaderManager != null) {
            loaderManager.destroyLoader(LOADER_ID);
        }
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        return new MiningLoader(getContext());
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String mined) {
        // null means the request failed or rc was not 0. The earlier text then stays.
        if (mined != null) {
            setText("挖矿收益：" + mined);
        }
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {
    }

    /**
     * Returns the user's figure, or null on any failure.
     */
    static class MiningLoader extends AsyncTaskLoader<String> {

        MiningLoader(Context context) {
            super(context);
            // AsyncTaskLoader loads nothing on start by default, so the request is started here
            // when the loader is created.
            forceLoad();
        }

        @Override
        public String loadInBackground() {
            try {
                JSONObject params = new JSONObject();
                params.put("userId", AppUserConfig.getInstance().getUserId());
                JSONObject reply = new JSONObject(HttpClient.post("/boxv2/mining/info", params.toString()));
                // A missing rc counts as -1, so only an explicit 0 passes.
                if (reply.optInt("rc", -1) != 0) {
                    return null;
                }
                // The figure is read as text. A missing data object or mined key throws and ends
                // as null below.
                return reply.getJSONObject("data").getString("mined");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
