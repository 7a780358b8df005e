package com.aldevex.p2pclient;

import android.os.Bundle;

import object.p2pipcam.bean.CameraParamsBean;

/**
 * The camera's name, user and password as the app keeps them (result 1 when saved).
 */
public class SettingUserActivity extends AddDeviceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CameraParamsBean cpb = BridgeService.mSelf.getCamera(getIntent().getStringExtra("cameraid"));
        if (cpb != null) {
            getIntent().putExtra("camera_option", 2).putExtra("camera_name", cpb.name)
                    .putExtra("camera_user", cpb.user).putExtra("camera_pwd", cpb.pwd);
        }
        super.onCreate(savedInstanceState);
        if (cpb == null) {
            finish();
        }
    }

    /** A camera password: 6 to 32 letters, digits or the marks _ - . @ ! # $ % */
    public static boolean isValidPasswd(String pwd) {
        return pwd.matches("[A-Za-z0-9_\\-.@!#$%]{6,32}");
    }
}
