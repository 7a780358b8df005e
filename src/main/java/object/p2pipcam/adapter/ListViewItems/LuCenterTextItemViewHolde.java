/*
 * Finds a centred-text row's title and bottom line once, so callers can fill the row without
 * looking them up again.
 */
package object.p2pipcam.adapter.ListViewItems;

import android.view.View;
import android.widget.TextView;

import com.aldevex.p2pclient.R;

/**
 * Holder of a row with one centred title.
 */
public class LuCenterTextItemViewHolde {
    public TextView titleTextView;
    public View bottomLine;

    public LuCenterTextItemViewHolde(View view) {
        titleTextView = view.findViewById(R.id.title_textview);
        bottomLine = view.findViewById(R.id.bottom_line_view);
    }

    public void showBottomLint(boolean show) {
        // INVISIBLE rather than GONE keeps the line's space, so the row height does not change.
        bottomLine.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
}
