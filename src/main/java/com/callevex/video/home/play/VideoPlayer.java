/*
 * JzvdStd player view with only the inflation constructor, so it is built from layout XML, where
 * the page holder finds it.
 */
package com.callevex.video.home.play;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

public class VideoPlayer extends JzvdStd {

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
