/*
 * Keeps the app's persisted state in one private SharedPreferences file named "agreement". That
 * state is the agreement flag, the selected game, each game's chosen archive and lock, the sync
 * flag, and strings from the remote config. Every writer uses apply, so a write is visible to
 * reads in this process at once and reaches disk later. Getters fall back to defaults: string
 * resources for the game package and server URL, false for flags, null for other strings. Per-game
 * keys are a fixed prefix followed by the package name.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.content.SharedPreferences;

import com.boxx.pz.help.k9.R;
import com.ixtatec.assistant.sdk.BoxApplication;

/**
 * The user's agreement, the selected game and its archives, and the values of the remote config.
 */
public class AgreementPrefs {

    /**
     * Opens the file through the application context on each call, so the static methods need no
     * caller context of their own.
     */
    private static SharedPreferences prefs() {
        return BoxApplication.getContext().getSharedPreferences("agreement", Context.MODE_PRIVATE);
    }

    /**
     * Shared by the string writers. Each call makes its own apply, so several setters in a row
     * write separately.
     */
    private static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean isAgreed(Context context) {
        // False until setAgreed has run once; no method here clears it.
        return prefs().getBoolean("agreed", false);
    }

    public static void setAgreed(Context context) {
        prefs().edit().putBoolean("agreed", true).apply();
    }

    /**
     * The selected game; the box's own game until the user picks another.
     */
    public static String getGamePkgName() {
        // The default is read from resources on each call, so the box's own game applies whenever
        // nothing is stored.
        return prefs().getString("game_pkg_name", BoxApplication.getContext().getString(R.string.game_package));
    }

    public static void setGamePkgName(String pkgName) {
        put("game_pkg_name", pkgName);
    }

    public static String getSelectedArchive(String pkgName) {
        // The key is "archive_" followed by the package name. It returns null when no archive has
        // been chosen for that game.
        return prefs().getString("archive_" + pkgName, null);
    }

    public static void setSelectedArchive(String pkgName, String archive) {
        put("archive_" + pkgName, archive);
    }

    public static boolean isArchiveLocked(String pkgName) {
        // The key is "archive_locked_" followed by the package name; it reads false when the key
        // is absent.
        return prefs().getBoolean("archive_locked_" + pkgName, false);
    }

    public static boolean isSyncDataDone() {
        return prefs().getBoolean("sync_data_done", false);
    }

    public static void markSyncShown() {
        // Sets the flag isSyncDataDone reads, so from then on isSyncDataDone returns true.
        prefs().edit().putBoolean("sync_data_done", true).apply();
    }

    /**
     * The server the app talks to; the string resource server_url until the config names another.
     */
    public static String getServerUrl() {
        // HttpClient joins this value directly to paths such as "/boxv2/config" and adds no
        // separator.
        return prefs().getString("server_url", BoxApplication.getContext().getString(R.string.server_url));
    }

    public static void saveServerUrl(String value) {
        // Later getServerUrl calls, and so later HttpClient requests, use this value. A request
        // already under way keeps its URL.
        put("server_url", value);
    }

    public static String getTaskControl() {
        // Null until saveTaskControl has stored a value.
        return prefs().getString("task_control", null);
    }

    /**
     * From here to the end, each method stores one config string under its own key through put. Of
     * these keys the class reads back only task_control.
     */
    public static void saveActivateFlag(String value) {
        put("activate_flag", value);
    }

    public static void saveActivityUrl(String value) {
        put("activity_url", value);
    }

    public static void saveDisclaimerUrl(String value) {
        put("disclaimer_url", value);
    }

    public static void saveScriptContent(String value) {
        put("script_content", value);
    }

    public static void saveTaskControl(String value) {
        put("task_control", value);
    }

    public static void setAppKey(String value) {
        put("app_key", value);
    }

    public static void setConfigText(String value) {
        put("config_text", value);
    }

    public static void setExtraName(String value) {
        put("extra_name", value);
    }

    public static void setExtraUrl(String value) {
        put("extra_url", value);
    }

    public static void setFeedbackLink(String value) {
        put("feedback_link", value);
    }

    public static void setFeedbackText(String value) {
        put("feedback_text", value);
    }

    public static void setGameTag(String value) {
        put("game_tag", value);
    }

    public static void setHelpLink(String value) {
        put("help_link", value);
    }

    public static void setHelpText(String value) {
        put("help_text", value);
    }

    public static void setHelpTitle(String value) {
        put("help_title", value);
    }

    public static void setLauncherName(String value) {
        put("launcher_name", value);
    }

    public static void setNoticeLink(String value) {
        put("notice_link", value);
    }

    public static void setNoticeText(String value) {
        put("notice_text", value);
    }

    public static void setNoticeTitle(String value) {
        put("notice_title", value);
    }

    public static void setPolicyName(String value) {
        put("policy_name", value);
    }

    public static void setPolicyText(String value) {
        put("policy_text", value);
    }

    public static void setPolicyUrl(String value) {
        put("policy_url", value);
    }

    public static void setPromoText(String value) {
        put("promo_text", value);
    }

    public static void setScriptName(String value) {
        put("script_name", value);
    }

    public static void setScriptUrl(String value) {
        put("script_url", value);
    }

    public static void setShareContent(String value) {
        put("share_content", value);
    }

    public static void setShareIcon(String value) {
        put("share_icon", value);
    }

    public static void setShareImage(String value) {
        put("share_image", value);
    }

    public static void setShareTitle(String value) {
        put("share_title", value);
    }

    public static void setShareUrl(String value) {
        put("share_url", value);
    }

    public static void setTipsContent(String value) {
        put("tips_content", value);
    }

    public static void setTipsTitle(String value) {
        put("tips_title", value);
    }

    public static void setUpdateUrl(String value) {
        put("update_url", value);
    }

    public static void setUpdateVersion(String value) {
        put("update_version", value);
    }

    public static void setVersionUrl(String value) {
        put("version_url", value);
    }
}
