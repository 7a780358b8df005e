/*
 * Builds in code a vertical, centred image over a title, and switches the image and the title
 * colour with the enabled state. setImageResource records the two images and shows the one for the
 * current state; setEnabled then swaps between them on every change.
 */
package com.aldevex.p2pclient.LocalAlbum;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.aldevex.p2pclient.R;

/**
 * Tool button: an image above a title. The image follows the enabled state.
 */
public class LuLinearLayoutButton extends LinearLayout {

    private ImageView mImageView = null;
    private TextView mTitleTextView = null;
    /**
     * Both stay 0 until setImageResource is called, so calling setEnabled before it passes 0 to
     * the image view.
     */
    private int mEnabledImage = 0;
    private int mDisabledImage = 0;

    public LuLinearLayoutButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mImageView = new ImageView(context);
        addView(mImageView);
        mTitleTextView = new TextView(context);
        addView(mTitleTextView);
    }

    public void setTitleText(int textid) {
        mTitleTextView.setText(textid);
    }

    /**
     * The first image shows while enabled, the second while disabled.
     */
    public void setImageResource(int enabledImage, int disabledImage) {
        mEnabledImage = enabledImage;
        mDisabledImage = disabledImage;
        mImageView.setImageResource(isEnabled() ? mEnabledImage : mDisabledImage);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mImageView.setImageResource(enabled ? mEnabledImage : mDisabledImage);
        // White title while enabled, generalSplitColor while disabled.
        mTitleTextView.setTextColor(ContextCompat.getColor(getContext(), enabled ? R.color.white : R.color.generalSplitColor));
    }
}
