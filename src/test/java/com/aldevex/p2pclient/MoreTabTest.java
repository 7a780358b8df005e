/*
 * Robolectric tests of the main screen's "more" tab and the settings behind it: crash-log mailing,
 * update checks, general switches and push handling. Rows are clicked by position through `click`,
 * and dialog buttons are pressed through `press`, which then runs the main looper so posted work
 * completes. Update JSON, the time zone and mail system properties are all changed inside `try`
 * blocks and restored in `finally`, because they outlive the test. The push tests log in under a
 * chosen zone, read back the token the cloud stored, then feed notification bodies to
 * `PushActivity`.
 */
package com.aldevex.p2pclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.util.TimeZone;

import object.p2pipcam.utils.LuDefaultSetting;
import object.p2pipcam.utils.LuUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreTabTest extends AppTestSupport {

    private ListView moreList(MainActivity main) {
        main.findViewById(R.id.tab_more).performClick();
        return main.findViewById(R.id.listview);
    }

    /**
     * Passes the row's own view, position and id, as a real tap on that row would.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void logSwitchAndCrashLogsSentByMailThenDeleted() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        ListView list = moreList(main);
        // Row 1 sends crash logs. With no log files it only shows a toast.
        click(list, 1);
        assertEquals(app.getString(R.string.mine_no_crash_file), ShadowToast.getTextOfLatestToast());

        // A long press on the header image opens the dialog that enables logging.
        main.findViewById(R.id.header_imageview).performLongClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(LuDefaultSetting.isEnableLogcat(app));
        ((DemoApplication) app).onCreate(); // the next start captures crashes
        // The default handler is called directly to record a crash, which must leave exactly one
        // log file.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        File[] logs = new File(LuUtil.getLogPath()).listFiles();
        assertEquals(1, logs.length);

        // Port 0 makes the SMTP server pick a free port. The system properties point mail sending
        // at it.
        GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(mail.getSmtp().getPort()));
        try {
            click(list, 1);
            press(AlertDialog.BUTTON_POSITIVE);
            await(() -> app.getString(R.string.mine_did_send_crash).equals(latestDialogText()));
            assertEquals(1, mail.getReceivedMessages().length);
            assertTrue(mail.getReceivedMessages()[0].getContent().toString().length() > 0);
            // Once the log has been mailed, the file is deleted.
            assertFalse(logs[0].exists());
        } finally {
            mail.stop();
            System.clearProperty("mail.smtp.host");
            System.clearProperty("mail.smtp.port");
        }
    }

    @Test
    public void updateCheckOffersNewerVersionOnly() throws Exception {
        ListView list = moreList(start(MainActivity.class, new Intent()));
        // Row 4 checks for updates. With the default update JSON, the "update version" dialog is
        // shown instead of an offer.
        click(list, 4);
        await(() -> app.getString(R.string.updateversion).equals(latestDialogText()));
        cloud.setUpdateJson(new JSONObject().put("ver", "1.0.1").put("content", "Faster live view").put("url", "http://updates.example/app.apk"));
        try {
            click(list, 4);
            await(() -> ShadowDialog.getLatestDialog() instanceof object.p2pipcam.dialog.LuUpdateDialog);
            Dialog update = ShadowDialog.getLatestDialog();
            assertEquals("1.0.1", ((TextView) update.findViewById(R.id.dialog_title)).getText().toString());

            // The installed version becomes 1.0.9 and the offered one 1.0.10. As text, "1.0.10"
            // sorts before "1.0.9", so the offer only appears if each part is compared as a number
            // (10 > 9).
            Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.9";
            cloud.setUpdateJson(new JSONObject().put("ver", "1.0.10").put("content", "Tenth fix").put("url", "http://updates.example/app.apk"));
            update.dismiss();
            click(list, 4);
            await(() -> ShadowDialog.getLatestDialog() instanceof object.p2pipcam.dialog.LuUpdateDialog
                    && "1.0.10".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString()));
        } finally {
            // Restores the version the other tests expect the cloud to report.
            cloud.setUpdateJson(new JSONObject().put("ver", "1.0.0"));
        }
    }

    @Test
    public void generalSettingsReadAndWriteThePushSwitch() {
        registerAccount("push@example.com", "pushpush");
        BridgeService.mSelf.loginServer("push@example.com", "pushpush");
        AppGeneralSettingActivity screen = start(AppGeneralSettingActivity.class, new Intent());
        ListView list = screen.findViewById(R.id.listview);
        // Row 0 shows the push switch as read from the cloud for the logged-in account, "On" at
        // first; a click turns it off.
        await(() -> "On".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.detail_textview)).getText().toString()));
        click(list, 0);
        await(() -> !BridgeService.mSelf.checkPushState());
        click(list, 1);
        assertTrue(BridgeService.mSelf.showP2PMode());
        // Row 1 turns on the P2P mode display. Row 2 turns the decode mode off and is clicked
        // again afterwards with no check.
        click(list, 2);
        assertFalse(BridgeService.mSelf.getDecodeMode());
        click(list, 2);
    }

    /** Logs a new account in with the phone in the given zone: the push registration the cloud then holds. */
    private JSONObject pushTokenAfterLogin(String zone, String account) throws Exception {
        // The default time zone is global to the JVM, so it is saved and restored. Push setup is
        // run under the chosen zone before the account logs in.
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        try {
            ((DemoApplication) app).initPushService();
            registerAccount(account, "tokentok");
            BridgeService.mSelf.loginServer(account, "tokentok");
            await(() -> cloud.pushTokenOf(account) != null);
            return cloud.pushTokenOf(account);
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void fcmTokenSentAfterLoginOutsideUtc8() throws Exception {
        // Outside GMT+8 the FCM token is registered, with type 5.
        JSONObject fcm = pushTokenAfterLogin("Europe/Berlin", "fcm@example.com");
        assertEquals(LuUtil.mFCMPushToken, fcm.getString("deviceToken"));
        assertEquals(5, fcm.getInt("type"));
    }

    @Test
    public void pushTokenSentAfterLoginAndPushTapOpensTheCamera() throws Exception {
        JSONObject umeng = pushTokenAfterLogin("GMT+8", "tok@example.com");
        assertEquals(LuUtil.mUMengPushToken, umeng.getString("deviceToken"));

        // The device id sits three JSON strings deep: `extra`, then its `extra` string, then
        // `deviceReport`.
        String body = "{\"extra\":{\"extra\":\"{\\\"deviceReport\\\":\\\"{\\\\\\\"did\\\\\\\":\\\\\\\"" + DOOR + "\\\\\\\"}\\\"}\"}}";
        // With no login screen alive, a tap goes to `LoginActivity`, carrying the device id as
        // `devid`.
        LoginActivity.mSelf = null;
        PushActivity tap = start(PushActivity.class, new Intent().putExtra("body", body));
        Intent next = Shadows.shadowOf(tap).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(DOOR, next.getStringExtra("devid"));
        assertTrue(tap.isFinishing());

        LuDefaultSetting.setNeedShowPrivacy(app, false);
        // Once the login and main screens exist, the same tap selects the device tab and opens the
        // live view for `DOOR`.
        start(LoginActivity.class, new Intent());
        BridgeService.mSelf.addCamera("Door", DOOR, "admin", DOOR_PWD);
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.tab_more).performClick();
        start(PushActivity.class, new Intent().putExtra("body", body));
        assertTrue(main.findViewById(R.id.tab_device).isSelected());
        Intent live = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(LiveStreamActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(DOOR, live.getStringExtra("cameraid"));

        main.findViewById(R.id.tab_more).performClick();
        // A body with no device report finishes without opening anything or switching tabs, and
        // leaves the login screen in place.
        PushActivity bad = start(PushActivity.class, new Intent().putExtra("body", "{\"extra\":{}}"));
        assertTrue(bad.isFinishing());
        assertFalse("nothing opened", main.findViewById(R.id.tab_device).isSelected());
        assertNull(Shadows.shadowOf(bad).getNextStartedActivity());
        assertNotNull(LoginActivity.mSelf);
    }
}
