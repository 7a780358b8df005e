/*
 * First screen of the guided add flow. It shows getNotice as its text, and Next starts nextStep;
 * subclasses override both to change the text and the following screen. The incoming extras travel
 * on to that screen. When it returns on request 201, this screen finishes with result 201 and
 * passes the returned data back, so the whole chain of steps closes at once.
 */
package com.aldevex.p2pclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Add-camera step: power the camera on, then enter the Wi-Fi it should join.
 */
public class AddDeviceNoticeSupplyPowerActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_device_notice);
        ((TextView) findViewById(R.id.detail_textview)).setText(getNotice());
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.next_btn).setOnClickListener(this);
    }

    protected String getNotice() {
        return "Plug the camera in and wait until its light blinks.";
    }

    protected Intent nextStep() {
        return new Intent(this, AddDeviceByInputWiFiPasswdActivity.class);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else {
            // the following steps read the same extras: the chosen way of adding and the Wi-Fi
            startActivityForResult(nextStep().putExtras(getIntent()), 201);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 201) {
            // The result becomes 201 whatever the next step returned, a cancel included, in which
            // case data may be null.
            setResult(201, data);
            finish();
        }
    }
}
