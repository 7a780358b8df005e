/*
 * Checks the LuDialog loading singleton and the LuChoiseItemDialog list picker inside bare
 * Robolectric activities, reading their views through ShadowDialog and the dialogs' own layouts.
 */
package object.p2pipcam.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevex.p2pclient.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import object.p2pipcam.customComponent.LuChoiseItemDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Test
    public void loadingShowsTipAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LuDialog.getInstance().showLoading(activity, "Logging in");
        assertTrue(LuDialog.getInstance().isShowing());
        Dialog shown = ShadowDialog.getLatestDialog();
        TextView tip = shown.findViewById(R.id.lxDialogLoadTipText);
        assertEquals("Logging in", tip.getText().toString());
        // A second showLoading closes the dialog already showing and opens a new one; a null tip
        // hides the tip text.
        LuDialog.getInstance().showLoading(activity, null);
        assertFalse("the first one is closed", shown.isShowing());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.lxDialogLoadTipText).getVisibility());
        LuDialog.getInstance().close();
        assertFalse(LuDialog.getInstance().isShowing());
    }

    @Test
    public void choiceDialogReportsPickedIndexAndTag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LuChoiseItemDialog.Builder builder = new LuChoiseItemDialog.Builder(activity, "Region");
        LuChoiseItemDialog dialog = builder.create();
        // The list is set on the builder after create() and still appears as three rows once the
        // dialog is shown.
        builder.setDataList(Arrays.asList("China", "Asia", "Europe"));
        int[] picked = new int[2];
        dialog.setTag(7);
        dialog.setInterface((tag, index) -> { picked[0] = tag; picked[1] = index; });
        dialog.show();
        // Runs work posted to the main looper before the list is read.
        ShadowLooper.idleMainLooper();
        ListView list = dialog.findViewById(R.id.listview);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Europe", ((TextView) row.findViewById(R.id.title_textview)).getText().toString());
        // Clicking row 2 passes the dialog's tag (7) and the index (2) to the callback and closes
        // the dialog.
        list.performItemClick(row, 2, 2);
        assertEquals(7, picked[0]);
        assertEquals(2, picked[1]);
        assertFalse(dialog.isShowing());
    }
}
