package object.p2pipcam.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the stream frames it is given. The camera sends each frame as a JPEG: it is decoded with
 * BitmapFactory and drawn fitted into this view or, in software-decode mode, handed to
 * mVideoViewSoft. Frames are taken between startDecode() and stopDecoder()/stop().
 */
public class LiveStreamVideoView extends View {
    public int mViIndex;
    public DragImageView mVideoViewSoft;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF mDst = new RectF();
    private String mDid;
    private boolean mHwDecode = true;
    private volatile boolean mDecoding;
    private volatile Bitmap mShown, mFrame;

    public LiveStreamVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUUID(String did) {
        mDid = did;
    }

    public void setDecodeMode(boolean hw) {
        mHwDecode = hw;
    }

    // The view needs nothing from its activity; kept for the caller.
    public void setActivity(Activity activity) {
    }

    // Frames are fitted to the view's size at each draw, so no layout needs observing.
    public void setViewTreeObserver() {
    }

    public void startDecode() {
        mDecoding = true;
    }

    public void stopDecoder() {
        mDecoding = false;
    }

    /** Stops taking frames and clears the picture until startDecode(). */
    public void stop() {
        mDecoding = false;
        mFrame = null;
        drawBitmap(null);
    }

    public void drawBitmap(Bitmap bmp) {
        mShown = bmp;
        postInvalidate();
    }

    /** frame holds one JPEG of len bytes; flag, width, height and type are not needed for it. */
    public void setVideoData(String did, byte[] frame, int flag, int len, int width, int height, int type) {
        if (!mDecoding || frame == null || (mDid != null && !mDid.equals(did)))
            return;
        Bitmap bmp = BitmapFactory.decodeByteArray(frame, 0, Math.min(len, frame.length));
        if (bmp == null)
            return;
        mFrame = bmp;
        DragImageView soft = mVideoViewSoft;
        if (!mHwDecode && soft != null)
            soft.setImage(bmp);
        else
            drawBitmap(bmp);
    }

    /** A copy of the last frame shown, or null before the first one. */
    public Bitmap getBitmapFromKeyFrame(boolean hw) {
        Bitmap f = mFrame;
        return f == null ? null : f.copy(Bitmap.Config.ARGB_8888, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap b = mShown;
        if (b == null)
            return;
        float s = Math.min(getWidth() / (float) b.getWidth(), getHeight() / (float) b.getHeight());
        float w = b.getWidth() * s, h = b.getHeight() * s;
        mDst.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        canvas.drawBitmap(b, null, mDst, mPaint);
    }
}
