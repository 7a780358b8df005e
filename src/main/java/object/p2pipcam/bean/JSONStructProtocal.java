package object.p2pipcam.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's JSON configuration groups, one inner struct each.
 */
public class JSONStructProtocal {

    public class MSG_LOGIN_t {
    }

    public class IPCNetAlarmMsgReport_st {
    }

    /** Image colour settings. */
    public class IPCNetCamColorCfg_st {
        public int Saturtion;
        public int Brightness;
        public int Contrast;
        public int Acutance;
    }

    /** The alarm schedule of one weekday. */
    public class IPCNetTimerCfg_st {
        public int Day;
        public boolean Enable;
        public List<IPCNetPeriod_st> Period = new ArrayList<IPCNetPeriod_st>();
    }

    /** Where alarm snapshots or recordings are uploaded. */
    public class IPCNetUploadCfg_st {
        public boolean Local;
        public boolean FTP;
        public boolean Email;
        public boolean Cloud;
        public boolean P2P;
    }

    /** What the camera does when an alarm triggers. */
    public class IPCNetAlarmTriggerOperation_st {
    }

    /** The request body for the record configuration of video input Vi. */
    public class IPCNetRecordGetCfg_st {
        public int Vi = 0;

        public String toJSONString() {
            JSONObject json = new JSONObject();
            try {
                json.put("Vi", Vi);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }
    }

    /** The camera's mobile network (reply 1047). */
    public class IPCNetMobileNetworkInfo_st {
        public String ICCID;

        public void parseJSON(JSONObject json) {
            ICCID = json.has("ICCID") ? json.optString("ICCID") : null;
        }
    }
}
