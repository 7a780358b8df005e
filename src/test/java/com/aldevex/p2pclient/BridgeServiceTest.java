/*
 * Checks BridgeService.mSelf and LuDeviceStateCenter directly, without opening a screen. Tests
 * seed the database through DatabaseUtil or add cameras through the service, then use await while
 * NativeCaller replies arrive on worker threads and fill each camera's CameraParamsBean and its
 * state. Other tests cover how server result codes map to error constants and errorStr, paging of
 * the server camera list over HTTP, state-change broadcasts and snapshots saved from many threads
 * at once. Both objects are singletons that outlive a test, which is why AppTestSupport logs out
 * and resets camera states before each one.
 */
package com.aldevex.p2pclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import fenzhi.nativecaller.NativeCaller;
import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.utils.DatabaseUtil;
import object.p2pipcam.utils.ServiceStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BridgeServiceTest extends AppTestSupport {

    /**
     * Reads the state without waiting; callers wrap it in await because states change on worker
     * threads.
     */
    private static int state(String did) {
        return LuDeviceStateCenter.getInstance().stateForDevID(did);
    }

    @Test
    public void startLoadsStoredCamerasWithTheirMediaCounts() {
        // Rows go straight into the database before start-up runs, so the test sees only what the
        // start path reads back: one picture and no video.
        DatabaseUtil db = new DatabaseUtil(app).open();
        db.createCamera("Door", DOOR, "admin", DOOR_PWD);
        db.createVideoOrPic(DOOR, "/p/1.jpg", DatabaseUtil.TYPE_PICTURE, "2024-03-15");
        db.close();
        ((DemoApplication) app).onCreate();
        CameraParamsBean cpb = BridgeService.mSelf.getCamera(DOOR);
        assertEquals("Door", cpb.name);
        assertEquals(1, cpb.mPicNum);
        assertEquals(0, cpb.mVideoNum);
    }

    @Test
    public void cameraLoginLoadsItsConfigAndSyncsWorkArea() throws Exception {
        BridgeService.mSelf.addCamera("Garden", GARDEN, "admin", GARDEN_PWD);
        BridgeService.mSelf.addCamera("Garage", GARAGE, "admin", "x");
        BridgeService.mSelf.addCamera("Nobody", "SIMA-999999-ZZZZZ", "admin", "x");
        CameraParamsBean cpb = BridgeService.mSelf.getCamera(GARDEN);
        // The state alone is not enough to wait on: the record and motion alarm configs arrive
        // separately, so the wait covers all three.
        await(() -> state(GARDEN) == 2 && cpb.mRecordCfgJson != null && cpb.mMotionAlarmJson != null);
        assertFalse(cpb.mMotionAlarmJson.getJSONObject("Alarm").getBoolean("Enable"));
        assertEquals(1280, cpb.mVideoInputInfo[0].mResInfo[0].width);
        assertEquals("1.4.0", cpb.sys_ver);
        assertEquals("China", cpb.area);
        await(() -> state(GARAGE) == LuDeviceStateCenter.STATE_DEVICE_OFFLINE);
        await(() -> state("SIMA-999999-ZZZZZ") == LuDeviceStateCenter.STATE_INVALID_ID);

        List<String> replies = new ArrayList<>();
        ServiceStub stub = new ServiceStub() {
            @Override
            public void onMessageRecieve(String did, int msgId, String json) {
                if (msgId == 1095) {
                    replies.add(json);
                }
            }
        };
        // Removes itself while the reply with id 1095 is being dispatched; it is registered first,
        // so the test shows that this removal does not make the stub after it miss the same reply.
        ServiceStub oneShot = new ServiceStub() {
            @Override
            public void onMessageRecieve(String did, int msgId, String json) {
                if (msgId == 1095) {
                    BridgeService.mSelf.removeServiceStub(this); // leaving on its reply; the next stub still hears it
                }
            }
        };
        BridgeService.mSelf.setServiceStub(oneShot);
        BridgeService.mSelf.setServiceStub(stub);
        // The reply is expected to carry Dev.Info with WorkArea equal to the app's area, China,
        // matching cpb.area checked above.
        NativeCaller.sendJsonCmd(GARDEN, 1094, "null");
        await(() -> !replies.isEmpty());
        BridgeService.mSelf.removeServiceStub(stub);
        assertEquals("the camera now works in the app's region", "China",
                new JSONObject(replies.get(0)).getJSONObject("Dev.Info").getString("WorkArea"));
    }

    @Test
    public void withoutNetworkNothingConnectsAndStatesShowNoNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // A null active network makes the app see no connection once the broadcast below is
        // delivered by idling the looper.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        try {
            DatabaseUtil db = new DatabaseUtil(app).open();
            db.createCamera("Door", DOOR, "admin", DOOR_PWD);
            db.close();
            // Loading and refreshing without a network must leave DOOR at STATE_NONE instead of
            // starting a login.
            BridgeService.mSelf.getCameraListFromDB();
            BridgeService.mSelf.refreshAllCamera();
            assertEquals(LuDeviceStateCenter.STATE_NONE, state(DOOR));
            // Even an online notice is recorded as STATE_NO_NETWORK while the connection is down.
            BridgeService.mSelf.StatusMsgNotify(DOOR, 0, LuDeviceStateCenter.STATE_ONLINE);
            assertEquals(LuDeviceStateCenter.STATE_NO_NETWORK, state(DOOR));
            assertFalse(BridgeService.isWifiConnected(app));
        } finally {
            // Restored in finally because the connectivity state is shared with the rest of this
            // test and later ones; the refresh after it logs DOOR in again.
            Shadows.shadowOf(cm).setActiveNetworkInfo(connected);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            ShadowLooper.idleMainLooper();
        }
        BridgeService.mSelf.refreshAllCamera();
        await(() -> state(DOOR) == LuDeviceStateCenter.STATE_ONLINE);
    }

    @Test
    public void serverResultCodesBecomeMessages() throws Exception {
        BridgeService bs = BridgeService.mSelf;
        // 200 returns 200 and errorStr stays null; 400 or 500 with a known message map to a
        // specific type and string; 400 with an unknown message gives netError with the raw
        // message as errorStr; 401 gives need_login; 502 without a message gives netError with the
        // no-network hint.
        assertEquals(200, bs.checkServerResult(new JSONObject("{\"code\":200}")));
        assertNull(bs.errorStr);
        assertEquals(BridgeService.LuSMServerErrorType_invalid_pwd_or_account,
                bs.checkServerResult(new JSONObject("{\"code\":400,\"message\":\"passport.is.empty\"}")));
        assertEquals(app.getString(R.string.account_login_error_pwd), bs.errorStr);
        assertEquals(BridgeService.LuSMServerErrorType_devid_did_exist,
                bs.checkServerResult(new JSONObject("{\"code\":500,\"message\":\"bind.repeat\"}")));
        assertEquals(app.getString(R.string.device_exist), bs.errorStr);
        assertEquals(BridgeService.LuSMServerErrorType_netError,
                bs.checkServerResult(new JSONObject("{\"code\":400,\"message\":\"quota.exceeded\"}")));
        assertEquals("quota.exceeded", bs.errorStr);
        assertEquals(BridgeService.LuSMServerErrorType_need_login, bs.checkServerResult(new JSONObject("{\"code\":401}")));
        assertEquals(app.getString(R.string.global_logined_by_other), bs.errorStr);
        assertEquals(BridgeService.LuSMServerErrorType_netError, bs.checkServerResult(new JSONObject("{\"code\":502}")));
        assertEquals(app.getString(R.string.no_network_hint), bs.errorStr);
    }

    @Test
    public void serverCameraListStopsAtAFailedPage() throws Exception {
        // Twenty entries make a full page, so the loader asks for page 2; every request whose
        // query does not start with page=1& gets code 500.
        JSONArray page = new JSONArray();
        for (int i = 0; i < 20; i++) {
            page.put(new JSONObject().put("did", "SIMA-1000" + i + "-LIST"));
        }
        String fullPage = new JSONObject().put("code", 200).put("data", page).toString();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean first = exchange.getRequestURI().getQuery().startsWith("page=1&");
            byte[] body = (first ? fullPage : "{\"code\":500}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        Thread load = new Thread(BridgeService.mSelf::loadServerCameraList);
        // A daemon thread with a 10 s join: a loader that keeps paging fails the isAlive check
        // instead of hanging the run, and finally points the proxy back at the cloud server.
        load.setDaemon(true);
        try {
            load.start();
            load.join(10000);
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(cloud.port()));
            server.stop(0);
        }
        assertFalse("no more pages after the failed one", load.isAlive());
        assertEquals(20, BridgeService.mSelf.getServerCameraList().size());
    }

    @Test
    public void stateCenterBroadcastsEveryChange() {
        List<String> changed = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // other tests' cameras may still be settling on their worker threads
                if (intent.getStringExtra("devid").startsWith("D")) {
                    changed.add(intent.getStringExtra("devid"));
                }
            }
        }, new IntentFilter("camera_status_change"));
        LuDeviceStateCenter center = LuDeviceStateCenter.getInstance();
        center.updateState(LuDeviceStateCenter.STATE_WRONG_PWD, "D1");
        // STATE_WRONG_PWD reads as Wrong password; after resetState the text is Offline, and an id
        // never set, D2, still gets a non-empty text.
        assertEquals("Wrong password", center.errorForDevid("D1"));
        center.resetState("D1");
        // Broadcasts are delivered on the main looper, so it is idled before counting them: one
        // from updateState and one from resetState.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("D1", "D1"), changed);
        assertEquals(LuDeviceStateCenter.STATE_NONE, center.stateForDevID("D1"));
        assertEquals("Offline", center.errorForDevid("D1"));
        assertTrue(center.errorForDevid("D2").length() > 0);
    }

    @Test
    public void snapshotsSavedFromManyThreadsAllLand() throws Exception {
        Bitmap bmp = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        CountDownLatch go = new CountDownLatch(1);
        List<Thread> threads = new ArrayList<>();
        // One slot per thread, so no two threads write the same element; the joins below make
        // every write visible to this thread.
        boolean[] saved = new boolean[30];
        for (int i = 0; i < saved.length; i++) {
            final int n = i;
            threads.add(new Thread(() -> {
                try {
                    // All 30 threads block here until countDown releases them together, so the
                    // saves overlap.
                    go.await();
                } catch (InterruptedException e) {
                    return;
                }
                saved[n] = BridgeService.mSelf.saveBmpToSDcard("CAM" + n, bmp);
            }));
            threads.get(i).start();
        }
        go.countDown();
        for (Thread t : threads) {
            t.join();
        }
        for (int i = 0; i < saved.length; i++) {
            // Each id from CAM0 to CAM29 must report success and give back a first picture.
            assertTrue("snapshot " + i + " saved", saved[i] && BridgeService.mSelf.getFristPic("CAM" + i) != null);
        }
    }
}
