package com.ixtatec.assistant;

import com.ixtatec.assistant.sdk.bean.ConfigBean;

/**
 * The config of this run and the package of the game the box serves.
 */
public class ConfigHolder {
    public static ConfigBean.ConfigData data;
    public static String packageName;
}
