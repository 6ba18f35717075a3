package com.ixtatec.assistant.sdk.biz.account;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;

import com.ixtatec.assistant.HttpClient;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.biz.account.manager.AppUserConfig;
import com.ixtatec.assistant.sdk.biz.account.manager.UserPrefs;

import org.json.JSONObject;

import java.util.UUID;

/**
 * 自动登录：logs in with the device id, stores the user in AppUserConfig, then tells the callback
 * on the main thread. A failed login leaves the user logged out and calls nothing.
 */
public class AutoLoginTask extends AsyncTask<Void, Void, Boolean> {

    public interface LoginCallback {
        void onMiningInit();
    }

    private LoginCallback callback;

    public AutoLoginTask(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            JSONObject params = new JSONObject();
            params.put("deviceId", getDeviceId(BoxApplication.getContext()));
            JSONObject reply = new JSONObject(HttpClient.post("/boxv2/user/auto_login", params.toString()));
            if (reply.optInt("rc", -1) != 0) {
                return false;
            }
            JSONObject user = reply.getJSONObject("data");
            AppUserConfig.getInstance().setLogin(user.getString("userId"), user.optString("nickName"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success && callback != null) {
            callback.onMiningInit();
        }
    }

    /**
     * ANDROID_ID, or when the system gives none, an id generated once and kept in UserPrefs.
     */
    private static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        UserPrefs prefs = UserPrefs.getInstance(context);
        id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.putString("device_id", id);
        }
        return id;
    }
}
