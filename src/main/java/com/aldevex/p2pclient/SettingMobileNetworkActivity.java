/*
 * Edits the "MobileNet" group with Cmds.MOBILE_NET, under the setting_3g4g title.
 */
package com.aldevex.p2pclient;

import object.p2pipcam.utils.Cmds;

/** The camera's MobileNet settings. */
public class SettingMobileNetworkActivity extends SettingGroupActivity {
    public SettingMobileNetworkActivity() {
        super(R.string.setting_3g4g, Cmds.MOBILE_NET, "MobileNet");
    }
}
