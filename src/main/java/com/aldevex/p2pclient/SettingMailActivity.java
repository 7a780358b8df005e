/*
 * Edits the "Mail" group with Cmds.MAIL. The title resource is 0, so the title reads "Mail".
 */
package com.aldevex.p2pclient;

import object.p2pipcam.utils.Cmds;

/** The camera's Mail settings. */
public class SettingMailActivity extends SettingGroupActivity {
    public SettingMailActivity() {
        super(0, Cmds.MAIL, "Mail");
    }
}
