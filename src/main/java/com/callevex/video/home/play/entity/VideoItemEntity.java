/*
 * Pairs a video with an item type; SHORT_VIDEO_TYPE is the only type constant defined here.
 */
package com.callevex.video.home.play.entity;

/** 视频列表的一项 */
public class VideoItemEntity {

    public static final int SHORT_VIDEO_TYPE = 1;

    public VideoEntity videoEntity;

    public int type;

    public VideoItemEntity(VideoEntity videoEntity, int type) {
        this.videoEntity = videoEntity;
        this.type = type;
    }
}
