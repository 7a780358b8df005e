/*
 * Edits the "SDCard" group under the setting_sdcard title. The public constructor uses
 * Cmds.SDCARD, and the protected one lets a subclass supply another command.
 */
package com.aldevex.p2pclient;

import object.p2pipcam.utils.Cmds;

/** The camera's SDCard settings. */
public class SettingSDCardActivity extends SettingGroupActivity {
    public SettingSDCardActivity() {
        this(Cmds.SDCARD);
    }

    protected SettingSDCardActivity(int command) {
        super(R.string.setting_sdcard, command, "SDCard");
    }
}
