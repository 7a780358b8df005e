/*
 * Reuses the password-change screen with the two new-password fields hidden, and on OK sends the
 * trimmed password to the service's account deletion on a background thread. A success code sets
 * result 1 and closes the screen; otherwise a dialog shows a password error for 400 and a generic
 * error for anything else.
 */
package com.aldevex.p2pclient;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import object.p2pipcam.dialog.MessageDialog;

/**
 * Deletes the cloud account after its password is confirmed; result 1 tells the caller to log out.
 */
public class LuDeleteAccountActivity extends BaseActivity implements View.OnClickListener {

    private EditText mPwdEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_account_pwd);
        ((TextView) findViewById(R.id.tv_camera_setting)).setText(R.string.delete_account);
        mPwdEt = findViewById(R.id.old_pwd_et);
        findViewById(R.id.new_pwd_et).setVisibility(View.GONE);
        findViewById(R.id.new_pwd_confirm_et).setVisibility(View.GONE);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only back and OK use this listener, so every other click is treated as OK.
        if (v.getId() == R.id.back) {
            finish();
            return;
        }
        // Sent after trimming with no local check, so an empty field still reaches the service.
        final String pwd = mPwdEt.getText().toString().trim();
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // The service call runs off the UI thread; onPostExecute returns to the UI thread
                // to show the outcome.
                return BridgeService.mSelf.deleteAccount(pwd);
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result == BridgeService.g_server_result_succeed) {
                    // Result 1 is the caller's cue to log out; leaving with back keeps the default
                    // result.
                    setResult(1);
                    finish();
                } else {
                    MessageDialog.showCustomMessageOKNoTitle(m_context, result == 400 ? R.string.account_login_error_pwd : R.string.unknow_error);
                }
            }
        }.execute();
    }
}
