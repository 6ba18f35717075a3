/*
 * Holds only the rc of the like reply.
 */
package com.ixtatec.assistant.sdk.biz.video.bean;

/**
 * 点赞的回复
 */
public class ThumbUpBean {
    private int rc;

    public int getRc() {
        return rc;
    }
}
