/*
 * Zooms and pans a picture through one shared Matrix. Pinch steps from the ScaleGestureDetector
 * are clamped to 1x–4x and passed to zoom, and a one-finger drag translates the matrix while
 * zoomed. canScrollHorizontally reads the same matrix, so a parent pager knows whether the picture
 * can still pan.
 */
package object.p2pipcam.customComponent;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Picture that zooms with two fingers (1x to 4x) and pans with one while zoomed.
 */
public class TouchImageView extends ImageView {

    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private float mScale = 1f;
    private float mLastX, mLastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The clamped target divided by the current zoom gives the step; at 3x, a pinch
                // factor of 2 is held to 4x, so zoom gets 4/3.
                float next = Math.max(1f, Math.min(4f, mScale * detector.getScaleFactor()));
                zoom(next / mScale, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /** Multiplies the zoom by factor around (px, py); back at 1x the picture fits the view again. */
    public void zoom(float factor, float px, float py) {
        // Leaving 1x seeds mMatrix with the fitted matrix, so the zoom starts from what is on
        // screen.
        if (mScale == 1f) {
            mMatrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        mScale *= factor;
        mMatrix.postScale(factor, factor, px, py);
        // At 1x or below the picture snaps back to the fitted view; mMatrix is reseeded the next
        // time zoom leaves 1x.
        if (mScale <= 1f) {
            mScale = 1f;
            setScaleType(ScaleType.FIT_CENTER);
        } else {
            setImageMatrix(mMatrix);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mScale > 1f && !mScaleDetector.isInProgress()) {
            mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
            setImageMatrix(mMatrix);
        }
        // The point is stored on every event, including the first touch, so the first move
        // measures from where the finger went down.
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }

    /** While zoomed, true until the picture's edge reaches the view's edge in that direction. */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (mScale <= 1f || getDrawable() == null) {
            return false;
        }
        RectF rect = new RectF(getDrawable().getBounds());
        mMatrix.mapRect(rect);
        // The one-pixel margin absorbs rounding in the mapped bounds.
        return direction > 0 ? rect.right > getWidth() + 1 : rect.left < -1;
    }
}
