/*
 * Parsed tab reply holding rc and a list of tabs, each with a title, an integer type and a click
 * URL.
 */
package com.ixtatec.assistant.sdk.biz.resource.bean;

import java.util.List;

/**
 * 资源页的选项卡（/boxv2/material/get_tab 的回复）
 */
public class ResourceTab {
    /**
     * Nothing initialises these fields, so a missing data object or tab list comes back null and
     * must be checked.
     */
    private int rc;
    private ResourceTabs data;

    public int getRc() {
        return rc;
    }

    public ResourceTabs getData() {
        return data;
    }

    public static class ResourceTabs {
        private List<Tabs> materialTab;

        public List<Tabs> getMaterialTab() {
            return materialTab;
        }

        /**
         * 一个选项卡：type 2 资讯，3 视频，其他为网页
         */
        public static class Tabs {
            private String title;
            private int type;
            private String clickUrl;

            public String getTitle() {
                return title;
            }

            public int getType() {
                return type;
            }

            public String getClickUrl() {
                return clickUrl;
            }
        }
    }
}
