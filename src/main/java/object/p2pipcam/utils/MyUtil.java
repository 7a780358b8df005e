/*
 * Two Android lookups: the current Wi-Fi network name and a density-based dp to pixel conversion.
 */
package object.p2pipcam.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public class MyUtil {

    /** The phone's Wi-Fi network name without quotes, or "" when it is not on Wi-Fi. */
    public static String getWiFiSSID(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wifi.getConnectionInfo().getSSID();
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
            return "";
        }
        // getSSID() wraps a UTF-8 name in double quotes, so "\"Home\"" becomes Home.
        return ssid.replace("\"", "");
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest; for example, 10 dp at density 2.75 gives
        // 27.5 + 0.5, which is 28 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
