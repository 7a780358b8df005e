/*
 * Shows content in a plain untitled dialog; show sizes the window and offsets it from the anchor's
 * screen position.
 */
package com.xujiaji.happybubble;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Stand-in for the HappyBubble library's dialog (not served by any registry): shows its content in
 * a dialog placed beside the view that was clicked.
 */
public class BubbleDialog extends Dialog {

    public enum Position {LEFT, TOP, RIGHT, BOTTOM}

    private View mAnchor;
    private Position mPosition = Position.BOTTOM;
    private int mWidth = WindowManager.LayoutParams.WRAP_CONTENT;
    private int mHeight = WindowManager.LayoutParams.WRAP_CONTENT;
    private int mMargin = 0;

    public BubbleDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
    }

    public BubbleDialog setBubbleContentView(View view) {
        setContentView(view);
        return this;
    }

    public BubbleDialog setClickedView(View view) {
        mAnchor = view;
        return this;
    }

    public BubbleDialog setPosition(Position position) {
        mPosition = position;
        return this;
    }

    public BubbleDialog setTransParentBackground() {
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setDimAmount(0);
        return this;
    }

    public BubbleDialog setLayout(int width, int height, int margin) {
        mWidth = width;
        mHeight = height;
        mMargin = margin;
        return this;
    }

    /** Whether the status bar is counted when placing the bubble. */
    public BubbleDialog calBar(boolean cal) {
        // The flag is ignored, so the status bar never shifts placement; the library's calBar
        // stores it for that.
        return this;
    }

    @Override
    public void show() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = mWidth;
        lp.height = mHeight;
        lp.gravity = Gravity.TOP | Gravity.START;
        if (mAnchor != null) {
            int[] loc = new int[2];
            mAnchor.getLocationOnScreen(loc);
            lp.x = mPosition == Position.LEFT ? loc[0] - mWidth - mMargin
                    : mPosition == Position.RIGHT ? loc[0] + mAnchor.getWidth() + mMargin : loc[0];
            lp.y = mPosition == Position.TOP ? loc[1] - mHeight - mMargin
                    : mPosition == Position.BOTTOM ? loc[1] + mAnchor.getHeight() + mMargin : loc[1];
        }
        getWindow().setAttributes(lp);
        super.show();
    }
}
