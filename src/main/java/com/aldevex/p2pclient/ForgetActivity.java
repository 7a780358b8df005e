/*
 * Resets a forgotten account password with two server calls from one click handler. The send
 * button asks for a verification code, and OK resets the password with that code. Both calls run
 * on an AsyncTask through BridgeService.mSelf, and a failure shows the service's errorStr. A sent
 * code starts the send button's two-minute countdown. A successful reset stores the new account
 * password for login, then closes the screen once the user confirms.
 */
package com.aldevex.p2pclient;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import object.p2pipcam.dialog.MessageDialog;
import object.p2pipcam.utils.LuDefaultSetting;
import object.p2pipcam.utils.LuUtil;
import object.p2pipcam.utils.TimeButton;

/**
 * Resets a forgotten account password with a verification code sent to the account.
 */
public class ForgetActivity extends BaseActivity implements View.OnClickListener {

    private EditText mAccountEt;
    private EditText mCodeEt;
    private EditText mPwdEt;
    private TimeButton mSendBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forget);
        mAccountEt = findViewById(R.id.forget_account_et);
        mCodeEt = findViewById(R.id.verification_et);
        mPwdEt = findViewById(R.id.forget_password_et);
        mSendBtn = findViewById(R.id.forget_send);
        // The countdown button follows the activity's lifecycle: onCreate here and onDestroy in
        // the activity's onDestroy.
        mSendBtn.onCreate(savedInstanceState);
        // 2 * 60 * 1000 = 120000 ms between sends.
        mSendBtn.setLenght(2 * 60 * 1000L);
        mAccountEt.setText(getIntent().getStringExtra("username"));
        mSendBtn.setOnClickListener(this);
        findViewById(R.id.forget_ok_btn).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        mSendBtn.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        final String account = mAccountEt.getText().toString().trim();
        if (v.getId() == R.id.back) {
            finish();
            return;
        }
        if (account.length() == 0) {
            // An empty account shows the email-format message when the login region is China, and
            // the too-short message otherwise.
            MessageDialog.showCustomMessageOKNoTitle(this, LuDefaultSetting.getLoginRegion(m_context).equals("China")
                    ? R.string.str_email_format_invalid : R.string.str_email_too_short);
            return;
        }
        // Both buttons share this handler; only the send button skips the password check.
        final boolean sendCode = v.getId() == R.id.forget_send;
        final String pwd = mPwdEt.getText().toString().trim();
        final String code = mCodeEt.getText().toString().trim();
        // A password under four characters, such as abc, is refused here; the code is checked only
        // by the server.
        if (!sendCode && pwd.length() < 4) {
            MessageDialog.showCustomMessageOKNoTitle(this, R.string.str_pwd_too_short);
            return;
        }
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return sendCode ? BridgeService.mSelf.getVerifyCodeByAccount(account, false)
                        : BridgeService.mSelf.resetPassword(account, pwd, code);
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result != BridgeService.g_server_result_succeed) {
                    LuUtil.showOnlyOKDialog(m_context, getString(R.string.str_notice), BridgeService.mSelf.errorStr, null);
                } else if (sendCode) {
                    mSendBtn.startTime();
                    Toast.makeText(getApplicationContext(), R.string.verification_sent, Toast.LENGTH_SHORT).show();
                } else {
                    // The saved login details change only after the server has accepted the reset.
                    LoginActivity.updateAccountPwdInfo(m_context, account, pwd);
                    LuUtil.showOnlyOKDialog(m_context, getString(R.string.str_notice), getString(R.string.user_set_success),
                            new LuUtil.LuConfirmDialogInterface() {
                                @Override
                                public void didClickedOK() {
                                    // The screen closes only after the user acknowledges the
                                    // success dialog.
                                    finish();
                                }
                            });
                }
            }
        }.execute();
    }
}
