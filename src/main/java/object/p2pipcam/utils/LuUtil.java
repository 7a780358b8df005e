package object.p2pipcam.utils;

import android.os.Environment;

/**
 * Static UI and system helpers.
 */
public class LuUtil {

    /** External storage root, ending in "/". */
    public static String g_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

    public static String lastPathComponent(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static boolean isVideo(String fileName) {
        String name = fileName.toLowerCase();
        return name.endsWith(".mp4") || name.endsWith(".avi") || name.endsWith(".h264") || name.endsWith(".h265");
    }
}
