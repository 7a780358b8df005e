/*
 * Configures SettingGroupActivity with the version title, the device-info get command, a group key
 * and four field names.
 */
package com.aldevex.p2pclient;

import object.p2pipcam.utils.Cmds;

/** The camera's model and software versions. */
public class FirmwareVersionActivity extends SettingGroupActivity {
    public FirmwareVersionActivity() {
        super(R.string.setting_version, Cmds.DEV_INFO_GET, "Dev.Info", "Model", "AppVer", "SysVer", "Kern");
    }
}
