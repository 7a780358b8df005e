package object.p2pipcam.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Picture that zooms with two fingers (1x to 4x) and pans with one while zoomed.
 */
public class DragImageView extends ImageView {
    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private float mScale = 1f, mLastX, mLastY;
    private boolean mMulti;

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float next = Math.max(1f, Math.min(4f, mScale * d.getScaleFactor()));
                zoom(next / mScale, d.getFocusX(), d.getFocusY());
                return true;
            }
        });
    }

    /** Shows bmp; may be called from any thread. */
    public void setImage(final Bitmap bmp) {
        if (Looper.myLooper() == Looper.getMainLooper())
            setImageBitmap(bmp);
        else
            post(() -> setImageBitmap(bmp));
    }

    // The view needs nothing from its activity; kept for the caller.
    public void setActivity(Activity activity) {
    }

    // The fitted picture follows the view's size by itself, so no layout needs observing.
    public void setViewTreeObserver() {
    }

    private void zoom(float factor, float px, float py) {
        if (mScale == 1f) {
            mMatrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        mScale *= factor;
        mMatrix.postScale(factor, factor, px, py);
        if (mScale <= 1f) {
            mScale = 1f;
            setScaleType(ScaleType.FIT_CENTER);
        } else {
            setImageMatrix(mMatrix);
        }
    }

    /** One finger pans while zoomed; once a second finger lands, panning waits for all to lift. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mMulti = false;
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            mMulti = true;
        } else if (action == MotionEvent.ACTION_MOVE && !mMulti && mScale > 1f) {
            mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
            setImageMatrix(mMatrix);
        }
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }
}
