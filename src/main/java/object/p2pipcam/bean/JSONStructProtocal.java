/*
 * Holds the camera's JSON configuration groups as mutable structs. A struct is filled from a
 * reply, edited, and then written back as the body of the matching set. Parsing uses org.json's
 * opt getters, so a missing or mistyped key gives 0, false, "" or the stated fallback instead of
 * throwing. The motion-alarm struct is built from the smaller ones: its Operation holds snapshot,
 * recording, I/O, preset and audio parts, and its Week holds seven per-day schedules. Every struct
 * is an inner, non-static class, so it needs an enclosing instance, as in new
 * JSONStructProtocal().new IPCNetMdAlarmCfg_st().
 */
package object.p2pipcam.bean;

import org.json.JSONArray;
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

    /** Image colour settings (the camera's "Image" group). */
    public class IPCNetCamColorCfg_st {
        /**
         * The JSON key is read with this same spelling, so the field name and the key have to stay
         * in step.
         */
        public int Saturtion;
        public int Brightness;
        public int Contrast;
        public int Acutance;
        public boolean HFlip;
        public boolean VFlip;

        /**
         * Every field is overwritten: a key the reply lacks sets its int to 0 and its flag to
         * false instead of keeping the old value.
         */
        public void parseJSON(JSONObject json) {
            Saturtion = json.optInt("Saturtion");
            Brightness = json.optInt("Brightness");
            Contrast = json.optInt("Contrast");
            Acutance = json.optInt("Acutance");
            HFlip = json.optBoolean("HFlip");
            VFlip = json.optBoolean("VFlip");
        }
    }

    /** The alarm schedule of one weekday; periods are hhmmss spans. */
    public class IPCNetTimerCfg_st {
        /**
         * Index of this day in the enclosing Week array, 0 to 6, set by IPCNetMdAlarmCfg_st.
         */
        public int Day;
        public boolean Enable;
        public List<IPCNetPeriod_st> Period = new ArrayList<IPCNetPeriod_st>();

        /**
         * Day and Enable keep their current values when their keys are absent. Periods are
         * appended, not replaced, so a struct parsed twice holds both sets of spans;
         * IPCNetMdAlarmCfg_st builds a fresh struct for each parse.
         */
        void parseJSON(JSONObject json) {
            Day = json.optInt("Day", Day);
            Enable = json.optBoolean("Enable", Enable);
            JSONArray periods = json.optJSONArray("Period");
            for (int i = 0; periods != null && i < periods.length(); i++) {
                IPCNetPeriod_st p = new IPCNetPeriod_st();
                p.Start = periods.optJSONObject(i).optInt("Start");
                p.End = periods.optJSONObject(i).optInt("End");
                Period.add(p);
            }
        }

        /**
         * Writes the shape that parseJSON reads. For example, Day 1, enabled, with one span from
         * 8:00 to 18:00, becomes {"Day":1,"Enable":true,"Period":[{"Start":80000,"End":180000}]}.
         */
        JSONObject toJSON() throws JSONException {
            JSONArray periods = new JSONArray();
            for (IPCNetPeriod_st p : Period) {
                periods.put(new JSONObject().put("Start", p.Start).put("End", p.End));
            }
            return new JSONObject().put("Day", Day).put("Enable", Enable).put("Period", periods);
        }
    }

    /** Where alarm snapshots or recordings are uploaded. */
    public class IPCNetUploadCfg_st {
        public boolean Local;
        public boolean FTP;
        public boolean Email;
        public boolean Cloud;
        public boolean P2P;

        /**
         * A missing flag is read as false, so an empty object turns every upload target off.
         */
        void parseJSON(JSONObject json) {
            Local = json.optBoolean("Local");
            FTP = json.optBoolean("FTP");
            Email = json.optBoolean("Email");
            Cloud = json.optBoolean("Cloud");
            P2P = json.optBoolean("P2P");
        }

        JSONObject toJSON() throws JSONException {
            return new JSONObject().put("Local", Local).put("FTP", FTP).put("Email", Email).put("Cloud", Cloud).put("P2P", P2P);
        }
    }

    /** What the camera does when an alarm triggers. */
    public class IPCNetAlarmTriggerOperation_st {
        public class SnapCfg_st {
            public boolean Enable;
            /** 1 to 5 pictures, Interval ms apart (500-2000). */
            public int PicNum = 1;
            public int Interval = 1000;
            public IPCNetUploadCfg_st UploadCfg = new IPCNetUploadCfg_st();
        }

        public class RecCfg_st {
            public boolean Enable;
            /** Seconds recorded (5-60), and seconds kept from before the alarm (0-15). */
            public int RecTime = 10;
            public int PreRecTime = 0;
            public IPCNetUploadCfg_st UploadCfg = new IPCNetUploadCfg_st();
        }

        public class IOCfg_st {
            public int AlarmLevel;
            public int Delay;
            public boolean Enable;
        }

        public class PresetInfo_st {
            public int PresetId;
            public String PresetName = "";
        }

        public class AlarmAudio_st {
            public boolean Enable;
        }

        public SnapCfg_st SnapCfg = new SnapCfg_st();
        public RecCfg_st RecCfg = new RecCfg_st();
        public IOCfg_st IOCfg = new IOCfg_st();
        public PresetInfo_st PresetInfo = new PresetInfo_st();
        public AlarmAudio_st AlarmAudio = new AlarmAudio_st();

        /**
         * Each group is read only when its object is present; an absent group keeps the values the
         * struct already had. Inside a present group, absent keys fall back to the fields'
         * starting values: PicNum 1, Interval 1000, RecTime 10, and 0, false or "" elsewhere.
         */
        void parseJSON(JSONObject json) {
            JSONObject o = json.optJSONObject("SnapCfg");
            if (o != null) {
                SnapCfg.Enable = o.optBoolean("Enable");
                SnapCfg.PicNum = o.optInt("PicNum", 1);
                SnapCfg.Interval = o.optInt("Interval", 1000);
                // A group without UploadCfg is parsed from an empty object, which clears all five
                // upload targets.
                SnapCfg.UploadCfg.parseJSON(o.optJSONObject("UploadCfg") == null ? new JSONObject() : o.optJSONObject("UploadCfg"));
            }
            o = json.optJSONObject("RecCfg");
            if (o != null) {
                RecCfg.Enable = o.optBoolean("Enable");
                RecCfg.RecTime = o.optInt("RecTime", 10);
                RecCfg.PreRecTime = o.optInt("PreRecTime");
                RecCfg.UploadCfg.parseJSON(o.optJSONObject("UploadCfg") == null ? new JSONObject() : o.optJSONObject("UploadCfg"));
            }
            o = json.optJSONObject("IOCfg");
            if (o != null) {
                IOCfg.AlarmLevel = o.optInt("AlarmLevel");
                IOCfg.Delay = o.optInt("Delay");
                IOCfg.Enable = o.optBoolean("Enable");
            }
            o = json.optJSONObject("PresetInfo");
            if (o != null) {
                PresetInfo.PresetId = o.optInt("PresetId");
                PresetInfo.PresetName = o.optString("PresetName");
            }
            o = json.optJSONObject("AlarmAudio");
            if (o != null) {
                AlarmAudio.Enable = o.optBoolean("Enable");
            }
        }

        /**
         * All five groups are always written, so a group the reply lacked is sent with its current
         * or default values.
         */
        JSONObject toJSON() throws JSONException {
            return new JSONObject()
                    .put("SnapCfg", new JSONObject().put("Enable", SnapCfg.Enable).put("PicNum", SnapCfg.PicNum)
                            .put("Interval", SnapCfg.Interval).put("UploadCfg", SnapCfg.UploadCfg.toJSON()))
                    .put("RecCfg", new JSONObject().put("Enable", RecCfg.Enable).put("RecTime", RecCfg.RecTime)
                            .put("PreRecTime", RecCfg.PreRecTime).put("UploadCfg", RecCfg.UploadCfg.toJSON()))
                    .put("IOCfg", new JSONObject().put("AlarmLevel", IOCfg.AlarmLevel).put("Delay", IOCfg.Delay).put("Enable", IOCfg.Enable))
                    .put("PresetInfo", new JSONObject().put("PresetId", PresetInfo.PresetId).put("PresetName", PresetInfo.PresetName))
                    .put("AlarmAudio", new JSONObject().put("Enable", AlarmAudio.Enable));
        }
    }

    /**
     * The motion-alarm configuration, in the shape of the camera's reply 1069:
     * {"Alarm":{"Enable","Type","md":{"Sensitive","Vi","Area":{"BitMask":[6]}},"Operation":{...},"Week":[7]}}.
     */
    public class IPCNetMdAlarmCfg_st {
        public class Area_st {
            /** 6 rows of 32 cells; a set bit watches that cell. */
            public int[] BitMask = new int[6];
        }

        public class Md_st {
            /** 1 to 10. */
            public int Sensitive = 5;
            /** The video input watched. */
            public int Vi;
            public Area_st Area = new Area_st();
        }

        public boolean Enable;
        public String Type = "md";
        public Md_st md = new Md_st();
        public IPCNetAlarmTriggerOperation_st Operation = new IPCNetAlarmTriggerOperation_st();
        public IPCNetTimerCfg_st[] Week = new IPCNetTimerCfg_st[7];

        /**
         * Fills Week up front, so an unparsed struct can still be serialized and read.
         */
        public IPCNetMdAlarmCfg_st() {
            for (int i = 0; i < Week.length; i++) {
                Week[i] = new IPCNetTimerCfg_st();
                Week[i].Day = i;
            }
        }

        /** A reply without "Alarm" (such as a set's {"ret":0}) changes nothing. */
        public void parseJSON(JSONObject json) {
            JSONObject alarm = json.optJSONObject("Alarm");
            if (alarm == null) {
                return;
            }
            // Once "Alarm" is present, Enable and Type are always rewritten: an absent Enable
            // becomes false and an absent Type becomes "md".
            Enable = alarm.optBoolean("Enable");
            Type = alarm.optString("Type", "md");
            JSONObject m = alarm.optJSONObject("md");
            if (m != null) {
                // Sensitive keeps its current value (5 on a new struct) when absent, while an
                // absent Vi becomes 0.
                md.Sensitive = m.optInt("Sensitive", md.Sensitive);
                md.Vi = m.optInt("Vi");
                // Rows are read only as far as both arrays reach, so extra rows are ignored and
                // rows the reply lacks keep their old bits. optLong plus the cast keeps the low 32
                // bits, so a row sent as 4294967295 (all 32 cells) is stored, and later written
                // back, as -1.
                JSONArray mask = m.optJSONObject("Area") == null ? null : m.optJSONObject("Area").optJSONArray("BitMask");
                for (int i = 0; mask != null && i < md.Area.BitMask.length && i < mask.length(); i++) {
                    md.Area.BitMask[i] = (int) mask.optLong(i);
                }
            }
            // Without "Operation" the previous trigger actions stay as they are.
            if (alarm.optJSONObject("Operation") != null) {
                Operation.parseJSON(alarm.optJSONObject("Operation"));
            }
            // Every slot gets a fresh schedule before parsing, because IPCNetTimerCfg_st.parseJSON
            // appends periods. Days the reply does not cover end up disabled with no periods but
            // keep their Day index.
            JSONArray week = alarm.optJSONArray("Week");
            for (int i = 0; i < Week.length; i++) {
                Week[i] = new IPCNetTimerCfg_st();
                Week[i].Day = i;
                if (week != null && i < week.length()) {
                    Week[i].parseJSON(week.optJSONObject(i));
                }
            }
        }

        /**
         * Produces the same {"Alarm":{...}} shape that parseJSON reads, so a parsed and edited
         * struct can be sent back whole.
         */
        public String toJSONString() {
            try {
                JSONArray mask = new JSONArray();
                for (int bits : md.Area.BitMask) {
                    mask.put(bits);
                }
                JSONArray week = new JSONArray();
                for (IPCNetTimerCfg_st day : Week) {
                    week.put(day == null ? new JSONObject() : day.toJSON());
                }
                JSONObject alarm = new JSONObject().put("Enable", Enable).put("Type", Type)
                        .put("md", new JSONObject().put("Sensitive", md.Sensitive).put("Vi", md.Vi).put("Area", new JSONObject().put("BitMask", mask)))
                        .put("Operation", Operation.toJSON()).put("Week", week);
                return new JSONObject().put("Alarm", alarm).toString();
            } catch (JSONException e) {
                // The checked JSONException is rethrown unchecked, so callers need no try block.
                throw new IllegalStateException(e);
            }
        }
    }

    /** The camera's recording setting (reply 1073): full-time recording and the card it records to. */
    public class IPCNetRecordCfg2_st {
        public class DiskInfo_st {
            public String Path = "";
        }

        public boolean Enable;
        public DiskInfo_st DiskInfo = new DiskInfo_st();

        /** False when the reply is not a record configuration. */
        public boolean parseJSON(JSONObject json) {
            // The presence of "Enable" is the only test, so a {"ret":0} set reply returns false
            // and leaves the struct untouched.
            if (!json.has("Enable")) {
                return false;
            }
            Enable = json.optBoolean("Enable");
            // Path keeps its old value when DiskInfo is absent; when DiskInfo is present without
            // Path, it becomes "".
            if (json.optJSONObject("DiskInfo") != null) {
                DiskInfo.Path = json.optJSONObject("DiskInfo").optString("Path");
            }
            return true;
        }

        public String toJSONString() {
            try {
                return new JSONObject().put("Enable", Enable).put("DiskInfo", new JSONObject().put("Path", DiskInfo.Path)).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The camera's PTZ preset positions (reply 1477). */
    public class IPCNETPrePointList_st {
        public List<JSONObject> PrePoints = new ArrayList<JSONObject>();

        public void parseJSON(JSONObject json) {
            // Cleared first, so each parse replaces the list. An entry that is not an object is
            // added as null, since optJSONObject returns null for it.
            PrePoints.clear();
            JSONArray list = json.optJSONArray("PrePointList");
            for (int i = 0; list != null && i < list.length(); i++) {
                PrePoints.add(list.optJSONObject(i));
            }
        }
    }

    /** The request body for the record configuration of video input Vi. */
    public class IPCNetRecordGetCfg_st {
        public int Vi = 0;

        /**
         * A new struct yields {"Vi":0}. If put throws, the trace is printed and the object built
         * so far is returned.
         */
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

    /** A change of the camera's login ("Op":"Change" with the new "Passwd"), answered by 1023. */
    public class IPCNetUserInfo_st {
        public String Op;
        public String Passwd;

        /**
         * A null Op or Passwd leaves that key out, because JSONObject.put with a null value
         * removes the mapping.
         */
        public String toJSONString() {
            try {
                return new JSONObject().put("Op", Op).put("Passwd", Passwd).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The camera's mobile network (reply 1047). */
    public class IPCNetMobileNetworkInfo_st {
        public String ICCID;

        public void parseJSON(JSONObject json) {
            // Null when the reply has no ICCID key, so a missing key can be told apart from a
            // present one.
            ICCID = json.has("ICCID") ? json.optString("ICCID") : null;
        }
    }
}
