/*
 * SwipeRefreshLayout with only the inflation constructor, so it is used from layout XML.
 */
package com.liquid.box.base.baseloader;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class VSwipeRefreshLayout extends SwipeRefreshLayout {

    public VSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
