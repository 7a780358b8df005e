/*
 * Builds an update prompt from the update JSON. Builder keeps the context and the JSON. create
 * inflates the OK/cancel layout, shows "ver" as the title and "content" as the message, and wires
 * the buttons. OK dismisses the dialog and opens "url" with an ACTION_VIEW intent; cancel only
 * dismisses.
 */
package object.p2pipcam.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.aldevex.p2pclient.R;

import org.json.JSONObject;

/**
 * Offers a newer app version described by update.json: "ver", "content" (what is new) and "url"
 * (where to get it).
 */
public class LuUpdateDialog extends Dialog {

    public LuUpdateDialog(Context context) {
        super(context, R.style.MyDialogStyle);
    }

    public static class Builder {
        private final Context m_context;
        private final JSONObject mUpdateJson;
        /** type: the package kind asked for; this app only offers its Android package. */
        public Builder(Context context, JSONObject updateJson, int type) {
            // type is not stored, so the dialog is the same for every value.
            m_context = context;
            mUpdateJson = updateJson;
        }

        public Dialog create() {
            final LuUpdateDialog dialog = new LuUpdateDialog(m_context);
            dialog.setContentView(R.layout.r_okcanceldialogview);
            ((TextView) dialog.findViewById(R.id.ok)).setText("Update");
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(mUpdateJson.optString("ver"));
            ((TextView) dialog.findViewById(R.id.dialog_message)).setText(mUpdateJson.optString("content"));
            dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before the viewer starts, so the prompt is gone when the user
                    // comes back.
                    dialog.dismiss();
                    m_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUpdateJson.optString("url"))));
                }
            });
            dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The dialog is returned unshown; the caller must call show().
            return dialog;
        }
    }
}
