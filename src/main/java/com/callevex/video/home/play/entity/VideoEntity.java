/*
 * One video from the API's video_data, filled by field name; play_url is read only through its
 * getter.
 */
package com.callevex.video.home.play.entity;

/** 接口video_data中的一个视频 */
public class VideoEntity {

    public String video_id;

    public int answer_count;

    public int comment_count;

    private String play_url;

    public String getPlay_url() {
        return play_url;
    }
}
