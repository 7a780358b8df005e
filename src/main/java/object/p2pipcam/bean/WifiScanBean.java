package object.p2pipcam.bean;

import org.json.JSONObject;

/**
 * A Wi-Fi network the camera sees (one entry of its "WifiList").
 */
public class WifiScanBean {
    private final String mSsid;
    private final String mSecurity;
    private final int mSignal;
    public boolean connected;
    public String IP, Netmask, Getway, DNS1, DNS2;
    /** 1 while the camera is on this network (its addresses are then shown). */
    public int Flag;
    public boolean dhcp;

    public WifiScanBean(JSONObject json) {
        mSsid = json.optString("SSID");
        mSecurity = json.optString("Security");
        mSignal = json.optInt("Signal");
        connected = json.optBoolean("Connected");
        IP = json.optString("IP");
        Netmask = json.optString("Netmask");
        Getway = json.optString("Gateway");
        DNS1 = json.optString("DNS1");
        DNS2 = json.optString("DNS2");
        dhcp = json.optBoolean("DHCP", true);
        Flag = connected ? 1 : 0;
    }

    public String getSsid() {
        return mSsid;
    }

    public String getSecurity() {
        return mSecurity;
    }

    /** Signal strength 0-100. */
    public int getDbm0() {
        return mSignal;
    }
}
