/*
 * A FrameLayout base that gives subclasses a short log tag and a repeating timer driven by a
 * Handler. startTimer schedules MyRunnable, which calls timerAction and reposts itself every
 * mTimerMSecond milliseconds until stopTimer removes it and drops the handler. Subclasses override
 * timerAction for periodic work, and mTimerCount counts the ticks.
 */
package com.aldevex.p2pclient.LocalAlbum;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class LuBasicView extends FrameLayout {

    public String TAG = getClass().getName();

    private Handler mHandler = null;
    private boolean isStartTimer = false;
    private MyRunnable mRunnable = null;
    private int mTimerMSecond = 0;
    public int mTimerCount = 0;

    public LuBasicView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public LuBasicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public LuBasicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Trims the tag to the simple class name, so "com.aldevex.p2pclient.LocalAlbum.LuEmptyView"
     * becomes "LuEmptyView".
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr){
        String pkgName = getClass().getName();
        int i = pkgName.lastIndexOf(".");
        if( i > 0 ){
            TAG = pkgName.substring(i+1);
        }
    }

    /**
     * Each call resets the tick count and interval, but a post happens only when no runnable is
     * pending, so a second call does not start a second loop. The no-argument Handler binds to the
     * calling thread's Looper, so this must run on a thread that has one, such as the UI thread.
     */
    public void startTimer(int mSecond){

        mTimerCount = 0;
        mTimerMSecond = mSecond;

        if( mHandler == null ) {
            mHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if( isStartTimer ){
                        timerAction();
                    }
                }
            };
        }

        if( mRunnable == null ){
            mRunnable = new MyRunnable();
            mHandler.postDelayed(mRunnable, mTimerMSecond);
        }
    }

    /**
     * Clearing mHandler also stops a run already in progress from reposting, because MyRunnable
     * checks it before posting again.
     */
    public void stopTimer(){
        isStartTimer = false;
        Log.d(TAG, "stopTimer...");
        if( mRunnable != null ){
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
            mHandler = null;
        }
    }

    /**
     * Overrides should call super so that mTimerCount keeps counting ticks.
     */
    public void timerAction(){
        Log.d(TAG, "timer action...");
        mTimerCount++;
    }


    private class MyRunnable implements Runnable {

        @Override
        public void run() {
            timerAction();
            if( mHandler != null ){
                mHandler.postDelayed(this, mTimerMSecond);
            }
        }
    };
}
