package com.ixtatec.assistant.sdk.biz.mine.task;

import com.ixtatec.assistant.AgreementPrefs;

public class AdTaskConfigHelper {

    /**
     * The config's task control "1" hides the ads.
     */
    public static boolean isAdHidden() {
        return "1".equals(AgreementPrefs.getTaskControl());
    }
}
