package com.ixtatec.assistant.sdk.biz.other;

import com.ixtatec.assistant.ConfigCache;

import org.json.JSONObject;

/**
 * Switches of the cached config content, e.g. {"switches":{"19":1,"11":0}}: 1 on, 0 off. An id
 * the content does not name is neither on nor off.
 */
public class FeatureSwitch {

    public static boolean isOn(int id) {
        return get(id) == 1;
    }

    public static boolean isDisabled(int id) {
        return get(id) == 0;
    }

    /**
     * The switch's value, or -1 when there is none.
     */
    private static int get(int id) {
        try {
            return new JSONObject(ConfigCache.get()).getJSONObject("switches").optInt(String.valueOf(id), -1);
        } catch (Exception e) {
            return -1;
        }
    }
}
