package object.p2pipcam.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.AttributeSet;

import object.p2pipcam.customComponent.TouchImageView;

/**
 * Picture of the software-decoded video: zooms with two fingers and pans with one while zoomed.
 */
public class DragImageView extends TouchImageView {

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
}
