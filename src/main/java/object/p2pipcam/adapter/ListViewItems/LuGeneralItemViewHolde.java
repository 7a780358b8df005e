/*
 * Finds a general row's icon, title, detail and bottom line once, so callers such as
 * DeviceAttributeListAdapter and LuSettingAdapter's callback can fill them directly.
 */
package object.p2pipcam.adapter.ListViewItems;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldevex.p2pclient.R;

/**
 * Holder of a general row: icon, title, detail and bottom line.
 */
public class LuGeneralItemViewHolde {
    public ImageView iconImageView;
    public TextView titleTextView;
    public TextView detailTextView;
    public View bottomLine;

    public LuGeneralItemViewHolde(View view) {
        iconImageView = view.findViewById(R.id.icon_imageview);
        titleTextView = view.findViewById(R.id.title_textview);
        detailTextView = view.findViewById(R.id.detail_textview);
        bottomLine = view.findViewById(R.id.bottom_line_view);
    }

    public void showBottomLint(boolean show) {
        // INVISIBLE keeps the line's space, so rows with and without a line stay the same height.
        bottomLine.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Sets the image and makes the icon visible together; rows that never call this keep the
     * layout's visibility.
     */
    public void setIconResource(int resId) {
        iconImageView.setImageResource(resId);
        iconImageView.setVisibility(View.VISIBLE);
    }
}
