/*
 * Parsed page of the video list: rc, plus data with the next page's URL and the videos. Each video
 * has an id, URL, image, title, play and like counts kept as text, and a liked flag. The counts
 * and the flag have setters, so callers can change them on a loaded item without fetching the page
 * again.
 */
package com.ixtatec.assistant.sdk.biz.video.bean;

import java.util.List;

/**
 * 视频列表的一页，nextPageUrl 为空时没有下一页
 */
public class VideoListBean {
    private int rc;
    private DataBean data;

    public int getRc() {
        return rc;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String nextPageUrl;
        private List<VideoList> videoList;

        public String getNextPageUrl() {
            return nextPageUrl;
        }

        public List<VideoList> getVideoList() {
            return videoList;
        }

        public static class VideoList {
            private int videoId;
            private String videoUrl;
            private String videoImage;
            private String videoTitle;
            /**
             * Counts are text, so a caller that changes one must parse and reformat it, for
             * example "12" to "13".
             */
            private String playCount;
            private String likeCount;
            private boolean like;

            public int getVideoId() {
                return videoId;
            }

            public String getVideoUrl() {
                return videoUrl;
            }

            public String getVideoImage() {
                return videoImage;
            }

            public String getVideoTitle() {
                return videoTitle;
            }

            public String getPlayCount() {
                return playCount;
            }

            public void setPlayCount(String playCount) {
                this.playCount = playCount;
            }

            public String getLikeCount() {
                return likeCount;
            }

            public void setLikeCount(String likeCount) {
                this.likeCount = likeCount;
            }

            public boolean isLike() {
                return like;
            }

            public void setLike(boolean like) {
                this.like = like;
            }
        }
    }
}
