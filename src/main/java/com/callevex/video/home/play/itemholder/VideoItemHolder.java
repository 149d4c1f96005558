/*
 * Holds one video page's views, looked up once when the holder is built: the player under
 * R.id.video_layout and the swipe-up hint under R.id.hand_guide. The adapter reads both fields
 * directly.
 */
package com.callevex.video.home.play.itemholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.callevex.video.home.play.VideoPlayer;
import com.tkr.lgss.R;

public class VideoItemHolder extends RecyclerView.ViewHolder {

    public VideoPlayer videoPlayer;

    // 上滑提示
    public View handGuide;

    public VideoItemHolder(View itemView) {
        super(itemView);
        videoPlayer = itemView.findViewById(R.id.video_layout);
        handGuide = itemView.findViewById(R.id.hand_guide);
    }
}
