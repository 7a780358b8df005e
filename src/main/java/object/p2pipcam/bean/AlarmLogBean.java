package object.p2pipcam.bean;

import android.database.Cursor;

import object.p2pipcam.utils.LuUtil;

/**
 * One alarm message, read from a row of the alarm log table.
 */
public class AlarmLogBean {
    public long msgid;
    public String did;
    public String msgType;
    /** "yyyy-MM-dd" */
    public String dateStr;
    public String datetimeStr;
    /** Picture path on the device, for example ".../alarmpic/123_0.i264". */
    public String picRes;
    /** Local path without the extension, ending in "."; the downloaded picture gets its own extension. */
    public String picLocalPathPrefix;
    /** The local JPEG the picture is shown from. */
    public String picLocalPath;
    public boolean isDownloading = false;
    public int mDownloadProgress = 0;

    public AlarmLogBean(Cursor cursor) {
        msgid = cursor.getLong(cursor.getColumnIndex("id"));
        did = cursor.getString(cursor.getColumnIndex("did"));
        msgType = cursor.getString(cursor.getColumnIndex("msgType"));
        String date = cursor.getString(cursor.getColumnIndex("date"));
        dateStr = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
        datetimeStr = dateStr + " " + cursor.getString(cursor.getColumnIndex("time"));
        picRes = cursor.getString(cursor.getColumnIndex("picRes"));
        // The name keeps the device's "<alarmTime>_" so a finished download maps back to this row.
        String name = LuUtil.lastPathComponent(picRes);
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            name = name.substring(0, dot);
        }
        picLocalPathPrefix = LuUtil.g_ROOT_PATH + "ipcam/" + did + "/alarmpic/" + name + ".";
        picLocalPath = picLocalPathPrefix + "jpg";
    }
}
