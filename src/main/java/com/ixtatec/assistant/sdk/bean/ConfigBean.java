/*
 * Models the reply of the remote config request: an rc code and a data object holding the in-app
 * coin product, the feature switch string, the config values and a tip to show. The nested classes
 * mirror the nesting of the reply, so a value is reached by walking down, as in
 * getData().getConfig().getShare().getUrl(). None of the classes has setters or a constructor with
 * arguments; their fields come from the parsed reply and are only read through getters. An object
 * absent from the reply leaves its field null, so each level needs a null check.
 */
package com.ixtatec.assistant.sdk.bean;

/**
 * 远程配置（/boxv2/config 的回复）
 */
public class ConfigBean {
    /**
     * The reply's rc; 0 means success.
     */
    private int rc;
    /**
     * Null when the reply has no data object, so callers check it even when getCode() is 0.
     */
    private ConfigData data;

    /**
     * Returns the rc field under the name code; both names mean the same value.
     */
    public int getCode() {
        return rc;
    }

    public ConfigData getData() {
        return data;
    }

    public static class ConfigData {
        private Product product;
        /**
         * The feature switches, a JSON object string kept in ConfigCache for FeatureSwitch:
         * {"switches":{"19":1,"11":0}}, switch id to 1 (on) or 0 (off).
         */
        private String content;
        /**
         * Holds the plain string settings plus two nested objects, script and share.
         */
        private Config config;
        /**
         * Reached as tips.info; a reply without tips leaves this null, with no title or text to
         * read.
         */
        private Tips tips;

        public Product getProduct() {
            return product;
        }

        public String getContent() {
            return content;
        }

        public Config getConfig() {
            return config;
        }

        public Tips getTips() {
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

    /**
     * Only wraps one OptionInfo; the extra level mirrors the reply's tips.info nesting.
     */
    public static class Tips {
        private OptionInfo info;

        public OptionInfo getInfo() {
            return info;
        }
    }

    /**
     * A title with its body text, the two parts of a tip.
     */
    public static class OptionInfo {
        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * The config values; each field is named after the setter in applyRemoteConfig it feeds first.
     */
    public static class Config {
        /**
         * Every value here is a String, even ones that read like flags or versions such as
         * activateFlag and updateVersion, so any number or switch in them is left for the caller
         * to parse.
         */
        private String disclaimerUrl;
        private String activateFlag;
        private String serverUrl;
        private String activityUrl;
        private String taskControl;
        /**
         * One of only two nested objects in Config; it is null when the reply has no script.
         */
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
        /**
         * The other nested object, holding what a share uses; it is null when absent.
         */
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

        public String getPolicyText() {
            return policyText;
        }

        public String getLauncherName() {
            return launcherName;
        }

        public String getHelpLink() {
            return helpLink;
        }

        public String getFeedbackLink() {
            return feedbackLink;
        }

        public String getHelpTitle() {
            return helpTitle;
        }

        public String getGameTag() {
            return gameTag;
        }

        public String getHelpText() {
            return helpText;
        }

        public String getNoticeTitle() {
            return noticeTitle;
        }

        public String getFeedbackText() {
            return feedbackText;
        }

        public String getNoticeLink() {
            return noticeLink;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getExtraUrl() {
            return extraUrl;
        }

        public String getExtraName() {
            return extraName;
        }

        public String getUpdateUrl() {
            return updateUrl;
        }

        public String getPromoText() {
            return promoText;
        }

        public String getUpdateVersion() {
            return updateVersion;
        }

        public String getConfigText() {
            return configText;
        }

        public String getNoticeText() {
            return noticeText;
        }

        public String getVersionUrl() {
            return versionUrl;
        }

        public Share getShare() {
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
        /**
         * Kept as a String, not a boolean, so its meaning is left to whoever reads it.
         */
        private String flag;

        public String getName() {
            return name;
        }

        public String getUrl() {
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
        /**
         * Five strings a share draws on; none has a default, so a missing key reads as null.
         */
        private String icon;
        private String url;
        private String image;
        private String title;
        private String content;

        public String getIcon() {
            return icon;
        }

        public String getUrl() {
            return url;
        }

        public String getImage() {
            return image;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
