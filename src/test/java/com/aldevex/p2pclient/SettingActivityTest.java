/*
 * Exercises the camera settings screen under Robolectric: info rows opening their screens, sharing
 * the QR code, changing the camera password, reboot, factory reset, deletion, and a cloud camera's
 * ICCID and top-up page. open adds a camera, waits for device state 2, starts SettingActivity for
 * it and keeps its list. rowOf finds a row by its visible name, click taps that row, and ok
 * presses the latest alert's positive button and runs pending main-thread work. settings and list
 * must be set, by open or directly, before these helpers are used.
 */
package com.aldevex.p2pclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends AppTestSupport {

    private SettingActivity settings;
    private ListView list;

    private void open(String did, String pwd) {
        BridgeService.mSelf.addCamera("Cam", did, "admin", pwd);
        await(() -> LuDeviceStateCenter.getInstance().stateForDevID(did) == 2);
        settings = start(SettingActivity.class, new Intent().putExtra("cameraid", did));
        list = settings.findViewById(R.id.settinglist);
    }

    /**
     * A linear search over the adapter by DeviceAttrBean name. If no row matches, the test fails
     * with the missing name.
     */
    private int rowOf(String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((SettingActivity.DeviceAttrBean) list.getAdapter().getItem(i)).name.equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private void click(String name) {
        int i = rowOf(name);
        // Builds the row view with getView and passes the position as the id too.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the button, such as a toast, finishes before the
        // next assertion.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void infoRowsEveryRowOpensItsScreenRebuildAndBack() {
        open(DOOR, DOOR_PWD);
        // Waits until the SD card row's info text starts with SD before checking the device
        // details.
        await(() -> ((SettingActivity.DeviceAttrBean) list.getAdapter().getItem(rowOf(app.getString(R.string.setting_sdcard)))).info.startsWith("SD"));
        assertEquals(DOOR, text(settings, R.id.dev_id_tv));
        assertEquals("SC-100W", BridgeService.mSelf.getCamera(DOOR).mDevModel);
        // Each entry is a string resource name, resolved through getIdentifier to the row title.
        // Every tap must start a screen that carries the camera id.
        String[] rows = {"setting_sdcard", "setting_alarm", "setting_track", "setting_audio", "setting_osd", "setting_time",
                "setting_video_encode", "setting_network_strategy", "setting_ethernet", "setting_wifi", "setting_3g4g", "setting_version"};
        for (String row : rows) {
            click(app.getString(app.getResources().getIdentifier(row, "string", app.getPackageName())));
            Intent next = Shadows.shadowOf(settings).getNextStartedActivity();
            assertEquals(DOOR, next.getStringExtra("cameraid"));
        }
        settings.findViewById(R.id.name_setting_lay).performClick();
        assertEquals(SettingUserActivity.class.getName(), Shadows.shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        int count = list.getAdapter().getCount();
        // Six optimize taps must leave the row count unchanged, so rebuilding the list adds no
        // duplicate rows.
        for (int i = 0; i < 6; i++) {
            settings.findViewById(R.id.optimize).performClick();
        }
        assertEquals(count, list.getAdapter().getCount());
        // The back key finishes the screen.
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void sharedQrCodeReachesTheOtherAppAndAnUnknownCameraClosesTheScreen() {
        open(DOOR, DOOR_PWD);
        // as for any app targeting Android 7 or later, a file:// Uri leaving the app is fatal by default
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        settings.findViewById(R.id.share_lay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_qrcode_btn).performClick();
        Intent sent = Shadows.shadowOf(settings).getNextStartedActivity();
        // what the platform does with the intent as it leaves the app
        ReflectionHelpers.callInstanceMethod(sent, "migrateExtraStreamToClipData", ClassParameter.from(android.content.Context.class, settings));
        ReflectionHelpers.callInstanceMethod(sent, "prepareToLeaveProcess", ClassParameter.from(boolean.class, true));
        ArrayList<Uri> images = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The first shared image is named after the camera id.
        assertEquals(DOOR + ".jpg", new File(images.get(0).getPath()).getName());

        // An id with no camera added for it makes the screen finish at once.
        SettingActivity unknown = start(SettingActivity.class, new Intent().putExtra("cameraid", "SIMA-999999-ZZZZZ"));
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void cameraPasswordChangeChecksThenTheCameraTakesIt() {
        open(DOOR, DOOR_PWD);
        click(app.getString(R.string.user_chg_passwd));
        Dialog d = ShadowDialog.getLatestDialog();
        // Each entry holds the old, new and confirm values and the string resource expected in the
        // toast. The cases are a wrong old password, too short, containing a space, an empty
        // confirm and a mismatch.
        String[][] tries = {{"wrong", "abc123", "abc123", "p2p_status_wrongpwd"}, {DOOR_PWD, "abc", "abc", "new_pwd_notice"},
                {DOOR_PWD, "abc 1234", "abc 1234", "new_pwd_notice"}, {DOOR_PWD, "abc123", "", "new_pwd_confirm_hint"},
                {DOOR_PWD, "abc123", "abc124", "two_pwd_is_no_the_same"}};
        for (String[] t : tries) {
            ((EditText) d.findViewById(R.id.old_pwd_et)).setText(t[0]);
            ((EditText) d.findViewById(R.id.new_pwd_et)).setText(t[1]);
            ((EditText) d.findViewById(R.id.new_pwd_confirm_et)).setText(t[2]);
            d.findViewById(R.id.ok).performClick();
            assertEquals(app.getString(app.getResources().getIdentifier(t[3], "string", app.getPackageName())), ShadowToast.getTextOfLatestToast());
        }
        ((EditText) d.findViewById(R.id.new_pwd_confirm_et)).setText("abc123");
        // The last try left valid old and new values, so only the confirm field needs correcting
        // before the real change.
        d.findViewById(R.id.ok).performClick();
        await(() -> app.getString(R.string.user_set_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("abc123", BridgeService.mSelf.getCamera(DOOR).pwd);
        // Stops the P2P session and resets its state, then reconnects using the stored new
        // password. Reaching state 2 again shows the camera accepted it.
        fenzhi.nativecaller.NativeCaller.StopP2P(DOOR);
        LuDeviceStateCenter.getInstance().resetState(DOOR);
        BridgeService.mSelf.ConnectTo(BridgeService.mSelf.getCamera(DOOR));
        await(() -> LuDeviceStateCenter.getInstance().stateForDevID(DOOR) == 2);
    }

    @Test
    public void rebootFactoryResetAndDelete() {
        open(DOOR, DOOR_PWD);
        click(app.getString(R.string.reboot));
        ok();
        assertEquals(app.getString(R.string.rebooting_now), ShadowToast.getTextOfLatestToast());
        await(() -> LuDeviceStateCenter.getInstance().stateForDevID(DOOR) == 2);
        // Checks the layout: the last row must be visible and must end within the list's height.
        View last = list.getChildAt(list.getChildCount() - 1);
        assertTrue("the last row, factory reset, is laid out whole",
                list.getLastVisiblePosition() == list.getCount() - 1 && last.getBottom() <= list.getHeight());
        click(app.getString(R.string.restore_copy_factory_settings));
        ok();
        assertEquals(app.getString(R.string.restore_factory_settings_rebooting), ShadowToast.getTextOfLatestToast());
        // After a factory reset the test waits for STATE_DEVICE_OFFLINE rather than for state 2.
        await(() -> LuDeviceStateCenter.getInstance().stateForDevID(DOOR) == LuDeviceStateCenter.STATE_DEVICE_OFFLINE);

        settings.findViewById(R.id.del_dev_btn).performClick();
        ok();
        await(settings::isFinishing);
        // Deleting removes the camera from the service.
        assertNull(BridgeService.mSelf.getCamera(DOOR));
    }

    @Test
    public void cloudCameraIccidSyncedTopUpAndDelete() throws Exception {
        // The garden camera is used with a cloud account, so the account is registered and logged
        // in first.
        registerAccount("g4@example.com", "g4-pass");
        BridgeService.mSelf.loginServer("g4@example.com", "g4-pass");
        open(GARDEN, GARDEN_PWD);
        await(() -> "8986001234567890123F".equals(BridgeService.mSelf.getCamera(GARDEN).getCustomICCID()));
        // Reloads the camera list from the server until the ICCID is present there too.
        await(() -> {
            BridgeService.mSelf.loadServerCameraList();
            return "8986001234567890123F".equals(BridgeService.mSelf.getCamera(GARDEN).getCustomICCID());
        });
        // the reloaded camera logs in again to report what it can do (4G)
        LuDeviceStateCenter.getInstance().resetState(GARDEN);
        BridgeService.mSelf.refreshAllCamera();
        // Waits until the reconnected camera reports 4G top-up support.
        await(() -> BridgeService.mSelf.getCamera(GARDEN).support4GCharge());
        settings = start(SettingActivity.class, new Intent().putExtra("cameraid", GARDEN));
        list = settings.findViewById(R.id.settinglist);
        click(app.getString(R.string.setting_4g_charge));
        Intent page = Shadows.shadowOf(settings).getNextStartedActivity();
        // The top-up row opens a VIEW intent whose data contains the ICCID.
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().contains("8986001234567890123F"));

        settings.findViewById(R.id.del_dev_btn).performClick();
        ok();
        await(settings::isFinishing);
        // Reloading from the server confirms that the deletion reached the cloud list and not only
        // the local one.
        BridgeService.mSelf.loadServerCameraList();
        assertNull(BridgeService.mSelf.getCamera(GARDEN));
        BridgeService.mSelf.logout();
    }
}
