/*
 * ViewPager whose touch handling can be turned off with setScroll(false).
 */
package com.aldevex.p2pclient.LocalAlbum;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager whose swiping can be switched off (while files are being selected).
 */
public class LuViewPager extends ViewPager {

    private boolean mScroll = true;

    public LuViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroll(boolean scroll) {
        mScroll = scroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With mScroll false both methods return false, so the pager neither takes swipes from its
        // children nor handles them itself; page changes made in code are unaffected.
        return mScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScroll && super.onTouchEvent(ev);
    }
}
