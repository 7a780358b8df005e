/*
 * Shows one check box per upload target, ticked from the shared upload config. The boxes are
 * written back into that same object only when OK is pressed; back leaves it unchanged. Nothing is
 * sent to the camera here, so the code that handed the config over sees the edits once this screen
 * closes. A missing config closes the screen at once.
 */
package com.aldevex.p2pclient;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import object.p2pipcam.bean.JSONStructProtocal;

/**
 * Where alarm pictures or recordings go (local card, FTP, e-mail, cloud, app): edits the upload
 * setting handed over through BridgeService.setIPCNetUploadCfg, in place.
 */
public class SettingAlarmUploadSetting extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting_group);
        ((TextView) findViewById(R.id.tv_camera_setting)).setText("Upload to");
        final JSONStructProtocal.IPCNetUploadCfg_st cfg = BridgeService.mSelf.getCurIPCNetUploadCfg();
        if (cfg == null) {
            finish();
            return;
        }
        LinearLayout fields = findViewById(R.id.setting_fields);
        // names, values and the index writes in the OK handler share one order: 0 Local, 1 FTP, 2
        // Email, 3 Cloud, 4 P2P.
        final String[] names = {"Local", "FTP", "Email", "Cloud", "P2P"};
        final boolean[] values = {cfg.Local, cfg.FTP, cfg.Email, cfg.Cloud, cfg.P2P};
        final CheckBox[] boxes = new CheckBox[names.length];
        for (int i = 0; i < names.length; i++) {
            boxes[i] = new CheckBox(this);
            boxes[i].setText(names[i]);
            boxes[i].setTag(names[i]);
            boxes[i].setChecked(values[i]);
            fields.addView(boxes[i]);
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cfg.Local = boxes[0].isChecked();
                cfg.FTP = boxes[1].isChecked();
                cfg.Email = boxes[2].isChecked();
                cfg.Cloud = boxes[3].isChecked();
                cfg.P2P = boxes[4].isChecked();
                finish();
            }
        });
    }
}
