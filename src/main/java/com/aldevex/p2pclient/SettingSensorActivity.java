/*
 * Edits the "Sensor" group with Cmds.SENSOR. The title resource is 0, so the title reads "Sensor".
 */
package com.aldevex.p2pclient;

import object.p2pipcam.utils.Cmds;

/** The camera's Sensor settings. */
public class SettingSensorActivity extends SettingGroupActivity {
    public SettingSensorActivity() {
        super(0, Cmds.SENSOR, "Sensor");
    }
}
