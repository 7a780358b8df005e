package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging's registration (com.google.firebase:firebase-messaging is
 * served, but its token comes from Google's servers for the app's own Firebase project): hands back
 * this installation's FCM token, made once and kept.
 */
public class FcmRegistry {

    public static String register(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("fcm_registry", Context.MODE_PRIVATE);
        String token = prefs.getString("fcm_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("fcm_token", token).commit();
        }
        return token;
    }
}
