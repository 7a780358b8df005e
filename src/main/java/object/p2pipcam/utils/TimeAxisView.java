package object.p2pipcam.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

import object.p2pipcam.bean.DatePeriodBean;

/**
 * 24-hour time line: the day's periods as coloured bars (common blue, motion orange, sound
 * purple), half-hour ticks with hour labels, and a red cursor in the middle at the current time.
 * The axis scrolls at SECONDS_PER_PX seconds per pixel. Drag rule: time = clamp(time at
 * ACTION_DOWN - round(x - downX) * SECONDS_PER_PX) into 0..86399, so dragging right moves to an
 * earlier time; on ACTION_UP, if the time changed, the listener gets the bean's date and it.
 */
public class TimeAxisView extends View implements View.OnTouchListener {
    public static final int SECONDS_PER_PX = 30;
    private static final int[] COLORS = {0xFF3399FF, 0xFFFF9900, 0xFFCC33CC};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDp;
    private DatePeriodBean mBean;
    private OnTimeAxisViewListener mListener;
    private int mCurPos, mDownPos;
    private float mDownX;
    private boolean mDragging;

    public TimeAxisView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDp = getResources().getDisplayMetrics().density;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
    }

    public void SetDatePeriodBean(DatePeriodBean bean) {
        mBean = bean;
        invalidate();
    }

    /** Redraws after the shown bean's periods changed. */
    public void RedrawAllPeriod() {
        invalidate();
    }

    /** Moves the cursor to a second of the day; ignored while the user drags. */
    public void SetCurPos(int secondOfDay) {
        if (!mDragging) {
            mCurPos = clamp(secondOfDay);
            invalidate();
        }
    }

    /** yyyymmdd of the shown day, 0 without a bean. */
    public int GetCurPeriodDate() {
        return mBean == null ? 0 : mBean.GetDateNum();
    }

    public void setOnTimeAxisViewListener(OnTimeAxisViewListener listener) {
        mListener = listener;
    }

    private static int clamp(int sec) {
        return Math.max(0, Math.min(86399, sec));
    }

    private float xOf(int sec) {
        return getWidth() / 2f + (sec - mCurPos) / (float) SECONDS_PER_PX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        float barTop = h * 0.15f, base = h * 0.5f;
        if (mBean != null) {
            for (DatePeriodBean.Period p : mBean.periods) {
                mPaint.setColor(COLORS[p.type]);
                canvas.drawRect(xOf(DatePeriodBean.toSecond(p.start)), barTop, xOf(DatePeriodBean.toSecond(p.end)), base, mPaint);
            }
        }
        mPaint.setColor(0xFF888888);
        mPaint.setStrokeWidth(mDp);
        canvas.drawLine(xOf(0), base, xOf(86400), base, mPaint);
        for (int min = 0; min <= 24 * 60; min += 30) {
            float x = xOf(min * 60);
            if (x < -50 * mDp || x > w + 50 * mDp)
                continue;
            boolean hour = min % 60 == 0;
            canvas.drawLine(x, base, x, base + h * (hour ? 0.2f : 0.1f), mPaint);
            if (hour)
                canvas.drawText(String.format(Locale.US, "%02d:00", min / 60), x, h - mPaint.descent(), mPaint);
        }
        mPaint.setColor(0xFFFF0000);
        mPaint.setStrokeWidth(2 * mDp);
        canvas.drawLine(w / 2f, 0, w / 2f, h, mPaint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = true;
                mDownX = event.getX();
                mDownPos = mCurPos;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                mCurPos = clamp(mDownPos - Math.round(event.getX() - mDownX) * SECONDS_PER_PX);
                invalidate();
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    mDragging = false;
                    if (mCurPos != mDownPos && mBean != null && mListener != null)
                        mListener.OnTimeAxisChanged(mBean.year, mBean.month, mBean.day,
                                mCurPos / 3600, mCurPos / 60 % 60, mCurPos % 60);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                mCurPos = mDownPos;
                invalidate();
                break;
        }
        return true;
    }
}
