package com.aldevex.p2pclient;

import android.app.Application;
import android.os.Process;

import com.google.firebase.messaging.FcmRegistry;
import com.umeng.message.PushRegistry;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import object.p2pipcam.utils.LuDefaultSetting;
import object.p2pipcam.utils.LuUtil;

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
        if (LuDefaultSetting.isEnableLogcat(this)) {
            initCrashLog();
        }
        if (!LuDefaultSetting.isNeedShowPrivacy(this)) {
            initPushService();
        }
    }

    /** Starts the push service once the user has accepted the privacy terms. */
    public void initPushService() {
        LuUtil.mUMengPushToken = PushRegistry.register(this);
        LuUtil.mFCMPushToken = FcmRegistry.register(this);
    }

    /** While log capture is on, a crash is written as a *.log file into LuUtil.getLogPath(). */
    private void initCrashLog() {
        final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                File dir = new File(LuUtil.getLogPath());
                dir.mkdirs();
                String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                try (PrintWriter out = new PrintWriter(new File(dir, "crash_" + name + ".log"))) {
                    out.println("thread " + t.getName());
                    e.printStackTrace(out);
                } catch (IOException ignored) {
                }
                if (next != null) {
                    next.uncaughtException(t, e);
                }
            }
        });
    }

    /** Ends the app: closes every screen and the process. */
    public void exit() {
        if (LoginActivity.mSelf != null) {
            LoginActivity.mSelf.finishAffinity();
        }
        Process.killProcess(Process.myPid());
    }
}
