package object.p2pipcam.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.aldevex.p2pclient.R;

/**
 * A message with an OK button and no title. Without a context there is nowhere to show it.
 */
public class MessageDialog {

    public static void showCustomMessageOKNoTitle(Context context, String msg) {
        if (context == null) {
            return;
        }
        new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(R.string.str_ok, null).show();
    }

    public static void showCustomMessageOKNoTitle(Context context, int msgId) {
        if (context == null) {
            return;
        }
        showCustomMessageOKNoTitle(context, context.getString(msgId));
    }
}
