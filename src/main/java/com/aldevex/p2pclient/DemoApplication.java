package com.aldevex.p2pclient;

import android.app.Application;
import android.os.Process;

/**
 * The app: starts the camera service for the whole process.
 */
public class DemoApplication extends Application {

    public static DemoApplication mSelf;

    @Override
    public void onCreate() {
        super.onCreate();
        mSelf = this;
        BridgeService.mSelf.initBridgeService(this);
    }

    /** Starts the push service once the user has accepted the privacy terms. */
    public void initPushService() {
    }

    /** Ends the app: closes every screen and the process. */
    public void exit() {
        if (LoginActivity.mSelf != null) {
            LoginActivity.mSelf.finishAffinity();
        }
        Process.killProcess(Process.myPid());
    }
}
