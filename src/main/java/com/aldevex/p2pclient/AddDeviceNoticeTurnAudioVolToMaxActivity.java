package com.aldevex.p2pclient;

import android.content.Intent;

/**
 * Add-camera step: turn the phone's volume up, then play the Wi-Fi settings to the camera as sound.
 */
public class AddDeviceNoticeTurnAudioVolToMaxActivity extends AddDeviceNoticeSupplyPowerActivity {

    @Override
    protected String getNotice() {
        return "Turn the phone's volume up and hold it near the camera.";
    }

    @Override
    protected Intent nextStep() {
        return new Intent(this, AddDeviceQRCodeGuideActivity.class).putExtra("showqrcode", true);
    }
}
