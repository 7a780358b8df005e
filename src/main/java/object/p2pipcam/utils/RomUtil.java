package object.p2pipcam.utils;

import android.os.Build;

import java.util.Locale;

public class RomUtil {

    /** True on Huawei's EMUI: a HUAWEI maker or brand, or a build display string naming EMUI. */
    public static boolean isEmui() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HUAWEI".equalsIgnoreCase(Build.BRAND)
                || (Build.DISPLAY != null && Build.DISPLAY.toUpperCase(Locale.ROOT).contains("EMUI"));
    }
}
