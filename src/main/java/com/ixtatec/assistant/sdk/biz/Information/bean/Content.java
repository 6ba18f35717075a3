/*
 * Models one page of the news list: the page's rows sit in data.contentInfos, and each row is
 * either a news item from the server or an ad row the app builds through the ContentInfo
 * constructor. That constructor sets only nativeAd, so on an ad row every other getter returns
 * null.
 */
package com.ixtatec.assistant.sdk.biz.Information.bean;

import com.ixtatec.assistant.AdItem;

import java.util.List;

/**
 * 资讯列表的一页
 */
public class Content {
    private ContentData data;

    public ContentData getData() {
        return data;
    }

    public static class ContentData {
        private List<ContentInfo> contentInfos;

        public List<ContentInfo> getContentInfos() {
            return contentInfos;
        }
    }

    /**
     * 一条资讯，或一行广告（nativeAd 不为空）
     */
    public static class ContentInfo {
        private String contentId;
        private String contentTitle;
        private String contentDetailUrl;
        private String contentIcon;
        /**
         * The update time and view count stay as the strings sent, not parsed into dates or
         * numbers.
         */
        private String updateTime;
        private String viewCount;
        /**
         * Set by the app for an ad row, never read from the server.
         */
        private transient List<AdItem> nativeAd;

        /**
         * Builds an ad row; the news fields stay null, so a view must branch on getNativeAd before
         * reading them.
         */
        public ContentInfo(List<AdItem> nativeAd) {
            this.nativeAd = nativeAd;
        }

        public List<AdItem> getNativeAd() {
            return nativeAd;
        }

        public String getContentId() {
            return contentId;
        }

        public String getContentTitle() {
            return contentTitle;
        }

        public String getContentDetailUrl() {
            return contentDetailUrl;
        }

        public String getContentIcon() {
            return contentIcon;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public String getViewCount() {
            return viewCount;
        }
    }
}
