/*
 * A countdown driven by mTick on a main-thread Handler: startTime() disables the button and ticks
 * once a second, showing the seconds left, until it restores mText and enables the button again.
 * onCreate() must run first to save the label, and onDestroy() removes pending ticks.
 */
package object.p2pipcam.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that counts down after a verification code is sent; it stays disabled until the count
 * ends, then shows its own text again.
 */
public class TimeButton extends Button {

    private long mLength = 60000;
    private long mLeft = 0;
    private CharSequence mText;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mLeft -= 1000;
            if (mLeft <= 0) {
                setText(mText);
                setEnabled(true);
            } else {
                setText(mLeft / 1000 + " s");
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        mText = getText();
    }

    public void onDestroy() {
        mHandler.removeCallbacks(mTick);
    }

    public void setLenght(long ms) {
        mLength = ms;
    }

    public void startTime() {
        // One extra second is added because the first run() subtracts 1000 straight away, so the
        // default 60000 shows "60 s" first.
        mLeft = mLength + 1000;
        setEnabled(false);
        mHandler.removeCallbacks(mTick);
        mTick.run();
    }
}
