package object.p2pipcam.customComponent;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager that leaves a sideways drag to a zoomed picture until the picture reaches its edge
 * (ViewPager asks its children's canScrollHorizontally, which TouchImageView answers).
 */
public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
