/*
 * Drives the account screens end to end under Robolectric: password reset by emailed code, the
 * user-info list and logout, password change, account deletion and the hidden tap gesture that
 * switches to the test server. Each test starts screens with start, fills fields by id and clicks.
 * Checks made on the device are asserted at once, while replies that arrive off the main thread
 * are waited for with await. Server state is then checked by calling loginServer directly, where
 * the tests treat 200 as an accepted login and 400 as a refused one.
 */
package com.aldevex.p2pclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import object.p2pipcam.utils.LuDefaultSetting;
import object.p2pipcam.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends AppTestSupport {

    private static void set(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * Builds a fresh row view by asking the adapter directly with no recycled view, so a row can
     * be inspected without the list being laid out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static void click(ListView list, int position) {
        // Hands that freshly built row to the list's item-click path, using the position also as
        // the row id.
        list.performItemClick(row(list, position), position, position);
    }

    @Test
    public void forgottenPasswordResetWithCode() {
        registerAccount("fg@example.com", "old-pass");
        // Seeds the saved-accounts list with the old password, so the later check can see the
        // reset rewrite it.
        PrefUtils.setString(app, "UserList", "[{\"usr\":\"fg@example.com\",\"pwd\":\"old-pass\"}]");
        ForgetActivity forget = start(ForgetActivity.class, new Intent().putExtra("username", ""));
        forget.findViewById(R.id.forget_send).performClick();
        // An empty account is refused on the device with a dialog before any code is requested, so
        // no await is needed here.
        assertEquals(app.getString(R.string.str_email_format_invalid), latestDialogText());

        set(forget, R.id.forget_account_et, "fg@example.com");
        forget.findViewById(R.id.forget_send).performClick();
        // Waits until the server has issued a code and the send button has gone disabled, both of
        // which happen off the main thread.
        await(() -> cloud.codeFor("fg@example.com") != null && !forget.findViewById(R.id.forget_send).isEnabled());
        String code = cloud.codeFor("fg@example.com");
        set(forget, R.id.forget_password_et, "new-pass");
        set(forget, R.id.verification_et, code.equals("000000") ? "111111" : "000000");
        // The code typed just before is chosen to differ from the real one. If the server sent
        // 000000 the test types 111111, otherwise 000000, so this first confirm must be refused.
        forget.findViewById(R.id.forget_ok_btn).performClick();
        await(() -> app.getString(R.string.account_login_identify_error).equals(latestDialogText()));

        set(forget, R.id.verification_et, code);
        forget.findViewById(R.id.forget_ok_btn).performClick();
        await(() -> app.getString(R.string.user_set_success).equals(latestDialogText()));
        // A successful reset also rewrites the stored password in the saved-accounts list.
        assertTrue(PrefUtils.getString(app, "UserList", "").contains("new-pass"));
        // The server now refuses the old password and accepts the new one.
        assertEquals(400, BridgeService.mSelf.loginServer("fg@example.com", "old-pass"));
        assertEquals(200, BridgeService.mSelf.loginServer("fg@example.com", "new-pass"));
    }

    private MainActivity loggedInMain(String account, String pwd) {
        registerAccount(account, pwd);
        assertEquals(200, BridgeService.mSelf.loginServer(account, pwd));
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.tab_more).performClick();
        return main;
    }

    @Test
    public void userInfoRowsAndLogoutReturnToLogin() {
        MainActivity main = loggedInMain("info@example.com", "pass1234");
        assertEquals("info@example.com", text(main, R.id.account_textview));
        main.findViewById(R.id.account_textview).performClick();
        // The account row starts the user-info screen. The captured intent is used both to start
        // it and later to hand its result back.
        Intent request = Shadows.shadowOf(main).getNextStartedActivity();
        LuUserInfoActivity info = start(LuUserInfoActivity.class, request);
        ListView list = info.findViewById(R.id.listview);
        assertEquals("info@example.com", ((TextView) row(list, 1).findViewById(R.id.detail_textview)).getText().toString());
        // Row 4 of the list is the server-location row, which shows China for this account.
        assertEquals(app.getString(R.string.global_location_china), ((TextView) row(list, 4).findViewById(R.id.detail_textview)).getText().toString());

        // Row 9 holds the logout button, which asks for confirmation in a dialog first.
        row(list, 9).findViewById(R.id.confirm_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(info.isFinishing());
        assertEquals(LuUserInfoActivity.g_activity_logout_result_code, Shadows.shadowOf(info).getResultCode());
        // Robolectric does not pass a finished screen's result back by itself, so the test
        // delivers it to MainActivity. MainActivity then logs out and opens the login screen.
        Shadows.shadowOf(main).receiveResult(request, Shadows.shadowOf(info).getResultCode(), Shadows.shadowOf(info).getResultIntent());
        assertFalse(BridgeService.mSelf.getUserStatus());
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changeAccountPasswordChecksTheOldOne() {
        registerAccount("pw@example.com", "first-pw");
        BridgeService.mSelf.loginServer("pw@example.com", "first-pw");
        LuModifyLoginPwdActivity screen = start(LuModifyLoginPwdActivity.class, new Intent());
        set(screen, R.id.old_pwd_et, "not-it");
        set(screen, R.id.new_pwd_et, "second-pw");
        set(screen, R.id.new_pwd_confirm_et, "second-px");
        screen.findViewById(R.id.ok).performClick();
        // A mismatched confirmation is caught on the device before any request is sent, so the
        // dialog is checked at once.
        assertEquals(app.getString(R.string.two_pwd_is_no_the_same), latestDialogText());
        set(screen, R.id.new_pwd_confirm_et, "second-pw");
        screen.findViewById(R.id.ok).performClick();
        // With matching new passwords the request goes to the server, which rejects the wrong old
        // password.
        await(() -> app.getString(R.string.account_login_error_pwd).equals(latestDialogText()));
        set(screen, R.id.old_pwd_et, "first-pw");
        screen.findViewById(R.id.ok).performClick();
        await(screen::isFinishing);
        assertEquals(200, BridgeService.mSelf.loginServer("pw@example.com", "second-pw"));
    }

    @Test
    public void deletedAccountCanNoLongerLogIn() {
        registerAccount("gone@example.com", "bye-bye");
        BridgeService.mSelf.loginServer("gone@example.com", "bye-bye");
        LuDeleteAccountActivity screen = start(LuDeleteAccountActivity.class, new Intent());
        set(screen, R.id.old_pwd_et, "wrong");
        screen.findViewById(R.id.ok).performClick();
        await(() -> app.getString(R.string.account_login_error_pwd).equals(latestDialogText()));
        set(screen, R.id.old_pwd_et, "bye-bye");
        screen.findViewById(R.id.ok).performClick();
        await(screen::isFinishing);
        // After the correct password the screen closes with result code 1, and the account can no
        // longer log in.
        assertEquals(1, Shadows.shadowOf(screen).getResultCode());
        assertEquals(400, BridgeService.mSelf.loginServer("gone@example.com", "bye-bye"));
    }

    @Test
    public void fifteenQuickTapsOnServerRowSwitchToTestServer() {
        LuUserInfoActivity info = start(LuUserInfoActivity.class, new Intent());
        ListView list = info.findViewById(R.id.listview);
        for (int i = 0; i < 14; i++) {
            click(list, 4);
        }
        // Advances the fake clock by 600 ms after fourteen taps, one short of fifteen. That gap is
        // long enough that the next tap starts a new count at one.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        click(list, 4);
        assertFalse("the count restarted after a pause", ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The tap after the pause counted as one, so fourteen more reach fifteen and bring up the
        // confirm dialog.
        for (int i = 0; i < 14; i++) {
            click(list, 4);
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs any work the confirm click queued on the main looper before the setting is read.
        ShadowLooper.idleMainLooper();
        assertTrue(LuDefaultSetting.isForceTestServer(app));
    }
}
