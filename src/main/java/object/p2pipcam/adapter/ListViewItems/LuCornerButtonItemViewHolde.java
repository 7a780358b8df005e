package object.p2pipcam.adapter.ListViewItems;

import android.view.View;
import android.widget.Button;

import com.aldevex.p2pclient.R;

/**
 * Holder of a row with one rounded button.
 */
public class LuCornerButtonItemViewHolde {
    public Button confirmButton;

    public LuCornerButtonItemViewHolde(View view) {
        confirmButton = view.findViewById(R.id.confirm_button);
    }
}
