/*
 * Exercises the ways the app adds a camera: picking one from a LAN search, typing or scanning its
 * ID, editing an existing entry, and the hotspot and sound pairing flows that hand the camera home
 * Wi-Fi details. Tests walk the screens in order, taking each started intent from the previous
 * screen and starting it, while the DOOR, GARDEN and FRESH cameras answer on real threads. Pairing
 * screens run timers on Robolectric's paused main looper and listen on UDP. awaitNextAdvancing
 * moves the fake clock while real replies arrive, and freesItsPort checks that the listening
 * thread ends and gives its port back.
 */
package com.aldevex.p2pclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import object.p2pipcam.adapter.SearchListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddCameraTest extends AppTestSupport {

    static void set(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * Scans the search results one by one for a device ID and returns -1 while that camera has not
     * been found yet.
     */
    private static int rowOf(ListView list, String did) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((SearchListAdapter.SearchDevItem) list.getAdapter().getItem(i)).uuid.equals(did)) {
                return i;
            }
        }
        return -1;
    }

    private AddDeviceSelectionActivity searchAndTap(String did) {
        AddDeviceSelectionActivity sel = start(AddDeviceSelectionActivity.class, new Intent());
        ListView list = sel.findViewById(R.id.dev_listview);
        // Search results arrive from the network, so this waits until the camera shows up. The row
        // is then looked up again, since the lambda cannot hand its index out.
        await(() -> rowOf(list, did) >= 0);
        int row = rowOf(list, did);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return sel;
    }

    @Test
    public void lanSearchAddsACameraOnceAndApCameraGetsTheNotice() {
        // Tapping a new camera closes the selection screen with its ID as cameraid and adds it to
        // the local list.
        AddDeviceSelectionActivity sel = searchAndTap(DOOR);
        await(sel::isFinishing);
        assertEquals(DOOR, Shadows.shadowOf(sel).getResultIntent().getStringExtra("cameraid"));
        assertNotNull(BridgeService.mSelf.getCamera(DOOR));
        // Tapping the same ID a second time adds nothing and only shows the already-exists toast,
        // so a camera is added once.
        searchAndTap(DOOR);
        assertEquals(app.getString(R.string.device_exist), ShadowToast.getTextOfLatestToast());

        registerAccount("lan@example.com", "lan-pass");
        BridgeService.mSelf.loginServer("lan@example.com", "lan-pass");
        sel = searchAndTap(GARDEN);
        await(sel::isFinishing);
        // Once logged in, an added camera goes to the account's server list instead, here as its
        // first entry.
        assertEquals(GARDEN, BridgeService.mSelf.getServerCameraList().get(0).did);
        searchAndTap(FRESH);
        // A camera found in hotspot mode is not added; instead a dialog names the hotspot setup.
        assertTrue(latestDialogText().contains(app.getString(R.string.config_net_type_ap)));
        assertNull(BridgeService.mSelf.getCamera(FRESH));
    }

    @Test
    public void addByTypedIdOrQrCodeAndEditACamera() throws Exception {
        AddDeviceActivity add = start(AddDeviceActivity.class, new Intent().putExtra("camera_option", 5));
        set(add, R.id.did_et, DOOR.toLowerCase());
        set(add, R.id.pwd_et, DOOR_PWD);
        add.findViewById(R.id.ok).performClick();
        await(add::isFinishing);
        // The ID was typed in lower case, yet the camera is stored and named under the upper-case
        // ID, so the screen normalises case before adding.
        assertEquals(DOOR, BridgeService.mSelf.getCamera(DOOR).name);
        await(() -> LuDeviceStateCenter.getInstance().stateForDevID(DOOR) == 2);

        // Grants the camera permission before scanning, as the scan opens the device camera.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AddDeviceActivity scan = start(AddDeviceActivity.class, new Intent().putExtra("camera_option", 5));
        scan.findViewById(R.id.scan_btn).performClick();
        // The preview camera sits in a private field and is read by reflection, so a frame can be
        // fed to it.
        Field f = AddDeviceActivity.class.getDeclaredField("mCamera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(scan);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Encodes the GARDEN ID as a square QR code as tall as the preview frame.
        BitMatrix qr = new QRCodeWriter().encode(GARDEN, BarcodeFormat.QR_CODE, size.height, size.height);
        // An NV21 frame holds a full-size luma plane followed by interleaved chroma half that
        // size, so 1.5 bytes per pixel. A 640x480 preview needs 460800 bytes, of which the first
        // 307200 are luma.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only luma is written. Dark QR modules become 0 and everything else, including
                // the columns right of the square code, becomes 255, while the chroma bytes stay
                // 0.
                nv21[y * size.width + x] = (byte) (x < qr.getWidth() && qr.get(x, y) ? 0 : 255);
            }
        }
        // Delivers the frame to the screen's preview callback as if the camera had captured it.
        Shadows.shadowOf(camera).invokePreviewCallback(nv21);
        assertEquals(GARDEN, ((EditText) scan.findViewById(R.id.did_et)).getText().toString());
        // A successful decode fills the ID field and releases the camera.
        assertTrue("the camera is let go", Shadows.shadowOf(camera).isReleased());

        // Option 2 with an existing camera's details opens the screen for editing, where the ID
        // field is disabled.
        AddDeviceActivity edit = start(AddDeviceActivity.class, new Intent().putExtra("camera_option", 2)
                .putExtra("cameraid", DOOR).putExtra("camera_name", "Door").putExtra("camera_user", "admin").putExtra("camera_pwd", DOOR_PWD));
        assertFalse(edit.findViewById(R.id.did_et).isEnabled());
        set(edit, R.id.name_et, "Front door");
        edit.findViewById(R.id.ok).performClick();
        await(edit::isFinishing);
        assertEquals("Front door", BridgeService.mSelf.getCamera(DOOR).name);
    }

    @Test
    public void wifiEntryChecksNameEmptyPasswordAnd5GHz() {
        Intent start = new Intent().putExtra("add_device_action", R.id.add_device_and_config_wifi_by_ap_lay);
        AddDeviceByInputWiFiPasswdActivity wifi = start(AddDeviceByInputWiFiPasswdActivity.class, start);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The 300 ms idle lets the screen's delayed prefill run. The field must still be empty,
        // because the network name the system reports is a hidden one.
        assertEquals("the name the system hides is not taken", "", text(wifi, R.id.wifi_ssid_et));
        wifi.findViewById(R.id.next_btn).performClick();
        // With no network name, a toast asks for one.
        assertEquals(app.getString(R.string.wifi_input_ssid), ShadowToast.getTextOfLatestToast());

        set(wifi, R.id.wifi_ssid_et, "HomeNet");
        wifi.findViewById(R.id.next_btn).performClick();
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        // An empty password needs a confirming tap on this dialog. The tap then opens the hotspot
        // guide with the network name passed as cameraid.
        assertEquals(app.getString(R.string.config_net_wifi_pwd_empty), text(ask, R.id.dialog_message));
        ask.findViewById(R.id.ok).performClick();
        Intent next = Shadows.shadowOf(wifi).getNextStartedActivity();
        assertEquals(AddDeviceAPGuideActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("HomeNet", next.getStringExtra("cameraid"));

        android.net.wifi.WifiManager wm = (android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
        android.net.wifi.ScanResult fast = new android.net.wifi.ScanResult();
        fast.SSID = "Fast5G";
        // 5180 MHz lies in the 5 GHz band, and the scan result with this name lets the screen find
        // the typed network's band.
        fast.frequency = 5180;
        Shadows.shadowOf(wm).setScanResults(java.util.Collections.singletonList(fast));
        set(wifi, R.id.wifi_ssid_et, "Fast5G");
        set(wifi, R.id.pwd_et, "secret99");
        wifi.findViewById(R.id.next_btn).performClick();
        // A 5 GHz network is refused with a dialog even when a password has been entered.
        assertEquals(app.getString(R.string.str_not_support_5G_wifi), text(ShadowDialog.getLatestDialog(), R.id.dialog_title));
    }

    static String text(android.app.Dialog d, int id) {
        return ((android.widget.TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void resultScreenNamesTheCameraOrGivesTheDefault() {
        BridgeService.mSelf.addCamera(DOOR, DOOR, "admin", DOOR_PWD);
        AddDeviceFailedActivity done = start(AddDeviceFailedActivity.class, new Intent().putExtra("succeed", true).putExtra("devid", DOOR));
        // On success the screen offers the camera's current name, which was set to its ID when
        // added.
        assertEquals(DOOR, text(done, R.id.alias_textview));
        set(done, R.id.alias_textview, "");
        // With the name cleared, saving falls back to IPC_ followed by the ID from its sixth
        // character on, so an ID of ABCDE123456 would become IPC_123456.
        done.findViewById(R.id.next_btn).performClick();
        await(done::isFinishing);
        assertEquals("IPC_" + DOOR.substring(5), BridgeService.mSelf.getCamera(DOOR).name);
        // The result intent carries exit set to true.
        assertTrue(Shadows.shadowOf(done).getResultIntent().getBooleanExtra("exit", false));

        AddDeviceFailedActivity failed = start(AddDeviceFailedActivity.class, new Intent());
        // Without the succeed extra this is the failure screen, and its next button just closes
        // it.
        failed.findViewById(R.id.next_btn).performClick();
        assertTrue(failed.isFinishing());
    }

    @Test
    public void inNetworkAnd4gEntriesLeadToTheSoundStep() {
        // Both the in-network and 4G entries must lead through the power notice and the Wi-Fi step
        // to the volume step. The chosen entry id is carried along in add_device_action.
        for (int entry : new int[] {R.id.add_device_in_network_lay, R.id.add_4g_dev_lay}) {
            AddDeviceSelectionActivity sel = start(AddDeviceSelectionActivity.class, new Intent());
            sel.findViewById(entry).performClick();
            Intent power = Shadows.shadowOf(sel).getNextStartedActivity();
            AddDeviceNoticeSupplyPowerActivity notice = start(AddDeviceNoticeSupplyPowerActivity.class, power);
            notice.findViewById(R.id.next_btn).performClick();
            AddDeviceByInputWiFiPasswdActivity wifi = start(AddDeviceByInputWiFiPasswdActivity.class, Shadows.shadowOf(notice).getNextStartedActivity());
            set(wifi, R.id.wifi_ssid_et, "HomeNet");
            set(wifi, R.id.pwd_et, "secret99");
            wifi.findViewById(R.id.next_btn).performClick();
            Intent vol = Shadows.shadowOf(wifi).getNextStartedActivity();
            assertEquals(AddDeviceNoticeTurnAudioVolToMaxActivity.class.getName(), vol.getComponent().getClassName());
            assertEquals(entry, vol.getIntExtra("add_device_action", -1));
        }
    }

    /** Lets the screens' timers run (fake clock) while the cameras answer (real time). */
    private static Intent awaitNextAdvancing(Activity a) throws InterruptedException {
        // Runs up to 300 rounds, each advancing the fake clock by one second and then sleeping 30
        // ms of real time. A screen thus gets up to 300 fake seconds, and at least 9 real seconds,
        // to start its next screen.
        for (int i = 0; i < 300; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            Intent next = Shadows.shadowOf(a).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(30);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void hotspotFlowGivesTheCameraTheWifiAndAddsIt() throws Exception {
        android.net.wifi.WifiManager wm = (android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
        // The phone reports being joined to this network name when the binding step starts.
        Shadows.shadowOf(wm.getConnectionInfo()).setSSID("IPC_000004-STUVW");
        Intent start = new Intent().putExtra("add_device_action", R.id.add_device_and_config_wifi_by_ap_lay)
                .putExtra("cameraid", "HomeNet").putExtra("camera_pwd", "secret99");
        AddDeviceAPGuideActivity guide = start(AddDeviceAPGuideActivity.class, start);
        guide.findViewById(R.id.next_btn).performClick();
        AddDeviceBindingActivity binding = start(AddDeviceBindingActivity.class, Shadows.shadowOf(guide).getNextStartedActivity());
        // Success leads to the result screen with succeed set and the new camera's ID, and the
        // camera is added.
        Intent done = awaitNextAdvancing(binding);
        assertEquals(AddDeviceFailedActivity.class.getName(), done.getComponent().getClassName());
        assertTrue(done.getBooleanExtra("succeed", false));
        assertEquals(FRESH, done.getStringExtra("devid"));
        assertNotNull(BridgeService.mSelf.getCamera(FRESH));

        // The binding step must free UDP port 8608 when closed and must stop by itself when that
        // port is taken.
        freesItsPort(AddDeviceBindingActivity.class, start, "mAPConfigThread", 8608);

        int cameras = BridgeService.mSelf.getCameraList().size();
        AddDeviceBindingActivity again = start(AddDeviceBindingActivity.class, new Intent().putExtras(start));
        // A second binding run gets no reply and times out into the failure result without adding
        // a camera.
        Intent timedOut = awaitNextAdvancing(again);
        assertFalse("no camera in hotspot mode answers", timedOut.getBooleanExtra("succeed", false));
        assertEquals(cameras, BridgeService.mSelf.getCameraList().size());
        // Backing out asks for confirmation, and confirming closes the screen with exit set.
        again.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(again.isFinishing());
        assertTrue(Shadows.shadowOf(again).getResultIntent().getBooleanExtra("exit", false));
    }

    @Test
    public void soundFlowLetsTheCameraHearTheWifiAndAddsIt() throws Exception {
        Intent start = new Intent().putExtra("add_device_action", R.id.add_voice_qrcode_config_lay)
                .putExtra("cameraid", "HomeNet").putExtra("camera_pwd", "secret99").putExtra("showqrcode", true);
        AddDeviceQRCodeGuideActivity qr = start(AddDeviceQRCodeGuideActivity.class, start);
        // With showqrcode set, the QR image is shown for the camera to read.
        assertEquals(android.view.View.VISIBLE, qr.findViewById(R.id.qrcode_imageview).getVisibility());
        Intent done = awaitNextAdvancing(qr);
        assertEquals(AddDeviceFailedActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(FRESH, done.getStringExtra("devid"));
        assertNotNull(BridgeService.mSelf.getCamera(FRESH));

        // The sound step listens on UDP port 8601 and must free it the same way.
        freesItsPort(AddDeviceQRCodeGuideActivity.class, start, "mSmartlinkConfigThread", 8601);
    }

    @Test
    public void soundStepCodeGivesEachValueItsLengthInBytes() throws Exception {
        Intent start = new Intent().putExtra("add_device_action", R.id.add_voice_qrcode_config_lay)
                .putExtra("cameraid", "Café-网络").putExtra("camera_pwd", "secret99").putExtra("showqrcode", true);
        // Built through a controller so it can be paused, stopped and destroyed at the end, which
        // ends its listener.
        ActivityController<AddDeviceQRCodeGuideActivity> qr = Robolectric.buildActivity(AddDeviceQRCodeGuideActivity.class, start).setup();
        Bitmap bmp = ((BitmapDrawable) ((ImageView) qr.get().findViewById(R.id.qrcode_imageview)).getDrawable()).getBitmap();
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        // Reads back the pixels of the bitmap the screen drew and decodes the QR code in it.
        Result read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px))));
        // the bytes the camera reads: "011", then each value after its length as two hex digits
        byte[] b = ((List<byte[]>) read.getResultMetadata().get(ResultMetadataType.BYTE_SEGMENTS)).get(0);
        // Bytes 3 and 4 hold the network name's length in hex. Café-网络 is 7 characters but 12
        // UTF-8 bytes, since é takes 2 and each Chinese character 3. So the digits read 0C and the
        // name fills bytes 5 to 16.
        int ssidLen = Integer.parseInt(new String(b, 3, 2, StandardCharsets.US_ASCII), 16);
        assertEquals("Café-网络", new String(b, 5, ssidLen, StandardCharsets.UTF_8));
        // The password follows in the same form: secret99 is 8 bytes, giving 08secret99, and it
        // runs to the end of the data.
        assertEquals("08secret99", new String(b, 5 + ssidLen, b.length - 5 - ssidLen, StandardCharsets.UTF_8));
        qr.pause().stop().destroy();
    }

    /** Closed mid-way, the step lets its UDP port go; when that port is taken, it stops listening. */
    private static void freesItsPort(Class<? extends Activity> cls, Intent start, String field, int port) throws Exception {
        // Starts a fresh screen from a copy of the start extras and takes its listening thread.
        ActivityController<? extends Activity> closed = Robolectric.buildActivity(cls, new Intent().putExtras(start)).setup();
        Thread listening = receiver(closed.get(), field);
        assertTrue(listening.isAlive());
        closed.pause().stop().destroy();
        // Closing the screen must end the thread.
        await(() -> !listening.isAlive());
        // Binding the port again proves it was freed; a socket still bound there would make this
        // throw.
        new DatagramSocket(port).close();
        // With the port held here, a new screen cannot bind it, and its thread must end rather
        // than keep running. The port is released when this block exits.
        try (DatagramSocket taken = new DatagramSocket(port)) {
            closed = Robolectric.buildActivity(cls, new Intent().putExtras(start)).setup();
            Thread idle = receiver(closed.get(), field);
            await(() -> !idle.isAlive());
            closed.pause().stop().destroy();
        }
    }

    private static Thread receiver(Activity screen, String field) throws Exception {
        // Reads the screen's thread from the named private field by reflection.
        Field f = screen.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (Thread) f.get(screen);
    }
}
