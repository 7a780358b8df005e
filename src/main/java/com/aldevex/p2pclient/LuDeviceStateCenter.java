/*
 * Keeps the last known connection state for each camera id in one shared instance and turns it
 * into a short status text. updateState and resetState change the map under its lock, then
 * broadcast "camera_status_change" with the id as "devid" outside the lock. initDeviceStateCenter
 * must be called first: without a context, changes are still stored but nothing is broadcast.
 */
package com.aldevex.p2pclient;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Connection state of each camera. Every change is broadcast as "camera_status_change" with the
 * camera's "devid".
 */
public class LuDeviceStateCenter {

    /**
     * Returned for ids with no stored state.
     */
    public static final int STATE_NONE = -1;
    public static final int STATE_CONNECTING = 0;
    public static final int STATE_ONLINE = 2;
    public static final int STATE_INVALID_ID = 5;
    public static final int STATE_DEVICE_OFFLINE = 6;
    public static final int STATE_WRONG_PWD = 9;
    public static final int STATE_NO_NETWORK = 12;

    private static final LuDeviceStateCenter mInstance = new LuDeviceStateCenter();

    /**
     * Context used to send broadcasts; null until initDeviceStateCenter is called.
     */
    private Context mContext;
    private final Map<String, Integer> mStates = new HashMap<String, Integer>();

    public static LuDeviceStateCenter getInstance() {
        return mInstance;
    }

    public void initDeviceStateCenter(Context context) {
        mContext = context;
    }

    public void updateState(int state, String did) {
        synchronized (mStates) {
            mStates.put(did, state);
        }
        notifyChange(did);
    }

    /**
     * Forgets the id, so it then reads as STATE_NONE and shows as "Offline".
     */
    public void resetState(String did) {
        synchronized (mStates) {
            mStates.remove(did);
        }
        notifyChange(did);
    }

    public int stateForDevID(String did) {
        synchronized (mStates) {
            Integer state = mStates.get(did);
            return state == null ? STATE_NONE : state;
        }
    }

    public String errorForDevid(String did) {
        // Codes without a case, including STATE_DEVICE_OFFLINE, STATE_NONE and any other number,
        // read "Offline"; for example, both 6 and -1 give "Offline".
        switch (stateForDevID(did)) {
            case STATE_CONNECTING:
                return "Connecting";
            case STATE_ONLINE:
                return "Online";
            case STATE_INVALID_ID:
                return "Invalid camera ID";
            case STATE_WRONG_PWD:
                return "Wrong password";
            case STATE_NO_NETWORK:
                return "No network";
            default:
                return "Offline";
        }
    }

    private void notifyChange(String did) {
        if (mContext != null) {
            mContext.sendBroadcast(new Intent("camera_status_change").putExtra("devid", did));
        }
    }
}
