/*
 * Drives the sign-up screen under Robolectric against the test cloud. The first test covers the
 * email format and password length checks, sending a verification code, rejecting a wrong code,
 * registering with the right one and refusing an existing account. The second covers switching
 * region. The real code is read back from the cloud stub through cloud.codeFor, and outcomes are
 * read from the latest dialog text or toast. The first test's steps depend on their order: the
 * account created midway is what makes the final send fail.
 */
package com.aldevex.p2pclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends AppTestSupport {

    /**
     * Fills an EditText on the given screen, found by view id.
     */
    private static void set(RegisterActivity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    @Test
    public void registerWithCodeThenWrongCodeAndExistingAccountRejected() {
        // The email field must take email-style text input.
        RegisterActivity reg = start(RegisterActivity.class, new Intent());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                ((EditText) reg.findViewById(R.id.reg_email)).getInputType());
        // Sending with an empty email field shows the invalid-format message.
        reg.findViewById(R.id.forget_send).performClick();
        assertEquals(app.getString(R.string.str_email_format_invalid), latestDialogText());

        set(reg, R.id.reg_email, "new@example.com");
        reg.findViewById(R.id.forget_send).performClick();
        await(() -> app.getString(R.string.verification_sent).equals(ShadowToast.getTextOfLatestToast()));
        // Once the code is sent, the send button stays disabled while its countdown runs.
        assertFalse("counting down", reg.findViewById(R.id.forget_send).isEnabled());
        String code = cloud.codeFor("new@example.com");
        assertNotNull(code);

        set(reg, R.id.reg_password, "abc");
        // A 3-character password is refused as too short.
        reg.findViewById(R.id.register_btn).performClick();
        assertEquals(app.getString(R.string.str_pwd_too_short), latestDialogText());

        set(reg, R.id.reg_password, "abcd1234");
        set(reg, R.id.verification_et, code.equals("000000") ? "111111" : "000000");
        // The code set above always differs from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        reg.findViewById(R.id.register_btn).performClick();
        // Server-side failures show as the register_fail text, a colon, then the reason text.
        String wrongCode = app.getString(R.string.register_fail) + ":" + app.getString(R.string.account_login_identify_error);
        await(() -> wrongCode.equals(latestDialogText()));

        set(reg, R.id.verification_et, code);
        reg.findViewById(R.id.register_btn).performClick();
        await(() -> app.getString(R.string.register_success).equals(latestDialogText()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(reg::isFinishing);
        // After success the cloud holds no code for the address, and the new password logs in.
        assertNull("the code is used up", cloud.codeFor("new@example.com"));
        assertEquals(200, BridgeService.mSelf.loginServer("new@example.com", "abcd1234"));

        RegisterActivity again = start(RegisterActivity.class, new Intent());
        set(again, R.id.reg_email, "new@example.com");
        // The same email now fails already at the send step, with the account-exists reason.
        again.findViewById(R.id.forget_send).performClick();
        String exists = app.getString(R.string.register_fail) + ":" + app.getString(R.string.account_login_email_account_exist);
        await(() -> exists.equals(latestDialogText()));
    }

    @Test
    public void regionRowSwitchesServerAndHint() {
        RegisterActivity reg = start(RegisterActivity.class, new Intent());
        reg.findViewById(R.id.region_textview).performClick();
        android.widget.ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // Picks row 3 of the region dialog. The row text, the static server address and the email
        // hint are then checked.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        assertEquals(app.getString(R.string.global_location_africa), ((TextView) reg.findViewById(R.id.region_textview)).getText().toString());
        assertEquals("http://api.africa.camera-cloud.example", BridgeService.g_serverAddress);
        assertEquals(app.getString(R.string.input_email_tips), ((EditText) reg.findViewById(R.id.reg_email)).getHint().toString());
    }
}
