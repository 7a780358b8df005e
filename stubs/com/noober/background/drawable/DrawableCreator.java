package com.noober.background.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Stand-in for the BackgroundLibrary drawable builder (not served by any registry): builds a
 * rounded, solid GradientDrawable with only the members this app calls.
 */
public class DrawableCreator {

    public static class Builder {
        private float mCornersRadius = 0;
        private int mSolidColor = 0;

        public Builder setCornersRadius(float radius) {
            mCornersRadius = radius;
            return this;
        }

        public Builder setSolidColor(int color) {
            mSolidColor = color;
            return this;
        }

        public Drawable build() {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(mCornersRadius);
            drawable.setColor(mSolidColor);
            return drawable;
        }
    }
}
