package com.aldevex.p2pclient;

import object.p2pipcam.utils.Cmds;

/** The SDCard settings of a camera on the old protocol, which has its own command. */
public class SettingSDCardActivityOld extends SettingSDCardActivity {
    public SettingSDCardActivityOld() {
        super(Cmds.SDCARD_OLD);
    }
}
