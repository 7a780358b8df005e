/*
 * Draws a progress ring. setDonut_progress stores a percent and invalidates the view. Each onDraw
 * paints a full background ring, then a clockwise arc from the top over that share of the circle.
 */
package object.p2pipcam.customComponent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.aldevex.p2pclient.R;

/**
 * Ring that fills clockwise with the progress percent.
 */
public class LuDonutProgress extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mProgress = 0;

    public LuDonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    /** percent: "0" to "100". */
    public void setDonut_progress(String percent) {
        // Integer.parseInt throws NumberFormatException for text that is not a plain integer, such
        // as "50%".
        mProgress = Integer.parseInt(percent);
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the width and the oval is inset by it; a 200-pixel view gets a
        // 20-pixel stroke on an oval spanning 20 to 180.
        float stroke = getWidth() / 10f;
        mPaint.setStrokeWidth(stroke);
        mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.generalSplitColor));
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.color_top_bg));
        // The arc starts at -90 degrees, the top; progress 25 sweeps 90 degrees and ends at three
        // o'clock.
        canvas.drawArc(mRect, -90, 360 * mProgress / 100f, false, mPaint);
    }
}
