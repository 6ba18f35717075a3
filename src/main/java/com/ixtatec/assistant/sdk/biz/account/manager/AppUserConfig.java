/*
 * Keeps the logged-in user in the app_user preferences and reads them fresh on every call, holding
 * no copy in memory. A user counts as logged in exactly when a non-empty user id is stored. Each
 * setter writes with apply, which updates the in-memory preferences at once and saves to disk
 * later.
 */
package com.ixtatec.assistant.sdk.biz.account.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixtatec.assistant.sdk.BoxApplication;

/**
 * 当前登录的用户。Kept in SharedPreferences, so the login survives a restart.
 */
public class AppUserConfig {

    private static final AppUserConfig instance = new AppUserConfig();

    public static AppUserConfig getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        // Uses the application context, so BoxApplication.onCreate must have run first.
        return BoxApplication.getContext().getSharedPreferences("app_user", Context.MODE_PRIVATE);
    }

    public boolean isAppIsLogin() {
        return !TextUtils.isEmpty(getUserId());
    }

    /**
     * Written by AutoLoginTask once the server has answered.
     */
    public void setLogin(String userId, String nickName) {
        prefs().edit().putString("user_id", userId).putString("nick_name", nickName).apply();
    }

    public String getUserId() {
        return prefs().getString("user_id", null);
    }

    public String getNickName() {
        return prefs().getString("nick_name", null);
    }

    public void setProductImg(String productImg) {
        prefs().edit().putString("product_img", productImg).apply();
    }

    public void setProductName(String productName) {
        prefs().edit().putString("product_name", productName).apply();
    }
}
