/*
 * Account registration screen. The user picks a server region, requests a verification code for an
 * email or account name, and then submits it with a password. Each network call runs in an
 * AsyncTask. Its background step calls the shared BridgeService.mSelf, and its main-thread steps
 * show and close a loading dialog and then report success or BridgeService's errorStr. The chosen
 * region is saved in LuDefaultSetting and sets the region label, the input hint and which error
 * text an empty entry gets.
 */
package com.aldevex.p2pclient;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import object.p2pipcam.customComponent.LuChoiseItemDialog;
import object.p2pipcam.dialog.LuDialog;
import object.p2pipcam.dialog.MessageDialog;
import object.p2pipcam.utils.HttpUtils;
import object.p2pipcam.utils.LuDefaultSetting;
import object.p2pipcam.utils.LuUtil;
import object.p2pipcam.utils.TimeButton;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText reg_email;
    private EditText reg_password;
    private Button register_btn;
    private ImageButton bt_reg_back;
    private TimeButton forget_send;
    private EditText verify_code_et;

    private final String TAG = "RegisterActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
        setContentView(R.layout.activity_register);
        forget_send = (TimeButton) findViewById(R.id.forget_send);
        // The button's onCreate here and its onDestroy in this activity's onDestroy keep it in
        // step with the activity lifecycle. The length value 2*60*1000L below is 120000 ms, which
        // is two minutes.
        forget_send.onCreate(savedInstanceState);
        forget_send.setLenght(2*60*1000L);

        // 注册界面控件  注册 界面--返回--发送邮件
        initView();
        // 注册 界面的按钮监听
        initListener();

        String regionName = LuDefaultSetting.getLoginRegion(m_context);

        // This needs BridgeService.mSelf to be set before the screen opens. The stored region name
        // is used as a key into the service's region map, and the value shown is that region's
        // description.
        CharSequence regionDescription = BridgeService.mSelf.regionMapInfo(m_context).get(regionName);
        TextView tv_region = (TextView) findViewById(R.id.region_textview);
        tv_region.setText(regionDescription);

        // Only the region named "China" gets the account hint; every other region asks for an
        // email.
        if (regionName.equals("China"))
            reg_email.setHint(R.string.input_account_tips);
        else
            reg_email.setHint(getString(R.string.input_email_tips));
    }

    private void initListener() {
        register_btn.setOnClickListener(this);
        bt_reg_back.setOnClickListener(this);
        forget_send.setOnClickListener(this);
    }

    private void initView() {
        reg_email = (EditText) findViewById(R.id.reg_email);
        reg_password = (EditText) findViewById(R.id.reg_password);
        register_btn = (Button) findViewById(R.id.register_btn);
        bt_reg_back = (ImageButton) findViewById(R.id.bt_reg_back);
        reg_email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        verify_code_et = (EditText) findViewById(R.id.verification_et);
    }

    @Override
    public void onClick(View v) {
        // Each case ends with a break after its block. Without one, the back case would continue
        // into the send-code case.
        switch (v.getId()) {
            case R.id.bt_reg_back: {
                finish();
            }
            break;


            case R.id.forget_send: {
                final String email = reg_email.getText().toString().trim();

                // An empty or all-whitespace entry is rejected before any request is made. The
                // region only decides which string resource the message uses.
                if (email.length() <= 0) {

                    String regionName = LuDefaultSetting.getLoginRegion(m_context);
                    if (regionName.equals("China"))
                        MessageDialog.showCustomMessageOKNoTitle(RegisterActivity.this, R.string.str_email_format_invalid);
                    else
                        MessageDialog.showCustomMessageOKNoTitle(RegisterActivity.this, R.string.str_email_too_short);
                    return;
                }

                new AsyncTask<Void, Void, Integer>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // onPreExecute and onPostExecute run on the main thread and can touch
                        // dialogs and views. doInBackground runs the blocking server call off that
                        // thread.
                        LuDialog.getInstance().showLoading(m_context, null);
                    }

                    @Override
                    protected Integer doInBackground(Void... params) {
                        return BridgeService.mSelf.getVerifyCodeByAccount(email, true);
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        super.onPostExecute(result);
                        LuDialog.getInstance().close();
                        // The result is compared with BridgeService.g_server_result_succeed.
                        // startTime runs only on success, and a failure just shows errorStr in a
                        // dialog whose OK does nothing.
                        if (result == BridgeService.g_server_result_succeed) {
                            forget_send.startTime();
                            Toast.makeText(getApplicationContext(), R.string.verification_sent, Toast.LENGTH_SHORT).show();
                        } else {
                            LuUtil.showOnlyOKDialog(m_context, getString(R.string.str_notice), getString(R.string.register_fail) + ":" + BridgeService.mSelf.errorStr, new LuUtil.LuConfirmDialogInterface() {
                                @Override
                                public void didClickedOK() {

                                }
                            });
                        }
                    }
                }.execute();

            }
            break;

            case R.id.register_btn: {
                // Each field is trimmed, so leading or trailing spaces are neither checked nor
                // sent.
                final String email = reg_email.getText().toString().trim();
                final String password = reg_password.getText().toString().trim();
                final String verifyCode = verify_code_et.getText().toString().trim();
                if (email.length() <= 0) {
                    if (LuDefaultSetting.getLoginRegion(m_context).equals("China"))
                        MessageDialog.showCustomMessageOKNoTitle(RegisterActivity.this, R.string.str_email_format_invalid);
                    else
                        MessageDialog.showCustomMessageOKNoTitle(RegisterActivity.this, R.string.str_email_too_short);
                    return;
                }
                // The trimmed password must be at least 4 characters: "abc" is refused with a
                // message, while "abcd" passes.
                if (password.length() < 4) {
                    MessageDialog.showCustomMessageOKNoTitle(RegisterActivity.this, R.string.str_pwd_too_short);
                    return;
                }

                new AsyncTask<Void, Void, Integer>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        LuDialog.getInstance().showLoading(m_context, null);
                    }

                    @Override
                    protected Integer doInBackground(Void... params) {
                        return BridgeService.mSelf.registAccount(email, password, verifyCode);
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        super.onPostExecute(result);
                        LuDialog.getInstance().close();
                        // On success, the dialog's OK finishes the activity and returns to the
                        // previous screen. On failure, the OK handler is empty, so the form stays
                        // filled for another try.
                        if (result == BridgeService.g_server_result_succeed) {
                            LuUtil.showOnlyOKDialog(m_context, getString(R.string.str_notice), getString(R.string.register_success), new LuUtil.LuConfirmDialogInterface() {
                                @Override
                                public void didClickedOK() {
                                    finish();
                                }
                            });
                        } else {
                            LuUtil.showOnlyOKDialog(m_context, getString(R.string.str_notice), getString(R.string.register_fail) + ":" + BridgeService.mSelf.errorStr, new LuUtil.LuConfirmDialogInterface() {
                                @Override
                                public void didClickedOK() {

                                }
                            });
                        }
                    }
                }.execute();


            }
            break;
        }
    }

    /**
     * Hashes the UTF-8 bytes of string with MD5 and returns 32 lowercase hex digits. Each byte is
     * masked with 0xFF to give 0 to 255, so -1 becomes 255 and prints "ff". Values under 16 get a
     * leading '0', so 10 prints "0a" rather than "a". Both checked exceptions are rethrown as
     * unchecked.
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            int i = (b & 0xFF);
            if (i < 0x10) hex.append('0');
            hex.append(Integer.toHexString(i));
        }
        return hex.toString();
    }

    public void onRegionBtnAction(View v) {
        List<String> areaList = new ArrayList<String>();

        // The order fixes the indexes the dialog reports: 0 is China and 5 is America.
        areaList.add(getString(R.string.global_location_china));
        areaList.add(getString(R.string.global_location_asia));
        areaList.add(getString(R.string.global_location_europe));
        areaList.add(getString(R.string.global_location_africa));
        areaList.add(getString(R.string.global_location_australia));
        areaList.add(getString(R.string.global_location_america));

        LuChoiseItemDialog.Builder builder = new LuChoiseItemDialog.Builder(m_context, null);
        LuChoiseItemDialog alertDialog = builder.create();
        builder.setDataList(areaList);

        alertDialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
            @Override
            public void didSelectItem(int which, int selectVectorIndex) {
                // selectVectorIndex indexes areaList. regionForDescription then turns the
                // displayed text back into the stored region name.
                String regionDescription = areaList.get(selectVectorIndex);
                TextView tv_region = (TextView) findViewById(R.id.region_textview);
                tv_region.setText(regionDescription);
                String regionName = BridgeService.mSelf.regionForDescription(m_context, regionDescription);
                // The region is saved before updateServerAddress is called, which receives only
                // the context.
                LuDefaultSetting.setLoginRegion(m_context, regionName);
                BridgeService.mSelf.updateServerAddress(m_context);

                if (regionName.equals("China"))
                    reg_email.setHint(getString(R.string.input_account_tips));
                else
                    reg_email.setHint(getString(R.string.input_email_tips));
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Ends the countdown button's lifecycle before the activity's own teardown.
        forget_send.onDestroy();
        super.onDestroy();
    }

    /**
     * Posts params[0] to mUrl through HttpUtils off the main thread, then turns the reply's "code"
     * field into feedback according to op. A code of 200 means success. A code of 400 on a code
     * request means the email is already registered. Any other code shows the raw reply.
     */
    private class NewsAsyncTask extends AsyncTask<String, Void, String> {

        private String mUrl;

        public static final int ASYNC_TASK_SEND_VERIFICATION = 1;
        public static final int ASYNC_TASK_REGISTER = 2;

        /**
         * Selects the reply branch in onPostExecute. A value that matches neither constant gives
         * no feedback after parsing.
         */
        private int op;

        public NewsAsyncTask(String url) {
            mUrl = url;
        }

        @Override
        protected String doInBackground(String... params) {
            Log.d(TAG, "mUrl:" + mUrl);

            Log.d(TAG, "params[0]=" + params[0]);
            String jsonStr = HttpUtils.submitPostData(mUrl, null, params[0], "utf-8");
            return jsonStr;
        }


        @Override
        protected void onPostExecute(final String jsonstr) {
            super.onPostExecute(jsonstr);
            // A null or empty reply counts as a failed request and is shown as an unknown error
            // without parsing.
            if (jsonstr == null || jsonstr.equals("")) {
                // onPostExecute already runs on the main thread, so runOnUiThread here runs each
                // runnable at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageDialog.showCustomMessageOKNoTitle(RegisterActivity.this, R.string.unknow_error);
                    }
                });
                return;
            }
            Log.e(TAG, "jsonstr:" + jsonstr);
            try {
                JSONObject jobj = new JSONObject((jsonstr));
                int status = jobj.getInt("code");
                switch (op) {
                    case ASYNC_TASK_SEND_VERIFICATION:
                        if (status == 200) {
                            forget_send.startTime();
                            Toast.makeText(getApplicationContext(), R.string.verification_sent, Toast.LENGTH_SHORT).show();
                        } else if (status == 400) { // the email has been registered.

                            RegisterActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String msg = getResources().getString(R.string.err_email_has_been_registered);
                                    MessageDialog.showCustomMessageOKNoTitle(RegisterActivity.this, msg);
                                }
                            });
                        } else {
                            RegisterActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String msg = getResources().getString(R.string.err_verification_sent_failed) + ":" + jsonstr;
                                    MessageDialog.showCustomMessageOKNoTitle(RegisterActivity.this, msg);
                                }
                            });

                        }
                        break;
                    case ASYNC_TASK_REGISTER:
                        if (status == 200) {
                            MessageDialog.showCustomMessageOKNoTitle(RegisterActivity.this, R.string.register_success);
                            // This Handler is created on the main thread and uses its looper. The
                            // 1000 ms delay keeps the success message up for a second before
                            // finish.
                            Handler handler = new Handler() {
                                @Override
                                public void handleMessage(@NonNull Message msg) {
                                    super.handleMessage(msg);
                                    finish();
                                }
                            };
                            handler.sendEmptyMessageDelayed(0, 1000);
                        } else {
                            RegisterActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String msg = getResources().getString(R.string.register_fail) + ":" + jsonstr;
                                    MessageDialog.showCustomMessageOKNoTitle(RegisterActivity.this, msg);
                                }
                            });

                        }
                        break;
                }

            } catch (JSONException e) {
                // Unparseable JSON or a missing "code" field ends up here, and the raw reply is
                // shown after the recv_error text.
                e.printStackTrace();
                RegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String msg = getResources().getString(R.string.recv_error) + ":" + jsonstr;
                        MessageDialog.showCustomMessageOKNoTitle(RegisterActivity.this, msg);
                    }
                });

            }
        }
    }


}
