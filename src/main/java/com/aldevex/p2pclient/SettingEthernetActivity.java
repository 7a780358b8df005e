/*
 * Edits the "Ethernet" group through SettingGroupActivity, with Cmds.ETHERNET and the
 * setting_ethernet title.
 */
package com.aldevex.p2pclient;

import object.p2pipcam.utils.Cmds;

/** The camera's Ethernet settings. */
public class SettingEthernetActivity extends SettingGroupActivity {
    public SettingEthernetActivity() {
        super(R.string.setting_ethernet, Cmds.ETHERNET, "Ethernet");
    }
}
