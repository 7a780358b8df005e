/*
 * Handles taps on push notifications and routes the device id they carry to the login screen. If
 * LoginActivity.mSelf is null, LoginActivity is started with the id under "devid"; otherwise the
 * id goes straight to its onMessage. onCreate reads the id from a plain "devid" extra. onMessage
 * digs the id out of the nested JSON message body and then closes this activity.
 */
package com.aldevex.p2pclient;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.umeng.message.UmengNotifyClickActivity;

import object.p2pipcam.utils.LuUtil;

import org.json.JSONObject;

public class PushActivity extends UmengNotifyClickActivity {

    private static final String TAG = "PushActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "....onCreate....." + getIntent());
        if (getIntent() != null) {
            String did = getIntent().getStringExtra("devid");
            if (did != null) {
                Log.d(TAG, "will open video by PushActivity onCreate " + did);
                // A null mSelf means no LoginActivity instance is registered, so one is launched
                // with the id in its bundle instead of being called directly.
                if (LoginActivity.mSelf == null) {
                    Bundle mBundle = new Bundle();
                    mBundle.putString("devid", did);
                    LuUtil.gotoActivity(getApplicationContext(), LoginActivity.class, mBundle);
                } else
                    LoginActivity.mSelf.onMessage(did, null);
            }
        }
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        Log.d(TAG, "........." + intent);
        try {
            String body = intent.getStringExtra("body");
            Log.d(TAG, "========body " + body);
            // The body nests three levels. Its "extra" object holds an "extra" value whose JSON
            // text holds "deviceReport", and that JSON text holds "did". Each text level is parsed
            // again with new JSONObject.
            JSONObject extraObject = new JSONObject(body).getJSONObject("extra");
            Log.d(TAG, "========extra " + extraObject);
            String extra = extraObject.getString("extra");
            JSONObject jsonObject = new JSONObject(extra);
            String device = jsonObject.getString("deviceReport");
            JSONObject deviceObject = new JSONObject(device);
            String did = deviceObject.getString("did");

            Log.d(TAG, "will open video by PushActivity onMessage " + did);
            if (LoginActivity.mSelf == null) {
                Bundle mBundle = new Bundle();
                mBundle.putString("devid", did);
                LuUtil.gotoActivity(getApplicationContext(), LoginActivity.class, mBundle);
            } else
                LoginActivity.mSelf.onMessage(did, jsonObject);

        } catch (Exception e) {
            // A missing key, a null body or malformed JSON lands here and is only logged, so no
            // screen opens, but finish still runs below.
            e.printStackTrace();
        }

        finish();
    }
}
