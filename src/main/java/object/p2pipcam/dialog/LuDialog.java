/*
 * A process-wide helper that shows one modal loading dialog at a time. showLoading builds the
 * content view and hands it to show, which closes any dialog already open, creates a
 * non-cancelable dialog and sizes its window. close dismisses it and clears the reference, so
 * isShowing is false afterwards.
 */
package object.p2pipcam.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.aldevex.p2pclient.R;
import com.noober.background.drawable.DrawableCreator;

/**
 * loading dialog
*/
public class LuDialog {

    private static final String TAG = "LuDialog";
    /**
     * Created eagerly, so every getInstance caller shares this one instance and its single
     * mDialog.
     */
    private static final LuDialog SingleClass = new LuDialog();

    public static LuDialog getInstance() {
        return SingleClass;
    }

    /**
     * Returns false both before the first show and after close, because close sets mDialog back to
     * null.
     */
    public boolean isShowing(){
        if(mDialog != null && mDialog.isShowing()){
            return true;
        }
        return false;
    }

    /**
     * A null context makes this return without doing anything, and any dialog already on screen is
     * left open.
     */
    public void showLoading(Context context,String tip_info){
        if(context == null){
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.lu_dialog_load,null);
        View loadView = view.findViewById(R.id.lxDialogLoadView);
        TextView tipTextView = view.findViewById(R.id.lxDialogLoadTipText);
        // The tip line is hidden when tip_info is null or empty, so a bare spinner is shown
        // instead.
        tipTextView.setVisibility(tip_info == null || tip_info.equals("") ? View.GONE : View.VISIBLE);
        tipTextView.setText(tip_info);

        loadView.setBackground(new DrawableCreator.Builder()
                .setCornersRadius(context.getResources().getDimension(R.dimen.fragment_lu_device_item_corners_radio))
                .setSolidColor(Color.parseColor("#8C000000"))
                .build());

        show(context, Gravity.CENTER,view,R.style.MyLoadingDialogStyle);
    }

    /**
     * Safe to call repeatedly; a dialog that was created but never shown is still dropped.
     */
    public void close(){
        if(mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
        }
        mDialog = null;
    }


    //dialog相关
    private class MyDialog extends Dialog {

        public MyDialog(@NonNull Context context) {
            super(context);
        }

        public MyDialog(@NonNull Context context, @StyleRes int themeResId) {
            super(context, themeResId);
        }

        protected MyDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }
    }

    private MyDialog mDialog = null;

    public LuDialog() {

    }

    /**
     * Returns 0 when shown, -1 for a null context or view, and -2 when the dialog has no window;
     * in the -2 case the dialog stays in mDialog but is never shown.
     */
    private  int show(Context context,int gravity,View view,int styleId){
        if(context == null || view == null){
            return -1;
        }

        // Showing a new loading view replaces the old one, so two dialogs are never open at once.
        if(mDialog != null) {
            close();
        }

        mDialog = new MyDialog(context, styleId);
        // Neither back nor an outside touch can dismiss it, so only close() removes the dialog.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Window win = mDialog.getWindow();
        if(win == null){
            return -2;
        }
        WindowManager.LayoutParams params = win.getAttributes();
        // The window spans the full width and wraps its content height, and gravity then places
        // it; showLoading passes center gravity.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setGravity(gravity);
        win.setAttributes(params);
        win.setWindowAnimations(R.style.PopWindowAnimStyle);
        mDialog.show();
        return 0;
    }
}
