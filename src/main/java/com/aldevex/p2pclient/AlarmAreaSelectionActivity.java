/*
 * Lets the user mark motion-detection cells and pick a sensitivity, then returns both to the
 * caller. The cell array comes in and goes back under the extra camera_alarm_area. AreaView reads
 * and toggles that same array on taps and redraws it. The seek bar holds sensitivity minus one,
 * and OK adds the one back before returning.
 */
package com.aldevex.p2pclient;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The motion-detection area: a grid of 12 rows by 16 cells over the picture, each tapped on or
 * off, and the sensitivity (1-10). OK returns result 2 with the cells and the sensitivity.
 */
public class AlarmAreaSelectionActivity extends BaseActivity {

    /**
     * 16 by 12 gives 192 cells; a longer array is allowed, but only its first 192 entries are
     * drawn or changed.
     */
    static final int COLUMNS = 16, ROWS = 12;
    private int[] mArea;
    private SeekBar mSensitivity;

    /** The cells; cell i is at row i / COLUMNS, column i % COLUMNS. */
    class AreaView extends View {
        private final Paint mPaint = new Paint();

        AreaView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Cell size in pixels: a view 1080 pixels wide gives 67.5 per column.
            float w = getWidth() / (float) COLUMNS, h = getHeight() / (float) ROWS;
            for (int i = 0; i < COLUMNS * ROWS; i++) {
                // Only the value 1 counts as selected; any other value draws as unselected.
                mPaint.setColor(mArea[i] == 1 ? 0x99E53935 : 0x3378909C);
                float x = i % COLUMNS * w, y = i / COLUMNS * h;
                // A one-pixel inset on each side leaves a two-pixel gap between neighbouring
                // cells.
                canvas.drawRect(x + 1, y + 1, x + w - 1, y + h - 1, mPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Before layout the width is zero; this check keeps the division below from dividing
            // by it.
            if (event.getAction() == MotionEvent.ACTION_DOWN && getWidth() > 0) {
                // Example: x = 540 in a view 1080 wide gives column 8; on row 2 the cell is 2 * 16
                // + 8 = 40.
                int col = (int) (event.getX() * COLUMNS / getWidth());
                int row = (int) (event.getY() * ROWS / getHeight());
                // A touch exactly on the right or bottom edge gives column 16 or row 12, which is
                // dropped.
                if (col >= 0 && col < COLUMNS && row >= 0 && row < ROWS) {
                    // XOR flips 0 and 1 in the same array the OK button returns.
                    mArea[row * COLUMNS + col] ^= 1;
                    invalidate();
                }
            }
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting_group);
        ((TextView) findViewById(R.id.tv_camera_setting)).setText("Detection area");
        mArea = getIntent().getIntArrayExtra("camera_alarm_area");
        if (mArea == null || mArea.length < COLUMNS * ROWS) {
            mArea = new int[256];
        }
        LinearLayout fields = findViewById(R.id.setting_fields);
        AreaView area = new AreaView(this);
        area.setId(R.id.alarm_area_view);
        fields.addView(area, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ROWS * 48));
        mSensitivity = new SeekBar(this);
        mSensitivity.setMax(9);
        // Sensitivity 1 to 10 maps to progress 0 to 9; a stored 0 or negative value becomes 1,
        // which is progress 0.
        mSensitivity.setProgress(Math.max(1, getIntent().getIntExtra("camera_alarm_sen", 5)) - 1);
        fields.addView(mSensitivity);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(2, new Intent().putExtra("camera_alarm_area", mArea)
                        .putExtra("camera_alarm_sen", mSensitivity.getProgress() + 1).putExtra("camera_alarm_ch", 0));
                finish();
            }
        });
    }
}
