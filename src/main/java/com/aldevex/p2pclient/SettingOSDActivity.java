/*
 * Edits the "OSD" group under the setting_osd title. The public constructor uses Cmds.OSD, and the
 * protected one lets a subclass supply another command.
 */
package com.aldevex.p2pclient;

import object.p2pipcam.utils.Cmds;

/** The camera's OSD settings. */
public class SettingOSDActivity extends SettingGroupActivity {
    public SettingOSDActivity() {
        this(Cmds.OSD);
    }

    protected SettingOSDActivity(int command) {
        super(R.string.setting_osd, command, "OSD");
    }
}
