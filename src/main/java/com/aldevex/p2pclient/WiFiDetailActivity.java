/*
 * Shows the details of one Wi-Fi network, taken from the object BridgeService shares, and lets the
 * user send a decision back to the calling activity. onCreate reads the bean first and stops early
 * without it. It then draws a tinted status bar strip, inflates the layout, wires the listeners,
 * fills the fields from the bean and registers a ServiceStub, which onDestroy removes. Messages
 * from the service are passed on to a Handler on the main thread as JSON strings. The screen ends
 * with a result code: 3 carries edited IP settings, 1 forgets the network, and 2 carries a new
 * password.
 */
package com.aldevex.p2pclient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import object.p2pipcam.bean.JSONStructProtocal;
import object.p2pipcam.bean.WifiScanBean;
import object.p2pipcam.utils.ServiceStub;

import org.json.JSONException;
import org.json.JSONObject;

public class WiFiDetailActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    private static final String TAG = "WiFiDetailActivity";
    private ImageButton back;
    private TextView tv_wifi_setting;
    private BridgeService mBridgeService;
    private Button ok_btn, cancel_btn;
    /**
     * Source of every displayed value; the DHCP toggle also writes its choice back into this
     * object.
     */
    private WifiScanBean mWifiScanBean;
    {
        // The instance initializer reads the static service reference when the activity is
        // constructed, so the service must already exist before this activity is created.
        mBridgeService = BridgeService.mSelf;
    }

    /**
     * Called by the service, possibly off the main thread, so each message is packed into a Bundle
     * under "json" and posted to the handler instead of touching views here.
     */
    private ServiceStub mServiceStub = new ServiceStub() {
        @Override
        public void onMessageRecieve(String did, int msgId, String msg) {
            Log.d(TAG, "msg:" + msgId);
            Bundle bundle = new Bundle();
            Message message = P2PMsgHandler.obtainMessage();
            message.what = msgId;
            bundle.putString("json", msg);
            message.setData(bundle);
            P2PMsgHandler.sendMessage(message);
        }
    };

    private JSONStructProtocal mJSONStructProtocal = new JSONStructProtocal();

    /**
     * Created during construction, which gives it the main thread's looper, so handleMessage runs
     * on the UI thread. Text that is not valid JSON leaves jsonObject null and ends handling
     * early.
     */
    private Handler P2PMsgHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            int msgId = msg.what;
            String jsonString = bundle.getString("json");
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject == null) return;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDataFromOther();
        // Without a bean, getDataFromOther has already called finish. Returning here skips layout
        // and stub registration, because initView would dereference the null bean.
        if (mWifiScanBean == null) {
            return;
        }
        // Must run before setContentView, which comes later in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // 设置透明状态栏,这样才能让 ContentView 向上
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup decorView = (ViewGroup) window.getDecorView();

        // 定义一个View 刚好和状态栏一样高，用来做着色的 View
        View statusBarTintView = new View(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(this));
        statusBarTintView.setLayoutParams(lp);
        // 设置着色颜色
        statusBarTintView.setBackgroundColor(getResources().getColor(R.color.color_top_bg));
        // 把 View 添加到 DecorView
        decorView.addView(statusBarTintView);
        setContentView(R.layout.wifi_detail_activity);
        findview();
        setListener();
        initView();
        // Registered last, so no message is relayed before the views exist.
        mBridgeService.setServiceStub(mServiceStub);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBridgeService.removeServiceStub(mServiceStub);

    }

    private void findview() {
        back = (ImageButton) findViewById(R.id.back);
        ok_btn = (Button) findViewById(R.id.ok_btn);
        cancel_btn = (Button) findViewById(R.id.cancel_btn);
        tv_wifi_setting = (TextView) findViewById(R.id.tv_wifi_setting);
    }

    private void setListener() {
        back.setOnClickListener(this);
        ok_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        findViewById(R.id.dhcp_lay).setOnClickListener(this);
        findViewById(R.id.del_btn).setOnClickListener(this);
        findViewById(R.id.chg_pwd_btn).setOnClickListener(this);
    }

    /**
     * Signal text comes from (dbm0 + 25) / 25 with integer division. For example, dbm0 80 gives
     * 105 / 25 = 4, which selects wifi_signal_3, and dbm0 30 gives 2, which selects wifi_signal_1.
     * Any value under 25 falls to wifi_signal_0.
     */
    private void initView() {
        int level = 0;
        level = (mWifiScanBean.getDbm0() + 25) / 25;
        TextView wifi_strength_tv = (TextView) findViewById(R.id.wifi_strength_tv);
        if (level >= 4) {
            wifi_strength_tv.setText(R.string.wifi_signal_3);
        } else if (level >= 3) {
            wifi_strength_tv.setText(R.string.wifi_signal_2);
        } else if (level >= 2) {
            wifi_strength_tv.setText(R.string.wifi_signal_1);
        } else {
            wifi_strength_tv.setText(R.string.wifi_signal_0);
        }
        tv_wifi_setting.setText(mWifiScanBean.getSsid());
        ((TextView) findViewById(R.id.wifi_safe_tv)).setText(mWifiScanBean.getSecurity());
        if (mWifiScanBean.connected) {
            findViewById(R.id.wifi_status_lay).setVisibility(View.VISIBLE);
        }
        // Only strings longer than 8 characters are copied into the read-only text and the
        // editable field; shorter ones leave the layout defaults. A Flag of 0 hides the matching
        // display row.
        if (mWifiScanBean.IP.length() > 8) {
            ((TextView) findViewById(R.id.wifi_ip_tv)).setText(mWifiScanBean.IP);
            ((EditText) findViewById(R.id.wifi_ip_et)).setText(mWifiScanBean.IP);
            if (mWifiScanBean.Flag == 0) {
                findViewById(R.id.ip_addr_lay).setVisibility(View.GONE);
            }
        }
        if (mWifiScanBean.Netmask.length() > 8) {
            ((TextView) findViewById(R.id.wifi_netmask_tv)).setText(mWifiScanBean.Netmask);
            ((EditText) findViewById(R.id.wifi_netmask_et)).setText(mWifiScanBean.Netmask);
            if (mWifiScanBean.Flag == 0) {
                findViewById(R.id.netmask_lay).setVisibility(View.GONE);
            }
        }
        if (mWifiScanBean.Getway.length() > 8) {
            ((TextView) findViewById(R.id.wifi_gateway_tv)).setText(mWifiScanBean.Getway);
            ((EditText) findViewById(R.id.wifi_gateway_et)).setText(mWifiScanBean.Getway);
            if (mWifiScanBean.Flag == 0) {
                findViewById(R.id.gateway_lay).setVisibility(View.GONE);
            }
        }
        if (mWifiScanBean.DNS1.length() > 8) {
            ((EditText) findViewById(R.id.wifi_dns1_et)).setText(mWifiScanBean.DNS1);
        }
        if (mWifiScanBean.DNS2.length() > 8) {
            ((EditText) findViewById(R.id.wifi_dns2_et)).setText(mWifiScanBean.DNS2);
        }
        View static_ip_lay = findViewById(R.id.static_ip_lay);
        TextView dhcp_tv = (TextView) findViewById(R.id.dhcp_tv);
        // The initial mode follows the bean: DHCP hides the static IP fields, otherwise they are
        // shown for editing.
        if (mWifiScanBean.dhcp) {
            static_ip_lay.setVisibility(View.GONE);
            dhcp_tv.setText(R.string.setting_dhcp);
        } else {
            static_ip_lay.setVisibility(View.VISIBLE);
            dhcp_tv.setText(R.string.str_static_ip);
        }
    }

    private void getDataFromOther() {
        getIntent();
        // The intent is not read here; the bean comes only from the service's shared object.
        mWifiScanBean = (WifiScanBean) BridgeService.mSelf.getShareObject();
        if (mWifiScanBean == null) {
            Toast.makeText(this, R.string.packet_inteval_val, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Looks up the platform dimension "status_bar_height" by name. If the lookup returns 0,
     * getDimensionPixelOffset throws Resources.NotFoundException.
     */
    private static int getStatusBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        Log.e("TAG", resourceId + " -> " + resources.getDimensionPixelOffset(resourceId));
        return resources.getDimensionPixelOffset(resourceId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // Back and cancel finish without calling setResult, so the caller receives the
                // default cancelled result.
                WiFiDetailActivity.this.finish();
                break;
            case R.id.cancel_btn:
                finish();
                break;
            case R.id.dhcp_lay:
                View static_ip_lay = findViewById(R.id.static_ip_lay);
                TextView dhcp_tv = (TextView) findViewById(R.id.dhcp_tv);
                // The mode is toggled from the static layout's current visibility rather than from
                // the bean. The new choice is stored in mWifiScanBean.dhcp, which ok_btn returns
                // as "DHCP".
                if (static_ip_lay == null) break;
                if (static_ip_lay.getVisibility() == View.VISIBLE) {
                    static_ip_lay.setVisibility(View.GONE);
                    dhcp_tv.setText(R.string.setting_dhcp);
                    mWifiScanBean.dhcp = true;
                } else {
                    static_ip_lay.setVisibility(View.VISIBLE);
                    dhcp_tv.setText(R.string.str_static_ip);
                    mWifiScanBean.dhcp = false;
                }
                break;
            case R.id.ok_btn:
                // The fields are sent as typed, without validation, even in DHCP mode where they
                // are hidden.
                Intent data = new Intent();
                data.putExtra("SSID",mWifiScanBean.getSsid());
                data.putExtra("SSID",mWifiScanBean.getSsid());
                data.putExtra("IP",((EditText)findViewById(R.id.wifi_ip_et)).getText().toString());
                data.putExtra("NETMASK",((EditText)findViewById(R.id.wifi_netmask_et)).getText().toString());
                data.putExtra("GATEWAY",((EditText)findViewById(R.id.wifi_gateway_et)).getText().toString());
                data.putExtra("DNS1",((EditText)findViewById(R.id.wifi_dns1_et)).getText().toString());
                data.putExtra("DNS2",((EditText)findViewById(R.id.wifi_dns2_et)).getText().toString());
                data.putExtra("DHCP",mWifiScanBean.dhcp);
                // Result code 3 tells the caller to apply the IP settings in data.
                this.setResult(3,data);
                finish();
                break;
            case R.id.del_btn:
                Intent forgetData = new Intent();
                forgetData.putExtra("SSID",mWifiScanBean.getSsid());
                // Result code 1 asks the caller to forget the network named by SSID.
                this.setResult(1,forgetData);
                finish();
                break;
            case R.id.chg_pwd_btn:
                showSavedWifiSettingDialog(getResources().getString(R.string.user_chg_passwd));
                break;
        }
    }

    /**
     * Reuses a password dialog layout. Hiding the old-password and confirm fields leaves only
     * new_pwd_et. The dialog gets the same translucent status bar and tint strip as the activity.
     */
    public void showSavedWifiSettingDialog(String title) {
        final Dialog lDialog;
        lDialog = new Dialog(this,
                android.R.style.Theme_Translucent_NoTitleBar);	//创建一个Dialog
        lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lDialog.setContentView(R.layout.r_okcanceleditpwddialogview);
        TextView title_tv = (TextView) lDialog.findViewById(R.id.dialog_title);
        title_tv.setText(title);
        Window window = lDialog.getWindow();
        // 设置透明状态栏,这样才能让 ContentView 向上
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup decorView = (ViewGroup) window.getDecorView();

        // 定义一个View 刚好和状态栏一样高，用来做着色的 View
        View statusBarTintView = new View(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(this));
        statusBarTintView.setLayoutParams(lp);
        // 设置着色颜色
        statusBarTintView.setBackgroundColor(getResources().getColor(R.color.color_top_bg));
        // 把 View 添加到 DecorView
        decorView.addView(statusBarTintView);

        TextView tx = (TextView) lDialog.findViewById(R.id.dialog_message);
        tx.setText(R.string.user_chg_passwd);
        Button cancelBtn = (Button) lDialog
                .findViewById(R.id.cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lDialog.dismiss();
            }
        });
        lDialog.findViewById(R.id.old_pwd_et).setVisibility(View.GONE);
        lDialog.findViewById(R.id.new_pwd_confirm_et).setVisibility(View.GONE);
        ((CheckBox) lDialog.findViewById(R.id.dev_show_passwd_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EditText pass = (EditText) lDialog.findViewById(R.id.new_pwd_et);
                if (isChecked) {
                    // Changing the input type can move the cursor, so it is put back at the end of
                    // the text in both branches.
                    pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pass.setSelection(pass.getText().length());
                } else {
                    pass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                            InputType.TYPE_CLASS_TEXT);
                    pass.setSelection(pass.getText().length());
                    // Switching back to the password type can change the font, so the default
                    // typeface is restored to keep the text looking the same.
                    pass.setTypeface(Typeface.DEFAULT);//样式  用默认
                }
            }
        });
        Button okBtn = (Button) lDialog
                .findViewById(R.id.ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 2 returns the typed password with the SSID. The activity finishes
                // right after the dialog closes, whatever the password contains, including an
                // empty one.
                String pwd = ((EditText) lDialog.findViewById(R.id.new_pwd_et)).getText().toString();
                Intent intent = new Intent();
                intent.putExtra("SSID", mWifiScanBean.getSsid());
                intent.putExtra("PWD", pwd);
                setResult(2, intent);
                lDialog.dismiss();
                finish();
            }
        });
        lDialog.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final int id = buttonView.getId();

    }
}
