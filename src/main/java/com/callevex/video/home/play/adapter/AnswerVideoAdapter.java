/*
 * Binds each list entry to a full-page video holder. The play URL is routed through the
 * application's cache proxy, and the player is set up again only when that URL changes. A tap
 * passes the video's answer count, comment count and id to the listener. Only the video at
 * initPosition starts on its own: once on its first bind, and again on the next bind after
 * setIsRefresh(true). The list is kept by reference, so the caller changes it and notifies the
 * adapter.
 */
package com.callevex.video.home.play.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.callevex.video.home.play.entity.VideoEntity;
import com.callevex.video.home.play.entity.VideoItemEntity;
import com.callevex.video.home.play.itemholder.VideoItemHolder;
import com.liquid.box.BaseApplication;
import com.tkr.lgss.R;

import java.util.List;

/** 视频列表，一个视频一页 */
public class AnswerVideoAdapter extends RecyclerView.Adapter<VideoItemHolder> {

    private final Context context;
    private final List<VideoItemEntity> videoList;
    /**
     * -1 matches no adapter position, so nothing plays by itself until setInitPosition is called.
     */
    private int initPosition = -1;
    /**
     * Set by the first autoplay, so scrolling back to the initial page rebinds it without
     * restarting it.
     */
    private boolean initStarted;
    private boolean isRefresh;
    private AnswerItemClickListener answerItemClickListener;

    public interface AnswerItemClickListener {

        void onAnswerItemClick(int answerCount, int commentCount, String video_id);

    }

    public AnswerVideoAdapter(Context context, List<VideoItemEntity> videoList) {
        this.context = context;
        this.videoList = videoList;
    }

    /** 绑定后自动播放的位置 */
    public void setInitPosition(int initPosition) {
        this.initPosition = initPosition;
    }

    /** 刷新后重新播放初始位置 */
    public void setIsRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public void setOnAnswerItemClickListner(AnswerItemClickListener listener) {
        this.answerItemClickListener = listener;
    }

    /** 显示或隐藏上滑提示 */
    public void setHandGuide(int position, VideoItemHolder holder, boolean show) {
        // A null holder, for a page not laid out, is skipped.
        if (holder != null) {
            holder.handGuide.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public VideoItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoItemHolder(LayoutInflater.from(context).inflate(R.layout.item_video_page, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoItemHolder holder, int position) {
        VideoEntity video = videoList.get(position).videoEntity;
        // getProxyUrl maps the remote address to the proxy's address, so playback goes through the
        // cache.
        String url = BaseApplication.getProxy().getProxyUrl(video.getPlay_url());
        // 同一视频再次绑定时不重置，正在播放的不中断
        if (holder.videoPlayer.jzDataSource == null || !url.equals(holder.videoPlayer.jzDataSource.getCurrentUrl())) {
            holder.videoPlayer.setUp(url, "");
        }
        // Set again on every bind so a recycled holder reports the video it shows now; the
        // listener field is read at click time, so one set later still gets clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answerItemClickListener != null) {
                    answerItemClickListener.onAnswerItemClick(video.answer_count, video.comment_count, video.video_id);
                }
            }
        });
        // Example with initPosition 0: the first bind of 0 starts it and sets initStarted;
        // rebinding 0 later does nothing; after setIsRefresh(true) the next bind of 0 starts it
        // again and clears the flag.
        if (position == initPosition && (!initStarted || isRefresh)) {
            initStarted = true;
            isRefresh = false;
            holder.videoPlayer.startVideo();
        }
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }
}
