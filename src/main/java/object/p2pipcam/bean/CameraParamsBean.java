package object.p2pipcam.bean;

import com.aldevex.p2pclient.BridgeService;
import com.aldevex.p2pclient.LuDeviceStateCenter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One camera: its account data, what it reported at login, and its cached configuration.
 */
public class CameraParamsBean {
    public String did;
    public String name;
    public String user = "admin";
    public String pwd;

    public int p2p_mode = -1;
    /** LAN, P2P or RELAY: what p2p_mode means for this camera. */
    public String p2pModeName;
    /** 2: needs a login to the camera after the connection; 3: none. */
    public int devType = 0;
    public boolean isLogining = false;
    public boolean isUpdateing = false;
    public int mLoginTryTimes = 0;
    /** The camera speaks the old protocol (its resolutions say "heigh"). */
    public boolean oldProtocal = false;

    public VideoInputInfo[] mVideoInputInfo = null;
    public String area = null;
    public List<AppHotKey> HotKeyList = new ArrayList<AppHotKey>();
    public List<String> FuncList = new ArrayList<String>();
    public String app_ver = "";
    public String pid = "";
    public String sys_ver = "";
    public String mDevModel = null;

    /** The camera's motion-alarm (reply 1069) and record (reply 1073) configurations. */
    public JSONObject mMotionAlarmJson = null;
    public JSONObject mRecordCfgJson = null;

    public int mPicNum = 0;
    public int mVideoNum = 0;

    /** Data the app keeps for this camera on the server, such as the SIM card's ICCID. */
    public JSONObject userCustomJson = new JSONObject();

    private final DevComponentStateContainer mDevComponentStateContainer = new DevComponentStateContainer(this);

    public class VideoInputInfo {
        public ResolutionInfo[] mResInfo;
    }

    public class ResolutionInfo {
        public int width;
        public int height;
    }

    public class AppHotKey {
        public String Name;
        public int Max;
        public int Min;
        public int Value;
    }

    public CameraParamsBean(BridgeService service) {
    }

    public CameraParamsBean(String name, String did, String user, String pwd) {
        this.name = name;
        this.did = did;
        this.user = user;
        this.pwd = pwd;
    }

    /** One element of the server's device list. */
    public CameraParamsBean(JSONObject json) {
        did = json.optString("did");
        name = json.optString("name", did);
        pwd = json.optString("password");
        Object custom = json.opt("userCustomJson");
        try {
            if (custom instanceof JSONObject) {
                userCustomJson = (JSONObject) custom;
            } else if (custom instanceof String && ((String) custom).length() > 0) {
                userCustomJson = new JSONObject((String) custom);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    /** The connection state kept by LuDeviceStateCenter. */
    public int getStatus() {
        return LuDeviceStateCenter.getInstance().stateForDevID(did);
    }

    /** A null argument keeps the old value. */
    public void updateCamera(String name, String user, String pwd) {
        if (name != null) {
            this.name = name;
        }
        if (user != null) {
            this.user = user;
        }
        if (pwd != null) {
            this.pwd = pwd;
        }
    }

    public String getCustomICCID() {
        return userCustomJson.has("ICCID") ? userCustomJson.optString("ICCID") : null;
    }

    public void updateCustomICCID(String iccid) {
        try {
            userCustomJson.put("ICCID", iccid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The SIM card the account bought data for, kept on the server with the camera. */
    public String getBindedICCID() {
        return userCustomJson.has("BindedICCID") ? userCustomJson.optString("BindedICCID") : null;
    }

    public boolean isBindedICCID() {
        return getBindedICCID() != null;
    }

    /** The camera has a 4G modem, so data can be topped up. */
    public boolean support4GCharge() {
        return FuncList.contains("4G");
    }

    /** The camera's live components (battery, lights, ...), as its 1548 reports describe them. */
    public DevComponentStateContainer getDevComponentStateContainer() {
        return mDevComponentStateContainer;
    }

    /** Hands a 1548 component report to this camera's component container. */
    public void addOrUpdateDevComponentState(String json) {
        mDevComponentStateContainer.addOrUpdateDevComponentState(did, json);
    }
}
