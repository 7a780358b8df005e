/*
 * Guides the user onto the camera's own Wi-Fi access point before binding it. onCreate reads the
 * add_device_action mode from the launching intent. The next button then checks the current SSID:
 * with no Wi-Fi, or a network not starting with IPC_, it opens the system Wi-Fi settings.
 * Otherwise it starts AddDeviceBindingActivity and forwards the mode, camera id and password. A
 * result for request 201 is passed on to this activity's caller before it finishes.
 */
package com.aldevex.p2pclient;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import object.p2pipcam.utils.MyUtil;

public class AddDeviceAPGuideActivity extends BaseActivity implements
        View.OnClickListener {

    private static final String TAG = "AddDeviceAPGuideActivity";
    private ImageButton back;
    private Button next_btn;
    /**
     * Holds the add_device_action extra; -1 means the extra was absent, and in that case onCreate
     * calls finish.
     */
    private int mActionMode = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_device_ap_guide);
        mActionMode = getIntent().getIntExtra("add_device_action", -1);
        if (mActionMode < 0) {
            finish();
        }
        initView();
        initListener();
    }

    private void initListener() {
        back.setOnClickListener(this);
        next_btn.setOnClickListener(this);
    }

    private void initView() {
        back = (ImageButton) findViewById(R.id.back);
        next_btn = (Button) findViewById(R.id.next_btn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.next_btn:
                // The SSID is read again on every tap, so pressing next after returning from Wi-Fi
                // settings rechecks the network.
                String accessPoint = MyUtil.getWiFiSSID(m_context);
                if (accessPoint.length() == 0)// is not wifi
                {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                } else {
                    // not connected to the camera's access point
                    if (!accessPoint.startsWith("IPC_") && !accessPoint.startsWith("IPC_")) {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    } else {
                        Intent intentBinding = new Intent(m_context, AddDeviceBindingActivity.class);
                        intentBinding.putExtra("add_device_action", mActionMode);
                        intentBinding.putExtra("cameraid", getIntent().getStringExtra("cameraid"));
                        intentBinding.putExtra("camera_pwd", getIntent().getStringExtra("camera_pwd"));
                        // Request code 201 must match the check in onActivityResult, which relays
                        // the binding result.
                        startActivityForResult(intentBinding, 201);
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 201) {
            // Result code 201 is reported whatever result the binding activity gave, and data is
            // passed through unchanged, possibly null.
            setResult(201, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
