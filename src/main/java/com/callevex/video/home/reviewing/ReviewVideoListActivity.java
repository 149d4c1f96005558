/*
 * Shows a full-screen, vertically paged list of short videos loaded from a server endpoint, and
 * plays the page on screen with the Jzvd player. onCreate builds the list, registers listeners and
 * requests the first batch. loadVideoData posts the request; doSuccess parses the JSON into
 * tempVideoAdList, and handleDataList copies it into mVideoList, which the adapter shares. When a
 * page is selected, onPageSelect reports stats, preloads upcoming videos, restarts playback and
 * starts loading more near the end. isLoading and isLoadingMore are shared guards that
 * handleStatus resets. The lifecycle methods play, pause and release the player.
 */
package com.callevex.video.home.reviewing;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jzvd.Jzvd;

import com.appbox.retrofithttp.GsonUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.reflect.TypeToken;
import com.liquid.box.BaseApplication;
import com.liquid.box.base.AppBoxBaseActivity;
import com.liquid.box.base.baseloader.VSwipeRefreshLayout;
import com.callevex.video.home.play.VideoPlayer;
import com.callevex.video.home.play.adapter.AnswerVideoAdapter;
import com.callevex.video.home.play.entity.VideoEntity;
import com.callevex.video.home.play.entity.VideoItemEntity;
import com.callevex.video.home.play.itemholder.VideoItemHolder;
import com.callevex.video.home.play.viewpager.ViewPagerLayoutManager;
import com.tkr.lgss.R;

import app.config.ApiCallback;
import app.config.ImmersiveHelper;
import app.config.Logger;
import app.config.OnViewPagerListener;
import app.config.StatsReporter;
import app.config.VideoPreloader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewVideoListActivity extends AppBoxBaseActivity {


    private static final String TAG = "ReviewVideoListActivity";
    private VSwipeRefreshLayout mSwipeRefresh;
    private ViewPagerLayoutManager mLayoutManager;
    private RecyclerView videoRecyclerview;
    /**
     * The same list instance is given to the adapter, so changing it and then notifying the
     * adapter updates what is shown.
     */
    private List<VideoItemEntity> mVideoList;
    private boolean isLoadingMore = false;
    private AnswerVideoAdapter mVideoAdapter;
    /**
     * Holds only the most recently parsed batch until handleDataList appends it to mVideoList.
     */
    private List<VideoItemEntity> tempVideoAdList;
    private boolean isRefresh;
    /**
     * While true, the touch listener consumes every touch so the list cannot be swiped.
     */
    private boolean isLoading;
    /**
     * The last page handed to onPageSelect. It starts at 0, so a first selection of page 0 returns
     * early there.
     */
    private int mCurrentSelectedPosition = 0;
    /**
     * Runs the delayed load-more on the main thread; onDestroy clears its pending callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private VideoPlayer videoView;
    private VideoItemHolder videoItemHolder;
    private int mLastVisibleItemPosition;
    private OnViewPagerListener onViewPagerListener;
    private RelativeLayout back_view;
    /**
     * initView must run before addListener because addListener uses mLayoutManager, which
     * initVideoListLayout creates. The first load passes isLoadMore false, so it replaces any
     * existing list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_video_list);

        initView();
        addListener();
        loadVideoData(false, 0);
    }

    private void initView() {
        mSwipeRefresh = findViewById(R.id.swipeRefresh);
        videoRecyclerview = findViewById(R.id.video_recycler_view);
        back_view=findViewById(R.id.back_view);
        back_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // This only pauses if the first attached child holds a VideoPlayer.
                playPauseVideo(0,false);

            }
        });
        initVideoListLayout();
    }

    private void initVideoListLayout() {
        mLayoutManager = new ViewPagerLayoutManager(this, LinearLayoutManager.VERTICAL);
        videoRecyclerview.setLayoutManager(mLayoutManager);
        mVideoList = new ArrayList<>();
        tempVideoAdList = new ArrayList<>();
        mVideoAdapter = new AnswerVideoAdapter(this, mVideoList);
        mVideoAdapter.setInitPosition(0);
        mVideoAdapter.setOnAnswerItemClickListner(new AnswerVideoAdapter.AnswerItemClickListener() {

            @Override
            public void onAnswerItemClick(int answerCount, int commentCount, String video_id) {

            }
        });
        videoRecyclerview.setAdapter(mVideoAdapter);
        // Starts at the first item with no offset, so child 0 is the page on screen.
        mLayoutManager.scrollToPositionWithOffset(0, 0);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                mVideoList.clear();
                loadVideoData(false, 0);
            }
        });

        videoRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                //判断是当前layoutManager是否为LinearLayoutManager
                // 只有LinearLayoutManager才有查找第一个和最后一个可见view位置的方法
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                    //获取最后一个可见view的位置
                    mLastVisibleItemPosition = linearManager.findLastVisibleItemPosition();

                }
                // An idle scroll with the last item visible loads more, unless a load is running.
                if (mVideoAdapter != null && newState == RecyclerView.SCROLL_STATE_IDLE
                        && mLastVisibleItemPosition + 1 == mVideoAdapter.getItemCount() && !isLoadingMore) {
                    // Appends rather than replaces. For example, with 10 items, stopping at
                    // position 9 gives 9 + 1 == 10 and triggers the load.
                    loadVideoData(true, 0);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
    }

    /**
     * position is a child index among the attached views, not an adapter position. The Jzvd resume
     * and pause calls are static and are not given the view found here, and any exception is
     * swallowed.
     */
    private void playPauseVideo(int position, boolean play) {
        try {
            View itemView = videoRecyclerview.getChildAt(position);
            if (itemView == null) {
                return;
            }
            FrameLayout view = itemView.findViewById(R.id.video_layout);
            if (view == null) {
                return;
            }
            if (view instanceof VideoPlayer) {
                if (play) {
                    Jzvd.goOnPlayOnResume();
                } else {
                    Jzvd.goOnPlayOnPause();
                }
            }
        } catch (Exception e) {
        }
    }

    private void addListener() {
        // Returning true consumes the event, which blocks scrolling; returning false lets the
        // RecyclerView handle it normally.
        videoRecyclerview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isLoading) {
                    return true;//禁止滑动recyclerview
                }
                return false;
            }
        });
        videoRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

        // The layout manager calls these while paging. Only onPageSelected does work: it forwards
        // to onPageSelect with isPlayVideo true. onPageRelease only logs and bounds-checks.
        onViewPagerListener = new OnViewPagerListener() {
            @Override
            public void onPageRelease(boolean isNext, int position) {
                //释放位置
                Log.e(TAG, " 释放位置:" + position + " 下一页:" + isNext + " mCurrentSelectedPosition " + mCurrentSelectedPosition);
                if (mVideoList != null && mVideoList.size() != 0) {
                    if (position >= mVideoList.size()) {
                        return;
                    }


                }

            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                //选中位置

                onPageSelect(position, isBottom, true);
            }

            @Override
            public void onPageIdle() {
                //页面空闲

            }
        };

        mLayoutManager.setOnViewPagerListener(onViewPagerListener);
        // SwipeRefreshLayout keeps a single refresh listener, so this one replaces the one set in
        // initVideoListLayout. A pull to refresh therefore does not clear mVideoList before the
        // request.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                loadVideoData(false, 0);
            }
        });
    }

    /**
     * The stats report is sent before the early returns, so repeated selections and selections on
     * an empty list are still reported.
     */
    private void onPageSelect(int position, boolean isBottom, boolean isPlayVideo) {

        Logger.debug(TAG, " 选中位置:" + position + "  是否是滑动到底部:" + isBottom);
        Logger.debug(TAG, " 是否选择当前位置:" + (mCurrentSelectedPosition == position));
        HashMap params = new HashMap();
        params.put("position", "" + position);
        params.put("isBottom", "" + isBottom);
        params.put("mCurrentSelectedPosition", "" + mCurrentSelectedPosition);
        StatsReporter.report("b_page_select", params);
        if (mCurrentSelectedPosition == position && isPlayVideo) {
            return;
        }
        if (mVideoList == null || mVideoList.size() == 0) {
            return;
        }
        // The view holder is taken from the first attached child, not from position. After a snap
        // that child is the page filling the screen.
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) videoRecyclerview.getChildAt(0).getLayoutParams();
        int viewAdapterPosition = lp.getViewAdapterPosition();

        videoItemHolder = (VideoItemHolder) videoRecyclerview.findViewHolderForAdapterPosition(viewAdapterPosition);
        mVideoAdapter.setHandGuide(viewAdapterPosition, videoItemHolder, true);
        // Only downward moves preload, two items ahead. Moving from 3 to 4 in a list of 10
        // preloads item 6 through the proxy URL; with 6 items, 4 + 2 < 6 fails and nothing is
        // preloaded.
        if (position > mCurrentSelectedPosition) {//判断当前滑动是向下滑动还是向上滑动


            if (mVideoList != null && position + 2 < mVideoList.size()) {
                if (mVideoList.get(position + 2).videoEntity != null) {
                    String url = BaseApplication.getProxy().getProxyUrl(mVideoList.get(position + 2).videoEntity.getPlay_url());
                    VideoPreloader.getInstance().preload(url);
                }
            }


        }


        // Rebinds the page being left, because mCurrentSelectedPosition is only updated at the end
        // of this method.
        mVideoAdapter.notifyItemChanged(mCurrentSelectedPosition);
        // Plays child 0, the visible page, not the adapter position that was passed in.
        playVideo(0);
        preloadMore();
        // preloadMore runs first and sets isLoadingMore when it starts a request, so in that case
        // this delayed load is skipped. The flag is read now, not when the runnable runs 500 ms
        // later.
        if (isBottom && !isLoadingMore) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadVideoData(true, 0);
                }
            }, 500);
        }
        // Assigned last so that every comparison above uses the previously selected page.
        mCurrentSelectedPosition = position;
    }

    /**
     * Releasing all Jzvd players before starting one keeps a single video playing. videoView keeps
     * a reference to the player that was started.
     */
    private void playVideo(int position) {
        View view = videoRecyclerview.getChildAt(position);
        if (view == null) {
            return;
        }
        Jzvd.releaseAllVideos();
        FrameLayout oneView = view.findViewById(R.id.video_layout);
        if (oneView != null && oneView instanceof VideoPlayer) {
            videoView = (VideoPlayer) oneView;
            Logger.info(TAG, "playVideo:" + position);

            videoView.startVideo();


        }
    }

    private void preloadMore() {
        int position = mLayoutManager.findLastVisibleItemPosition();
        int itemCount = mLayoutManager.getItemCount();
        Logger.info("bobge", "isLoadMore: " + (position >= itemCount - 5) + "isLoadingMore:" + isLoadingMore);
        // Loading more starts once the last visible item is within 3 of the end: with 10 items,
        // from position 7 on. isLoadingMore is set before the request so that later selections do
        // not start another request. handleStatus(false) sets it back after a non-empty page, an
        // answer with another code or a failed request; an empty page leaves it set.
        if (position >= itemCount - 3 && !isLoadingMore) {
            isLoadingMore = true;
            Logger.info("bobge", "addOnScrollListener onLoadMore ");
            loadVideoData(true, 0);

        }
    }

    /**
     * page is only passed through to doSuccess. isLoadMore and page are captured by the callback
     * and used when the response arrives.
     */
    private void loadVideoData(boolean isLoadMore, int page) {
        try {

            ApiCallback callback = new ApiCallback() {
                @Override
                public void onSuccess(Object model) {
                    // The model is cast to String, so the response body is expected to be raw JSON
                    // text.
                    handleResponse((String) model);
                }

                @Override
                public void onError(ApiException e) {
                    // A failed request clears both loading flags and stops the refresh spinner.
                    handleStatus(false);
                }

                public void handleResponse(String response) {
                    // The spinner stops before parsing, so it also stops for empty or malformed
                    // responses.
                    mSwipeRefresh.setRefreshing(false);
                    doSuccess(isLoadMore, response, page);
                }
            };
            String url = "http://video-api.example/game/video";
            RetrofitHttpManager.post(url)
                    .execute(callback);
        } catch (Exception e) {
            // Only errors thrown while building or posting the request reach this point; response
            // errors go to onError.
            Logger.debug("bobge", "getSmallVideoList error:" + e.getMessage());
        }
    }

    private void doSuccess(boolean isLoadMore, String response, int page) {
        try {
            Logger.debug("bobge", " doSuccess isLoadMore:" + isLoadMore + "  " + response);
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code");
            // Only code 1 is handled. Any other code leaves the list unchanged and clears the
            // loading flags.
            if (code == 1) {
                JSONObject data = jsonObject.optJSONObject("data");
                // If "data" is missing, data is null and this call throws. The catch below logs
                // the error, and the flags stay as they were.
                JSONArray video_data = data.optJSONArray("video_data");
                if (video_data == null || video_data.length() == 0) {
                    return;
                }
                // On a first load or a refresh, the old items are dropped before the new batch is
                // parsed.
                if (!isLoadMore) {
                    mVideoList.clear();
                }
                // Clearing here means only this response's items are appended later.
                tempVideoAdList.clear();

                // The anonymous TypeToken subclass keeps the generic type, so Gson builds a list
                // of VideoEntity rather than raw maps.
                Type type = new TypeToken<ArrayList<VideoEntity>>() {
                }.getType();
                List<VideoEntity> videoEntities = GsonUtils.getGson().fromJson(video_data.toString(), type);
                for (int i = 0; i < videoEntities.size(); i++) {
                    VideoEntity entity = videoEntities.get(i);
                    VideoItemEntity itemEntity = new VideoItemEntity(entity, VideoItemEntity.SHORT_VIDEO_TYPE);
                    tempVideoAdList.add(itemEntity);
                }

                // Entries 1 and 2 are preloaded when the batch has at least three items. A batch
                // of 2 preloads nothing.
                if (tempVideoAdList.size()>=3){
                    String url1 = tempVideoAdList.get(1).videoEntity.getPlay_url();
                    String url2 = tempVideoAdList.get(2).videoEntity.getPlay_url();
                    VideoPreloader.getInstance().preload(BaseApplication.getProxy().getProxyUrl(url1));
                    VideoPreloader.getInstance().preload(BaseApplication.getProxy().getProxyUrl(url2));
                }
                // The flags are cleared before the list is updated, so a new load may start while
                // the adapter is being notified.
                handleStatus(false);
                handleDataList(isLoadMore);
            } else {
                // Any other code clears the flags the same way a failed request does.
                handleStatus(false);
            }
        } catch (Exception e) {
            Logger.debug("bobge", "doSuccess error:" + e.getMessage());
        }
    }

    private void handleDataList(boolean isLoadMore) {
        try {
            if (!isLoadMore) {
                mVideoList.clear();
            }
            // The refresh state is passed to the adapter once and then reset, so later appends are
            // not treated as refreshes.
            if (isRefresh) {
                mVideoAdapter.setIsRefresh(isRefresh);
                isRefresh = false;
            }
            mVideoList.addAll(tempVideoAdList);

            // A full notifyDataSetChanged rebinds every item, including those that were already
            // shown.
            videoRecyclerview.getAdapter().notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    /**
     * The spinner state always follows the two flags; in this class the method is only called with
     * false.
     */
    public void handleStatus(boolean status) {
        isLoading = status;
        isLoadingMore = status;
        mSwipeRefresh.setRefreshing(status);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies immersive mode with light status-bar icons each time the screen comes back.
        ImmersiveHelper.with(this).setLightMode(true).apply();//设置沉浸式状态并设置状态图标颜色

        // Plays child 0. On the first resume, before data arrives, there is no child and nothing
        // plays.
        playVideo(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the player through Jzvd's static pause, whichever page is showing.
        playPauseVideo();
    }

    private void playPauseVideo() {
        try {
            Jzvd.goOnPlayOnPause();
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending delayed load so loadVideoData does not run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        Jzvd.releaseAllVideos();
    }

    @Override
    public String getPageId() {
        return "p_poetry_detail";
    }
}
