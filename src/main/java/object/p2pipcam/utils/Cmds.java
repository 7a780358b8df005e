package object.p2pipcam.utils;

import com.aldevex.p2pclient.BridgeService;

import fenzhi.nativecaller.NativeCaller;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON commands sent to a camera. A reply comes back to the registered ServiceStubs as
 * command number + 1 where the camera answers.
 */
public class Cmds {

    public static final int DEV_INFO_GET = 1094;
    public static final int DEV_INFO_SET = 1096;
    public static final int USER_INFO_SET = 1022;
    public static final int MOTION_ALARM_GET = 1068;
    public static final int MOTION_ALARM_SET = 1066;
    public static final int RECORD_CFG_GET = 1072;
    public static final int RECORD_CFG_SET = 1070;
    public static final int RECORD_INFO_GET = 1074;
    public static final int REMOTE_FILE_OP = 1080;
    public static final int REMOTE_MEDIA_OP = 1082;
    public static final int REMOTE_FILE_SEEK = 1084;
    public static final int DEV_REC_OP = 1086;
    public static final int REBOOT = 1098;
    public static final int RESTORE_FACTORY = 1100;

    /** Settings groups: get n is answered n+1 with {"Group":{...}}; set n+2 is answered n+3 with {"ret"}. */
    public static final int MAIL = 1200, FTP = 1204, SDCARD = 1208, SDCARD_OLD = 1212, ETHERNET = 1216,
            MOBILE_NET = 1220, OSD = 1224, OSD_OLD = 1228, SENSOR = 1232, LED = 1236, AUDIO = 1240,
            VIDEO_ENCODE = 1244, NETWORK_STRATEGY = 1248, CAM_TRACK = 1252, WIFI = 1256, IMAGE = 1304, NIGHT = 1312;
    public static final int PTZ_CONTROL = 1300, PTZ_CRUISE = 1302, IMAGE_DEFAULT = 1308, COMPONENTS = 1547;

    private static void send(ServiceStub stub, String did, int cmd, String json) {
        if (stub != null) {
            BridgeService.mSelf.setServiceStub(stub);
        }
        NativeCaller.sendJsonCmd(did, cmd, json);
    }

    private static String json(Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static void getConfig(ServiceStub stub, String did, int group) {
        send(stub, did, group, "null");
    }

    public static void setConfig(ServiceStub stub, String did, int group, String json) {
        send(stub, did, group + 2, json);
    }

    /** dir 0 up, 2 down, 4 left, 6 right; start false stops. */
    public static void ptzControl(ServiceStub stub, String did, boolean start, int dir) {
        send(stub, did, PTZ_CONTROL, start ? json("Op", "Start", "Dir", dir) : json("Op", "Stop"));
    }

    public static void ptzCruise(ServiceStub stub, String did, boolean vertical) {
        send(stub, did, PTZ_CRUISE, json("Vertical", vertical));
    }

    /** The camera answers with its image settings (IMAGE + 1). */
    public static void restoreImageSetting(ServiceStub stub, String did) {
        send(stub, did, IMAGE_DEFAULT, "null");
    }

    /** Asks the camera for its components; they come back as 1548 reports. */
    public static void getComponents(ServiceStub stub, String did) {
        send(stub, did, COMPONENTS, "{\"op\":\"list_all\"}");
    }

    public static void getDevInfo(ServiceStub stub, String did) {
        send(stub, did, DEV_INFO_GET, "null");
    }

    public static void setDevInfo(ServiceStub stub, String did, String json) {
        send(stub, did, DEV_INFO_SET, json);
    }

    public static void rebootDevice(ServiceStub stub, String did) {
        send(stub, did, REBOOT, "null");
    }

    public static void restoreDeviceFactorySetting(ServiceStub stub, String did) {
        send(stub, did, RESTORE_FACTORY, "null");
    }

    public static void setSetUserInfo(ServiceStub stub, String did, String json) {
        send(stub, did, USER_INFO_SET, json);
    }

    public static void getMoveAlarmSetting(ServiceStub stub, String did) {
        send(stub, did, MOTION_ALARM_GET, "{\"Type\":\"md\"}");
    }

    public static void setMoveAlarmSetting(ServiceStub stub, String did, String json) {
        send(stub, did, MOTION_ALARM_SET, json);
    }

    /** Old-protocol cameras take the same request. */
    public static void getAvRecorderConf(ServiceStub stub, boolean oldProtocal, String did, String json) {
        send(stub, did, RECORD_CFG_GET, json);
    }

    public static void setAvRecorderConf(ServiceStub stub, String did, String json) {
        send(stub, did, RECORD_CFG_SET, json);
    }

    /** The recording periods of one day (yyyymmdd) on the camera's card. */
    public static void GetRemoteRecordInfo(ServiceStub stub, String did, int vi, int date) {
        send(stub, did, RECORD_INFO_GET, json("Vi", vi, "Date", date));
    }

    /** op 6 stop, 14 restore the default file, 20 pause or resume. */
    public static void RemoteFileOp(ServiceStub stub, String did, int vi, String path, int op) {
        send(stub, did, REMOTE_FILE_OP, json("Vi", vi, "Path", path, "Op", op));
    }

    /** op 2 backward, 4 forward, at speed 0-4. */
    public static void RemoteMediaOp(ServiceStub stub, String did, int vi, String path, int op, int speed) {
        send(stub, did, REMOTE_MEDIA_OP, json("Vi", vi, "Path", path, "Op", op, "Speed", speed));
    }

    /** offset in microseconds from the start of the file. */
    public static void RemoteFileSeek(ServiceStub stub, String did, int vi, String path, int offset) {
        send(stub, did, REMOTE_FILE_SEEK, json("Vi", vi, "Path", path, "Offset", offset));
    }

    /** Plays the camera's recording from date (yyyymmdd) and time (hhmmss). */
    public static void DevRecOp(ServiceStub stub, String did, int vi, int date, int time, int op) {
        send(stub, did, DEV_REC_OP, json("Vi", vi, "Date", date, "Time", time, "Op", op));
    }
}
