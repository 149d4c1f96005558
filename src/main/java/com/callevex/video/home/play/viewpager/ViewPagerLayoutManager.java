/*
 * Turns a LinearLayoutManager into a pager that moves one page per swipe by attaching a
 * PagerSnapHelper when it joins a RecyclerView, and turns scrolling into listener calls. Each
 * vertical scroll records its dy in drift. A page leaving the window is reported as released in
 * that direction. When scrolling stops, the snapped page is reported as selected and then idle is
 * signalled. The listener is read at each event, so it may be set before or after attaching.
 */
package com.callevex.video.home.play.viewpager;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.config.OnViewPagerListener;

/** 一次滑动一页的LayoutManager */
public class ViewPagerLayoutManager extends LinearLayoutManager {

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private OnViewPagerListener onViewPagerListener;
    // 最近一次滑动的方向，大于0为下一页
    private int drift;

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        this.onViewPagerListener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // attachToRecyclerView throws when another fling listener is already set, and returning
        // here keeps a second attach from adding a second detach listener.
        if (view.getOnFlingListener() != null) {
            return;
        }
        snapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View child) {
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
                if (onViewPagerListener != null) {
                    // drift >= 0 means the last scroll went forward, or none has happened yet, so
                    // the released page is reported with isNext true.
                    onViewPagerListener.onPageRelease(drift >= 0, getPosition(child));
                }
            }
        });
    }

    @Override
    public void onScrollStateChanged(int state) {
        // Only the idle state matters; dragging and settling are ignored, and without a listener
        // there is no one to tell.
        if (state != RecyclerView.SCROLL_STATE_IDLE || onViewPagerListener == null) {
            return;
        }
        // The view nearest the snap point, or null when nothing is laid out, in which case only
        // idle is reported.
        View snapView = snapHelper.findSnapView(this);
        if (snapView != null) {
            int position = getPosition(snapView);
            // isBottom is true only for the last item, e.g. position 7 of 8 items.
            onViewPagerListener.onPageSelected(position, position == getItemCount() - 1);
        }
        onViewPagerListener.onPageIdle();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only vertical scrolls update drift; a positive dy means moving toward later pages.
        drift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

}
