/*
 * Stateless helpers for the app's screens: they read package and Wi-Fi facts, size views, start
 * activities and share or view intents, and show alert dialogs whose presses come back through the
 * three small callback interfaces. The only state is the static fields, which hold the storage
 * root used by getLogPath() and the push tokens. gotoActivity adds FLAG_ACTIVITY_NEW_TASK itself
 * for a non-Activity context; the share, browser and player helpers do not, so they need a context
 * that can start activities.
 */
package object.p2pipcam.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.aldevex.p2pclient.BridgeService;
import com.aldevex.p2pclient.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Static UI and system helpers.
 */
public class LuUtil {

    /** External storage root, ending in "/". */
    public static String g_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

    /** Push tokens, set when the push services register. */
    public static String mFCMPushToken = null;
    public static String mUMengPushToken = null;

    /**
     * Used by showConfirmDialog and showOnlyOKDialog; it is called only when OK is pressed.
     */
    public interface LuConfirmDialogInterface {
        void didClickedOK();
    }

    public interface LuCustomDialogInterface {
        void didClickedIndex(int index);
    }

    public interface LuMultiDialogInterface {
        void didClicked(int n);
    }

    /** Folder of the app's *.log files. */
    public static String getLogPath() {
        // g_ROOT_PATH already ends in "/", so no separator is added here; the folder is not
        // created.
        return g_ROOT_PATH + "ipcam/log";
    }

    public static boolean lacksPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * With no "/" present, lastIndexOf gives -1 and the whole string is returned;
     * "/sdcard/a/b.jpg" gives "b.jpg", and a path ending in "/" gives "".
     */
    public static String lastPathComponent(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static boolean isVideo(String fileName) {
        // The name is lower-cased first so "CLIP.MP4" matches too; only these four extensions
        // count as video.
        String name = fileName.toLowerCase();
        return name.endsWith(".mp4") || name.endsWith(".avi") || name.endsWith(".h264") || name.endsWith(".h265");
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the app's own package, so this is rethrown unchecked and callers
            // need no try block.
            throw new IllegalStateException(e);
        }
    }

    public static String getAppVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    public static String getAppVersionCode(Context context) {
        return String.valueOf(packageInfo(context).versionCode);
    }

    /** The phone's Wi-Fi IPv4 address, or null when it has none. */
    public static String getLocalIPAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getIpAddress() packs the IPv4 address with the first octet in the lowest byte, and 0
        // means there is no address.
        int ip = wifi.getConnectionInfo().getIpAddress();
        if (ip == 0) {
            return null;
        }
        // Octets are masked out from the low byte up; for example, 0x0101A8C0 gives 192.168.1.1.
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    public static int getStatusBarHeight(Context context) {
        // The system's status_bar_height dimension is looked up by name; an id of 0 means it was
        // not found, and the height is then taken as 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // The cast requires the parent to have given margin-capable layout params, or a
        // ClassCastException is thrown. setLayoutParams is called again so that the new margins
        // take effect in layout.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.setMargins(left, top, right, bottom);
        view.setLayoutParams(lp);
    }

    /** Offers the pictures to other apps (type is unused: they are always images). */
    public static void shareImages(Context context, ArrayList<String> paths, String type) {
        shareFiles(context, paths, "image/*");
    }

    public static void shareVideos(Context context, ArrayList<String> paths, String type) {
        shareFiles(context, paths, "video/*");
    }

    /** Opens the data top-up page of the SIM card with this ICCID. */
    public static void openUrlByBrowser(Context context, String iccid) {
        // The ICCID is percent-encoded into the query of a page under
        // BridgeService.g_serverAddress and opened by whichever app handles ACTION_VIEW.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BridgeService.g_serverAddress + "/wallet/recharge?iccid=" + Uri.encode(iccid))));
    }

    public static void playVideoBySystem(String path, Context context) {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(path)), "video/*"));
    }

    private static void shareFiles(Context context, ArrayList<String> paths, String mimeType) {
        // file:// uris are what the receiving apps get here, so the VM policy must not forbid them
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (String path : paths) {
            uris.add(Uri.fromFile(new File(path)));
        }
        // ACTION_SEND_MULTIPLE with EXTRA_STREAM carries every path in one intent, and the chooser
        // asks for the receiving app each time.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType(mimeType)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.str_share)));
    }

    public static void gotoActivity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // An activity started from a service or the application context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** OK and cancel; only OK is reported. */
    public static void showConfirmDialog(Context context, String title, String msg, final LuConfirmDialogInterface callback) {
        // Cancel has no listener, so it only dismisses the dialog; callback must not be null,
        // because OK calls it without a check.
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setNegativeButton(R.string.str_cancel, null)
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.didClickedOK();
                    }
                }).show();
    }

    /** Two buttons, reported as index 0 (btn0) and 1 (btn1). */
    public static void showCustomConfirmDialog(Context context, String title, String msg, String btn0, String btn1,
                                               final LuCustomDialogInterface callback) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // btn1 is the positive button, so BUTTON_POSITIVE maps to 1 and the negative
                // button (btn0) maps to 0.
                callback.didClickedIndex(which == DialogInterface.BUTTON_POSITIVE ? 1 : 0);
            }
        };
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setNegativeButton(btn0, listener)
                .setPositiveButton(btn1, listener).show();
    }

    /** btn0 is reported as 0 and btn1 as 1; the third button cancels (2). */
    public static void showThreeButtonDialog(Context context, String title, String msg, String btn0, String btn1,
                                             final LuMultiDialogInterface callback) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Here btn0 is the positive button and btn1 the negative one, the reverse of
                // showCustomConfirmDialog; any other value, which is the neutral cancel, maps to
                // 2.
                callback.didClicked(which == DialogInterface.BUTTON_POSITIVE ? 0 : which == DialogInterface.BUTTON_NEGATIVE ? 1 : 2);
            }
        };
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton(btn0, listener)
                .setNegativeButton(btn1, listener).setNeutralButton(R.string.str_cancel, listener).show();
    }

    public static void showOnlyOKDialog(Context context, String title, String msg, final LuConfirmDialogInterface callback) {
        // The dialog cannot be cancelled, so back and outside taps do nothing and OK is the only
        // way to close it.
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(false)
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.didClickedOK();
                        }
                    }
                }).show();
    }
}
