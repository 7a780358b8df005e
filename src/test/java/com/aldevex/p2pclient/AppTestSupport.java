package com.aldevex.p2pclient;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cloudserver.CloudServer;
import fenzhi.nativecaller.NativeCaller;

/**
 * Runs the app as it starts for real, with the cloud stand-in reached through the proxy settings
 * and the camera stand-in behind NativeCaller.
 */
public abstract class AppTestSupport {

    /** Cameras of the camera stand-in (stubs/fenzhi/nativecaller/cameras.json). */
    public static final String DOOR = "SIMA-000001-ABCDE", DOOR_PWD = "123456";
    public static final String GARDEN = "SIMA-000002-FGHJK", GARDEN_PWD = "garden88";
    public static final String GARAGE = "SIMA-000003-LMNPR";
    /** Factory-fresh, in AP mode until it is given a Wi-Fi network. */
    public static final String FRESH = "SIMA-000004-STUVW";

    protected static CloudServer cloud;
    protected Context app;

    /** A fresh cloud stand-in, so each test starts from an empty server. */
    public static synchronized CloudServer startCloud() throws Exception {
        if (cloud != null) {
            cloud.stop();
        }
        cloud = CloudServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(cloud.port()));
        return cloud;
    }

    /**
     * Gives Robolectric's Wi-Fi the loopback network (127.0.0.1/8, no networks in range), so the
     * camera set-up broadcast goes to 127.255.255.255 and never leaves this machine.
     */
    public static void loopbackNetwork(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;
        dhcp.netmask = 0x000000FF;
        Shadows.shadowOf(wifi).setDhcpInfo(dhcp);
        Shadows.shadowOf(wifi).setScanResults(new java.util.ArrayList<ScanResult>());
    }

    @Before
    public void setUpApp() throws Exception {
        startCloud();
        app = RuntimeEnvironment.getApplication();
        loopbackNetwork(app);
        // the service outlives a test, as it outlives an activity: start each test logged out
        BridgeService.mSelf.logout();
        for (String did : new String[] {DOOR, GARDEN, GARAGE, FRESH}) {
            NativeCaller.factoryReset(did);
            LuDeviceStateCenter.getInstance().resetState(did);
        }
    }

    /** Runs the main looper until cond holds (callbacks come from worker threads). */
    public static void await(BooleanSupplier cond) {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Creates a cloud account the way RegisterActivity does. */
    public static void registerAccount(String account, String pwd) {
        assertEquals(200, BridgeService.mSelf.getVerifyCodeByAccount(account, true));
        assertEquals(200, BridgeService.mSelf.registAccount(account, pwd, cloud.codeFor(account)));
    }

    public static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            return Shadows.shadowOf((AlertDialog) dialog).getMessage().toString();
        }
        return null;
    }

    public static Intent awaitStarted(Activity activity, Class<?> cls) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
