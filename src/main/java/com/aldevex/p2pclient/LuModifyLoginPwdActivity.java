/*
 * Checks the new password locally, then sends the old and new passwords to the service on a
 * background thread. On success it saves the new password with the current username through
 * LoginActivity.updateAccountPwdInfo before closing. Only the service checks the old password: a
 * 400 reply shows a wrong-password dialog, and any other failure shows a generic one.
 */
package com.aldevex.p2pclient;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import object.p2pipcam.dialog.MessageDialog;

/**
 * Changes the cloud account's password; the saved login is updated to the new one.
 */
public class LuModifyLoginPwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText mOldPwdEt;
    private EditText mNewPwdEt;
    private EditText mConfirmPwdEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_account_pwd);
        ((TextView) findViewById(R.id.tv_camera_setting)).setText(R.string.mine_userinfo_modify_pwd);
        mOldPwdEt = findViewById(R.id.old_pwd_et);
        mNewPwdEt = findViewById(R.id.new_pwd_et);
        mConfirmPwdEt = findViewById(R.id.new_pwd_confirm_et);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only back and OK use this listener, so any other click is treated as OK.
        if (v.getId() == R.id.back) {
            finish();
            return;
        }
        final String oldPwd = mOldPwdEt.getText().toString().trim();
        final String newPwd = mNewPwdEt.getText().toString().trim();
        // Checked after trimming: "abc" is too short, while " abcd " passes as "abcd". The length
        // check runs before the match check, so a short pair only reports the length.
        if (newPwd.length() < 4) {
            MessageDialog.showCustomMessageOKNoTitle(this, R.string.str_pwd_too_short);
        } else if (!newPwd.equals(mConfirmPwdEt.getText().toString().trim())) {
            MessageDialog.showCustomMessageOKNoTitle(this, R.string.two_pwd_is_no_the_same);
        } else {
            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... params) {
                    return BridgeService.mSelf.modifyUserPwd(oldPwd, newPwd);
                }

                @Override
                protected void onPostExecute(Integer result) {
                    if (result == BridgeService.g_server_result_succeed) {
                        // The saved login is updated only after the server accepts the change; on
                        // failure this call is not made.
                        LoginActivity.updateAccountPwdInfo(m_context, BridgeService.mSelf.getUsername(), newPwd);
                        // Uses the application context because the activity finishes right after.
                        Toast.makeText(getApplicationContext(), R.string.user_set_success, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        MessageDialog.showCustomMessageOKNoTitle(m_context, result == 400 ? R.string.account_login_error_pwd : R.string.unknow_error);
                    }
                }
            }.execute();
        }
    }
}
