/*
 * Reads the camera's Dev.Info with one request and shows its date, time and zone as one line; the
 * reply id is the request id plus one. Sync builds a Dev.Info object from the phone's clock, sends
 * it and then requests Dev.Info again, so the shown line is refreshed from the camera's answer. An
 * unknown camera closes the screen before any request is made.
 */
package com.aldevex.p2pclient;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import object.p2pipcam.utils.Cmds;
import object.p2pipcam.utils.ServiceStub;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The camera's date, time and time zone; "sync" sets them from the phone.
 */
public class SettingDateActivity extends BaseActivity {

    /**
     * Both reading and writing treat the camera's date fields as Europe/London wall-clock time.
     */
    private static final TimeZone LONDON = TimeZone.getTimeZone("Europe/London");
    private String strDID;

    private final ServiceStub mServiceStub = new ServiceStub() {
        @Override
        public void onMessageRecieve(String did, int msgId, final String json) {
            // Only this camera's Dev.Info reply is handled. It runs on the UI thread because show
            // builds views.
            if (did.equals(strDID) && msgId == Cmds.DEV_INFO_GET + 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show(json);
                    }
                });
            }
        }
    };

    /** zone: the offset from GMT in 12-minute steps, as cameras count it (40 is GMT+08:00). */
    public static String getTimeZoneString(int zone) {
        // Each step is 12 minutes, so zone 40 gives 480 minutes, "GMT+08:00", and zone -20 gives
        // "GMT-04:00". The sign comes from zone, and the hours and minutes come from its
        // magnitude.
        int minutes = Math.abs(zone) * 12;
        return String.format(Locale.US, "GMT%s%02d:%02d", zone < 0 ? "-" : "+", minutes / 60, minutes % 60);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting_group);
        strDID = getIntent().getStringExtra("cameraid");
        ((TextView) findViewById(R.id.tv_camera_setting)).setText(R.string.setting_time);
        ((TextView) findViewById(R.id.ok)).setText("Sync with the phone");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncWithPhone();
            }
        });
        // An unknown camera gets a toast and no request.
        if (BridgeService.mSelf.getCamera(strDID) == null) {
            Toast.makeText(this, R.string.unknow_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Cmds.getDevInfo(mServiceStub, strDID);
    }

    @Override
    protected void onDestroy() {
        BridgeService.mSelf.removeServiceStub(mServiceStub);
        super.onDestroy();
    }

    private void show(String json) {
        try {
            JSONObject info = new JSONObject(json).getJSONObject("Dev.Info");
            JSONObject d = info.getJSONObject("Date");
            JSONObject t = info.getJSONObject("Time");
            // the camera's fields are Europe/London wall-clock time, as SettingActivity reads them
            Calendar c = Calendar.getInstance(LONDON);
            // Calendar months count from 0, while the camera's count from 1.
            c.set(d.getInt("Year"), d.getInt("Mon") - 1, d.getInt("Day"), t.getInt("Hour"), t.getInt("Min"), t.getInt("Sec"));
            TextView tv = new TextView(this);
            tv.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ", Locale.US).format(c.getTime()) + getTimeZoneString(info.getInt("TimeZone")));
            ((android.view.ViewGroup) findViewById(R.id.setting_fields)).removeAllViews();
            ((android.view.ViewGroup) findViewById(R.id.setting_fields)).addView(tv);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Sends the phone's time and zone, then reads the camera's clock back. */
    private void syncWithPhone() {
        Calendar c = Calendar.getInstance(LONDON);
        try {
            JSONObject info = new JSONObject()
                    .put("TimeZone", TimeZone.getDefault().getOffset(c.getTimeInMillis()) / 720000)
                    .put("Date", new JSONObject().put("Year", c.get(Calendar.YEAR)).put("Mon", c.get(Calendar.MONTH) + 1).put("Day", c.get(Calendar.DAY_OF_MONTH)))
                    .put("Time", new JSONObject().put("Hour", c.get(Calendar.HOUR_OF_DAY)).put("Min", c.get(Calendar.MINUTE)).put("Sec", c.get(Calendar.SECOND)));
            Cmds.setDevInfo(mServiceStub, strDID, new JSONObject().put("Dev.Info", info).toString());
            // Reading back makes the screen show what the camera now holds.
            Cmds.getDevInfo(mServiceStub, strDID);
            // This toast follows the send itself, not a reply from the camera.
            Toast.makeText(this, R.string.eth_setparams_ok, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
