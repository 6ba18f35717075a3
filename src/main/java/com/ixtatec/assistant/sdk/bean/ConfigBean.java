package com.ixtatec.assistant.sdk.bean;

/**
 * 远程配置（/boxv2/config 的回复）。WelcomeActivity reads the named accessors and MainTabActivity the
 * short ones; each pair returns the same field.
 */
public class ConfigBean {
    /**
     * The reply's rc; 0 means success.
     */
    private int rc;
    private ConfigData data;

    public int getCode() {
        return rc;
    }

    public ConfigData getData() {
        return data;
    }

    public ConfigData b() {
        return data;
    }

    public static class ConfigData {
        private Product product;
        /**
         * The feature switches, a JSON object string kept in ConfigCache for FeatureSwitch:
         * {"switches":{"19":1,"11":0}}, switch id to 1 (on) or 0 (off).
         */
        private String content;
        private Config config;
        private Tips tips;

        public Product a() {
            return product;
        }

        public String getContent() {
            return content;
        }

        public String b() {
            return content;
        }

        public Config getConfig() {
            return config;
        }

        public Config c() {
            return config;
        }

        public Tips d() {
            return tips;
        }
    }

    /**
     * 应用内货币
     */
    public static class Product {
        private String inAppCoinsImage;
        private String inAppCoinsName;

        public String getInAppCoinsImage() {
            return inAppCoinsImage;
        }

        public String getInAppCoinsName() {
            return inAppCoinsName;
        }
    }

    public static class Tips {
        private OptionInfo info;

        public OptionInfo a() {
            return info;
        }
    }

    public static class OptionInfo {
        private String title;
        private String content;

        public String a() {
            return title;
        }

        public String b() {
            return content;
        }
    }

    /**
     * The config values; each short accessor is named in applyRemoteConfig and its field after the
     * setter it feeds first.
     */
    public static class Config {
        private String disclaimerUrl;
        private String activateFlag;
        private String serverUrl;
        private String activityUrl;
        private String taskControl;
        private ConfigScript script;
        private String policyText;
        private String launcherName;
        private String helpLink;
        private String feedbackLink;
        private String helpTitle;
        private String gameTag;
        private String helpText;
        private String noticeTitle;
        private String feedbackText;
        private String noticeLink;
        private String appKey;
        private String extraUrl;
        private String extraName;
        private String updateUrl;
        private String promoText;
        private String updateVersion;
        private String configText;
        private String noticeText;
        private String versionUrl;
        private Share share;

        public String getDisclaimerUrl() {
            return disclaimerUrl;
        }

        public String getActivateFlag() {
            return activateFlag;
        }

        public String getServerUrl() {
            return serverUrl;
        }

        public String getActivityUrl() {
            return activityUrl;
        }

        public String getTaskControl() {
            return taskControl;
        }

        public ConfigScript getScript() {
            return script;
        }

        public ConfigScript b() {
            return script;
        }

        public String a() {
            return policyText;
        }

        public String c() {
            return launcherName;
        }

        public String d() {
            return helpLink;
        }

        public String e() {
            return feedbackLink;
        }

        public String f() {
            return helpTitle;
        }

        public String g() {
            return gameTag;
        }

        public String h() {
            return helpText;
        }

        public String i() {
            return noticeTitle;
        }

        public String j() {
            return feedbackText;
        }

        public String k() {
            return noticeLink;
        }

        public String l() {
            return appKey;
        }

        public String m() {
            return extraUrl;
        }

        public String n() {
            return extraName;
        }

        public String o() {
            return updateUrl;
        }

        public String p() {
            return promoText;
        }

        public String q() {
            return updateVersion;
        }

        public String r() {
            return configText;
        }

        public String s() {
            return noticeText;
        }

        public String t() {
            return versionUrl;
        }

        public Share u() {
            return share;
        }
    }

    /**
     * 脚本
     */
    public static class ConfigScript {
        private String name;
        private String url;
        private String content;
        private String flag;

        public String a() {
            return name;
        }

        public String b() {
            return url;
        }

        public String getContent() {
            return content;
        }

        public String getFlag() {
            return flag;
        }
    }

    /**
     * 分享
     */
    public static class Share {
        private String icon;
        private String url;
        private String image;
        private String title;
        private String content;

        public String a() {
            return icon;
        }

        public String b() {
            return url;
        }

        public String c() {
            return image;
        }

        public String d() {
            return title;
        }

        public String e() {
            return content;
        }
    }
}
