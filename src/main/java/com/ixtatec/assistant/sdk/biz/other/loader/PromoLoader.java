/*
 * Fetches the promotion text, stores it in AgreementPrefs and returns it. The stored value changes
 * only when rc is 0 and data.promoText is present; any failure returns null.
 */
package com.ixtatec.assistant.sdk.biz.other.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.AgreementPrefs;
import com.ixtatec.assistant.HttpClient;

import org.json.JSONObject;

/**
 * 推广文案加载，结果存入 AgreementPrefs
 */
public class PromoLoader extends AsyncTaskLoader<String> {

    public PromoLoader(Context context) {
        super(context);
        // AsyncTaskLoader loads nothing until it is forced, so the request starts on construction.
        forceLoad();
    }

    @Override
    public String loadInBackground() {
        try {
            JSONObject reply = new JSONObject(HttpClient.post("/boxv2/promo", new JSONObject().toString()));
            if (reply.getInt("rc") != 0) {
                return null;
            }
            String promoText = reply.getJSONObject("data").getString("promoText");
            AgreementPrefs.setPromoText(promoText);
            return promoText;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
