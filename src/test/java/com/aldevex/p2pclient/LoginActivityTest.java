/*
 * Robolectric tests of the login screen: the privacy consent dialog, cloud and local login, region
 * choice, and saved accounts. Helpers clear the privacy flag before start-up and fill in the two
 * fields before pressing login. Cloud tests first create the account and its camera binding
 * through `BridgeService`, then log out, so the screen's own login must restore them. Login state
 * is checked through `LuDefaultSetting`: 1 after cloud login, 2 after local login, and 0 after
 * logout.
 */
package com.aldevex.p2pclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Process;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import object.p2pipcam.customComponent.LuChoiseItemDialog;
import object.p2pipcam.utils.LuDefaultSetting;
import object.p2pipcam.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestSupport {

    /**
     * Without clearing the flag, the consent dialog would open first and cover the form.
     */
    private LoginActivity openLogin() {
        LuDefaultSetting.setNeedShowPrivacy(app, false);
        return start(LoginActivity.class, new Intent());
    }

    /**
     * Sets both fields, then presses login; an empty argument tests the matching empty-field
     * check.
     */
    private void typeAndLogin(LoginActivity login, String user, String pwd) {
        ((EditText) login.findViewById(R.id.login_user)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(pwd);
        login.findViewById(R.id.bt_login).performClick();
    }

    @Test
    public void privacyConsentStoredOnAcceptAndDeclineExits() {
        // Started directly, not through `openLogin`, so the consent dialog appears.
        LoginActivity login = start(LoginActivity.class, new Intent());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm_button).performClick();
        assertFalse(LuDefaultSetting.isNeedShowPrivacy(app));
        assertFalse(dialog.isShowing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        LuDefaultSetting.setNeedShowPrivacy(app, true);
        start(LoginActivity.class, new Intent());
        // Declining ends the process and leaves the flag set, so the dialog appears again on the
        // next start.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(LuDefaultSetting.isNeedShowPrivacy(app));
    }

    @Test
    public void cloudLoginOpensMainWithBoundCamerasOnline() throws Exception {
        // The account and its bound camera are created, then the session is logged out and the
        // camera's state reset. A successful login below must therefore bring both back by itself.
        registerAccount("owner@example.com", "secret1");
        assertEquals(200, BridgeService.mSelf.loginServer("owner@example.com", "secret1"));
        assertEquals(200, BridgeService.mSelf.addCamera("Door", DOOR, "admin", DOOR_PWD));
        BridgeService.mSelf.logout();
        LuDeviceStateCenter.getInstance().resetState(DOOR);

        LoginActivity login = openLogin();
        // The user name is checked before the password, and each empty field shows its own dialog
        // without contacting the cloud.
        typeAndLogin(login, "", "x");
        assertEquals(app.getString(R.string.user_name_no_empty), latestDialogText());
        typeAndLogin(login, "owner@example.com", "");
        assertEquals(app.getString(R.string.pwd_no_empty), latestDialogText());
        typeAndLogin(login, "owner@example.com", "wrong");
        // The wrong password is rejected by the cloud asynchronously, so the test waits for the
        // dialog and then confirms no session exists.
        await(() -> app.getString(R.string.err_username_or_pwd_invalid).equals(latestDialogText()));
        assertFalse(BridgeService.mSelf.getUserStatus());

        typeAndLogin(login, "owner@example.com", "secret1");
        Intent main = awaitStarted(login, MainActivity.class);
        assertEquals(1, LuDefaultSetting.getLoginState(app));
        assertTrue(BridgeService.mSelf.getUserStatus());
        // The camera list is rebuilt from the account's bindings.
        assertEquals(DOOR, BridgeService.mSelf.getCameraList().get(0).did);
        start(MainActivity.class, main);
        await(() -> LuDeviceStateCenter.getInstance().stateForDevID(DOOR) == 2);
        await(() -> BridgeService.mSelf.getFristPic(DOOR) != null);
    }

    @Test
    public void localLoginConnectsStoredCamerasAndLogoutReturns() {
        BridgeService.mSelf.addCamera("Door", DOOR, "admin", DOOR_PWD);
        // `Garden` is stored with a wrong password, so it must end in `STATE_WRONG_PWD` while
        // `DOOR` goes online. Both still appear in the list.
        BridgeService.mSelf.addCamera("Garden", GARDEN, "admin", "not-the-password");
        LuDeviceStateCenter.getInstance().resetState(DOOR);
        LoginActivity login = openLogin();
        login.findViewById(R.id.local_login_btn).performClick();
        MainActivity main = start(MainActivity.class, awaitStarted(login, MainActivity.class));
        assertEquals(2, LuDefaultSetting.getLoginState(app));
        await(() -> LuDeviceStateCenter.getInstance().stateForDevID(DOOR) == LuDeviceStateCenter.STATE_ONLINE);
        await(() -> LuDeviceStateCenter.getInstance().stateForDevID(GARDEN) == LuDeviceStateCenter.STATE_WRONG_PWD);
        ListView list = main.findViewById(R.id.device_listview);
        assertEquals(2, list.getAdapter().getCount());

        // Logout resets the login state and the camera state, then starts the login screen and
        // finishes the main screen.
        main.doLogout();
        assertEquals(0, LuDefaultSetting.getLoginState(app));
        assertEquals(LuDeviceStateCenter.STATE_NONE, LuDeviceStateCenter.getInstance().stateForDevID(DOOR));
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void regionChoiceSetsServerAddressAndHint() {
        LoginActivity login = openLogin();
        String[] regions = {"China", "Asia", "Europe", "Africa", "Australia", "America"};
        String[] hosts = {"push-api", "api.asia", "api.europe", "api.africa", "api.australia", "api.america"};
        for (int i = regions.length - 1; i >= 0; i--) {
            login.findViewById(R.id.set_country_code_btn).performClick();
            LuChoiseItemDialog dialog = (LuChoiseItemDialog) ShadowDialog.getLatestDialog();
            ListView list = dialog.findViewById(R.id.listview);
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            assertEquals(regions[i], LuDefaultSetting.getLoginRegion(app));
            assertEquals("http://" + hosts[i] + ".camera-cloud.example", BridgeService.g_serverAddress);
        }
        EditText user = login.findViewById(R.id.login_user);
        assertEquals(app.getString(R.string.input_account_tips), user.getHint().toString());
        // China is the last region picked, so forcing the test server turns "push-api" into
        // "push-api-test".
        LuDefaultSetting.setForceTestServer(app, true);
        BridgeService.mSelf.updateServerAddress(app);
        assertEquals("http://push-api-test.camera-cloud.example", BridgeService.g_serverAddress);
    }

    @Test
    public void savedAccountsPickedFromTheListAndPasswordShown() {
        // The saved user name selects its entry in the stored list, and the password "pa" is
        // filled in from that entry.
        PrefUtils.setString(app, "UserName", "a@example.com");
        PrefUtils.setString(app, "UserList", "[{\"usr\":\"a@example.com\",\"pwd\":\"pa\"},{\"usr\":\"b@example.com\",\"pwd\":\"pb\"}]");
        LoginActivity login = openLogin();
        assertEquals("pa", text(login, R.id.login_password));
        login.findViewById(R.id.bt_login).performClick(); // a failed login moves a to the end of the stored list
        // Waiting for the failure dialog lets the reordering finish before the account list is
        // opened.
        await(() -> latestDialogText() != null);
        login.findViewById(R.id.change_tv).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("b@example.com", text(login, R.id.login_user));
        assertEquals("pb", text(login, R.id.login_password));
        // Picking an account fills both fields and closes the popup.
        assertFalse(popup.isShowing());

        EditText pwd = login.findViewById(R.id.login_password);
        // Each press of the button switches between showing and masking the password.
        login.findViewById(R.id.show_pwd_btn).performClick();
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        login.findViewById(R.id.show_pwd_btn).performClick();
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void oneSavedAccountHidesTheListButton() {
        // With only one stored account, the button that opens the account list is hidden.
        PrefUtils.setString(app, "UserList", "[{\"usr\":\"a@example.com\",\"pwd\":\"pa\"}]");
        assertNotNull(openLogin());
        assertEquals(android.view.View.GONE, openLogin().findViewById(R.id.change_tv).getVisibility());
    }
}
