package com.aldevex.p2pclient;

import object.p2pipcam.utils.Cmds;

/** The OSD settings of a camera on the old protocol, which has its own command. */
public class SettingOSDActivityOld extends SettingOSDActivity {
    public SettingOSDActivityOld() {
        super(Cmds.OSD_OLD);
    }
}
