/*
 * Typed getters and setters for app-wide settings, with each pair sharing one key in the default
 * shared preferences through prefs(). Every setter uses commit(), so the value is written before
 * the call returns and the calling thread waits for it. Each getter supplies the default used
 * while its key has never been written.
 */
package object.p2pipcam.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * App-wide settings kept in the default shared preferences.
 */
public class LuDefaultSetting {

    /**
     * The store is looked up on every call rather than cached, so any Context of the app works and
     * no static reference to it is held.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** One of "China", "Asia", "Europe", "Africa", "Australia", "America". */
    public static String getLoginRegion(Context context) {
        return prefs(context).getString("login_region", "China");
    }

    public static void setLoginRegion(Context context, String region) {
        prefs(context).edit().putString("login_region", region).commit();
    }

    /** 0 logged out, 1 cloud account, 2 local. */
    public static int getLoginState(Context context) {
        return prefs(context).getInt("login_state", 0);
    }

    public static void setLoginState(Context context, int state) {
        prefs(context).edit().putInt("login_state", state).commit();
    }

    public static boolean isForceTestServer(Context context) {
        return prefs(context).getBoolean("force_test_server", false);
    }

    public static void setForceTestServer(Context context, boolean force) {
        prefs(context).edit().putBoolean("force_test_server", force).commit();
    }

    public static boolean isNeedShowPrivacy(Context context) {
        // Defaults to true, so the notice is due until setNeedShowPrivacy(false) has been saved
        // once.
        return prefs(context).getBoolean("need_show_privacy", true);
    }

    public static void setNeedShowPrivacy(Context context, boolean need) {
        prefs(context).edit().putBoolean("need_show_privacy", need).commit();
    }

    /** Log capture; it takes effect when the app starts next. */
    public static boolean isEnableLogcat(Context context) {
        return prefs(context).getBoolean("enable_logcat", false);
    }

    public static void setEnableLogcat(Context context, boolean enable) {
        prefs(context).edit().putBoolean("enable_logcat", enable).commit();
    }

    public static String getLastDevFileOperateDevid(Context context) {
        // Returns null while the key has never been written.
        return prefs(context).getString("last_dev_file_operate_devid", null);
    }

    public static void setLastDevFileOperateDevid(Context context, String did) {
        prefs(context).edit().putString("last_dev_file_operate_devid", did).commit();
    }
}
