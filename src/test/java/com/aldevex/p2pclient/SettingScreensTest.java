/*
 * Drives the camera settings screens end to end under Robolectric. Each test adds a camera to
 * BridgeService, opens a settings activity with the camera id in its Intent, and edits the
 * generated inputs or views. It then presses the OK control and checks toasts, result codes and
 * the values a freshly opened screen shows. The open, fields and field helpers locate screens and
 * their tag-keyed inputs. The Wi-Fi helpers read list rows, launch WiFiDetailActivity from the
 * Intent a clicked row records, and hand that screen's result back to SettingWifiActivity through
 * receiveResult.
 */
package com.aldevex.p2pclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest extends AppTestSupport {

    /**
     * Screens whose settings are laid out in a setting_fields container; the first test only
     * checks that each one fills it. FirmwareVersionActivity is also opened again on its own for
     * its read-only checks.
     */
    private static final Class<?>[] GROUP_SCREENS = {SettingMailActivity.class, SettingFtpActivity.class,
            SettingSDCardActivity.class, SettingSDCardActivityOld.class, SettingEthernetActivity.class,
            SettingMobileNetworkActivity.class, SettingOSDActivity.class, SettingOSDActivityOld.class,
            SettingSensorActivity.class, SettingLEDActivity.class, SettingAudioActivity.class,
            SettingImgEncodeActivity.class, SettingNetworkStrategyActivity.class, SettingCamTrackActivity.class,
            FirmwareVersionActivity.class};

    /**
     * Adds the Door camera and then waits on the condition that the state center reports state 2
     * for DOOR. Tests that read or write camera settings call this first; the rename test only
     * adds the camera and skips the wait.
     */
    private void doorOnline() {
        BridgeService.mSelf.addCamera("Door", DOOR, "admin", DOOR_PWD);
        await(() -> LuDeviceStateCenter.getInstance().stateForDevID(DOOR) == 2);
    }

    /**
     * The unchecked cast lets a caller assign the result straight to a concrete type such as
     * SettingWifiActivity. camera_name is always "Door", even when the id is GARDEN.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Class<?> cls, String did) {
        return start((Class<T>) cls, new Intent().putExtra("cameraid", did).putExtra("camera_name", "Door"));
    }

    /**
     * Returns the container only once it has at least one child, so callers never look up inputs
     * before the screen has built them.
     */
    private static ViewGroup fields(Activity a) {
        ViewGroup fields = a.findViewById(R.id.setting_fields);
        await(() -> fields.getChildCount() > 0);
        return fields;
    }

    /**
     * Inputs carry their setting key (for example "Enable" or "Port") as the view tag;
     * findViewWithTag gives null when no child has that tag.
     */
    private static View field(ViewGroup fields, String key) {
        return fields.findViewWithTag(key);
    }

    @Test
    public void everyGroupScreenLoadsItsSettingsAndAnUnknownCameraCloses() {
        doorOnline();
        for (Class<?> cls : GROUP_SCREENS) {
            // The returned container is discarded; reaching it with children is the whole check
            // for each screen.
            fields(open(cls, DOOR));
        }
        Activity firmware = open(FirmwareVersionActivity.class, DOOR);
        ViewGroup info = fields(firmware);
        // The firmware screen hides OK, and its AppVer field is disabled, so it can only be
        // viewed.
        assertEquals(View.GONE, firmware.findViewById(R.id.ok).getVisibility());
        assertFalse("versions are shown, not edited", field(info, "AppVer").isEnabled());

        // This id was never passed to addCamera, so the screen has no camera to load and must
        // finish with the unknow_error toast.
        Activity unknown = open(SettingMailActivity.class, "SIMA-999999-ZZZZZ");
        assertTrue(unknown.isFinishing());
        assertEquals(app.getString(R.string.unknow_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedGroupValuesReadBack() {
        doorOnline();
        Activity mail = open(SettingMailActivity.class, DOOR);
        ViewGroup fields = fields(mail);
        CheckBox enable = (CheckBox) field(fields, "Enable");
        // Flipping whatever value the camera reports keeps the check independent of its starting
        // state.
        boolean was = enable.isChecked();
        enable.setChecked(!was);
        ((EditText) field(fields, "Port")).setText("2525");
        mail.findViewById(R.id.ok).performClick();
        await(() -> app.getString(R.string.eth_setparams_ok).equals(ShadowToast.getTextOfLatestToast()));
        // After a successful save the screen sets result code 1, which is what this line expects.
        assertEquals(1, Shadows.shadowOf(mail).getResultCode());

        // A new activity instance, so the values must come from what was saved rather than from
        // the first screen's views.
        ViewGroup again = fields(open(SettingMailActivity.class, DOOR));
        assertEquals(!was, ((CheckBox) field(again, "Enable")).isChecked());
        assertEquals("2525", ((EditText) field(again, "Port")).getText().toString());

        ((EditText) field(again, "Port")).setText("not a number");
        ((Activity) again.getContext()).findViewById(R.id.ok).performClick();
        // No await here: the failure toast for a non-numeric port must already be the latest toast
        // right after the click.
        assertEquals(app.getString(R.string.eth_setparams_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameCameraLocallyAndOnTheServer() throws Exception {
        BridgeService.mSelf.addCamera("Door", DOOR, "admin", DOOR_PWD);
        SettingUserActivity user = open(SettingUserActivity.class, DOOR);
        assertEquals("Door", ((EditText) user.findViewById(R.id.name_et)).getText().toString());
        ((EditText) user.findViewById(R.id.name_et)).setText("Porch");
        user.findViewById(R.id.ok).performClick();
        await(user::isFinishing);
        assertEquals(1, Shadows.shadowOf(user).getResultCode());
        // The local rename is read back from BridgeService's own camera entry.
        assertEquals("Porch", BridgeService.mSelf.getCamera(DOOR).name);

        registerAccount("name@example.com", "name-pass");
        BridgeService.mSelf.loginServer("name@example.com", "name-pass");
        BridgeService.mSelf.addCamera("Garden", GARDEN, "admin", GARDEN_PWD);
        SettingUserActivity cloudUser = open(SettingUserActivity.class, GARDEN);
        ((EditText) cloudUser.findViewById(R.id.name_et)).setText("Back yard");
        cloudUser.findViewById(R.id.ok).performClick();
        await(cloudUser::isFinishing);
        // Reloading the list from the server means the expected name can only come from what the
        // screen sent to the server.
        BridgeService.mSelf.loadServerCameraList();
        assertEquals("Back yard", BridgeService.mSelf.getCamera(GARDEN).name);
        // Six characters with no space pass; five characters, or a space inside, fail.
        assertTrue(SettingUserActivity.isValidPasswd("abc123"));
        assertFalse(SettingUserActivity.isValidPasswd("abc12"));
        assertFalse(SettingUserActivity.isValidPasswd("abc 123"));
    }

    @Test
    public void dateShowsTheCameraClockAndSyncsTheZone() {
        // The argument counts units of 720000 ms (12 minutes): GMT+8 is 28800000 ms, giving 40
        // units, which is 480 minutes and yields "GMT+08:00".
        assertEquals("GMT+08:00", SettingDateActivity.getTimeZoneString(TimeZone.getTimeZone("GMT+8").getRawOffset() / 720000));
        // -28 units is -336 minutes, that is 5 hours 36 minutes west, so "GMT-05:36".
        assertEquals("GMT-05:36", SettingDateActivity.getTimeZoneString(-28));
        doorOnline();
        // The JVM default zone is saved and restored in finally so later tests don't run with
        // GMT+8.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        try {
            Activity date = open(SettingDateActivity.class, DOOR);
            ViewGroup clock = fields(date);
            // Before syncing, the first row ends with the camera's zone "GMT+00:00"; after OK it
            // must end with the phone's zone, GMT+08:00.
            assertTrue(((TextView) clock.getChildAt(0)).getText().toString().endsWith("GMT+00:00"));
            date.findViewById(R.id.ok).performClick();
            await(() -> ((TextView) clock.getChildAt(0)).getText().toString().endsWith("GMT+08:00"));
            // Formatted only to the hour, so the camera's minutes and seconds may differ from the
            // phone's.
            String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:", java.util.Locale.US).format(new java.util.Date());
            assertTrue("the camera's clock reads the phone's time", ((TextView) clock.getChildAt(0)).getText().toString().startsWith(now));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private ListView wifiList(SettingWifiActivity wifi) {
        ListView list = wifi.findViewById(R.id.listview);
        await(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /**
     * Rows are strings that begin with the SSID followed by a space. The click only records the
     * WiFiDetailActivity Intent, so this helper starts that activity itself from the recorded
     * Intent. It throws AssertionError when no row matches.
     */
    private Activity detailOf(SettingWifiActivity wifi, String ssid) {
        ListView list = wifiList(wifi);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((String) list.getAdapter().getItem(i)).startsWith(ssid + " ")) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return start(WiFiDetailActivity.class, Shadows.shadowOf(wifi).getNextStartedActivity());
            }
        }
        throw new AssertionError("no network " + ssid);
    }

    /**
     * A "✓" in a network's row marks it as the one the camera is joined to; a missing row counts
     * as not connected.
     */
    private static boolean connected(SettingWifiActivity wifi, String ssid) {
        ListView list = wifi.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String row = (String) list.getAdapter().getItem(i);
            if (row.startsWith(ssid + " ")) {
                return row.contains("✓");
            }
        }
        return false;
    }

    /**
     * Hands the detail screen's result code and data to the list screen as if it had returned; the
     * WiFiDetailActivity Intent ties the result to the earlier started Intent.
     */
    private static void giveResult(SettingWifiActivity wifi, Activity detail) {
        Shadows.shadowOf(wifi).receiveResult(new Intent(wifi, WiFiDetailActivity.class),
                Shadows.shadowOf(detail).getResultCode(), Shadows.shadowOf(detail).getResultIntent());
    }

    @Test
    public void cameraWifiJoinForgetAndStaticIp() {
        doorOnline();
        SettingWifiActivity wifi = open(SettingWifiActivity.class, DOOR);
        String other = null;
        ListView list = wifiList(wifi);
        // Picks the first row without "✓"; the SSID is the text before the first double space in
        // that row.
        for (int i = 0; i < list.getAdapter().getCount() && other == null; i++) {
            String row = (String) list.getAdapter().getItem(i);
            if (!row.contains("✓")) {
                other = row.substring(0, row.indexOf("  "));
            }
        }
        // A final copy so the lambdas below can capture it.
        final String ssid = other;
        Activity detail = detailOf(wifi, ssid);
        // For a network the camera hasn't joined, the status section stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.wifi_status_lay).getVisibility());
        detail.findViewById(R.id.chg_pwd_btn).performClick();
        android.app.Dialog pwd = ShadowDialog.getLatestDialog();
        ((EditText) pwd.findViewById(R.id.new_pwd_et)).setText("wifi-pass");
        pwd.findViewById(R.id.ok).performClick();
        giveResult(wifi, detail);
        // Joining is confirmed only when the list marks this SSID with "✓".
        await(() -> connected(wifi, ssid));

        detail = detailOf(wifi, ssid);
        // After joining, a newly opened detail screen shows the status section.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.wifi_status_lay).getVisibility());
        // The DHCP row is clicked before the address is typed, and the address is then expected to
        // read back.
        detail.findViewById(R.id.dhcp_lay).performClick();
        ((EditText) detail.findViewById(R.id.wifi_ip_et)).setText("127.0.0.77");
        detail.findViewById(R.id.ok_btn).performClick();
        giveResult(wifi, detail);
        // Each check opens a new detail screen so the IP shown is the one reloaded into the list,
        // not the text typed above.
        await(() -> {
            Activity d = detailOf(wifi, ssid);
            return ((TextView) d.findViewById(R.id.wifi_ip_tv)).getText().toString().equals("127.0.0.77");
        });

        detail = detailOf(wifi, ssid);
        detail.findViewById(R.id.del_btn).performClick();
        giveResult(wifi, detail);
        await(() -> !connected(wifi, ssid) && wifi.findViewById(R.id.listview) != null);
    }
}
