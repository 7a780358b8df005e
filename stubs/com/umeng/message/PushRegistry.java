package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the push SDK's registration: hands back this installation's device token, made once
 * and kept.
 */
public class PushRegistry {

    public static String register(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("push_registry", Context.MODE_PRIVATE);
        String token = prefs.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_token", token).commit();
        }
        return token;
    }
}
