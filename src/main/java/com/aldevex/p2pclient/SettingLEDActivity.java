/*
 * Edits the "LED" group with Cmds.LED. The title resource is 0, so the title reads "LED".
 */
package com.aldevex.p2pclient;

import object.p2pipcam.utils.Cmds;

/** The camera's LED settings. */
public class SettingLEDActivity extends SettingGroupActivity {
    public SettingLEDActivity() {
        super(0, Cmds.LED, "LED");
    }
}
