/*
 * Edits the "NetworkStrategy" group with Cmds.NETWORK_STRATEGY, under the setting_network_strategy
 * title.
 */
package com.aldevex.p2pclient;

import object.p2pipcam.utils.Cmds;

/** The camera's NetworkStrategy settings. */
public class SettingNetworkStrategyActivity extends SettingGroupActivity {
    public SettingNetworkStrategyActivity() {
        super(R.string.setting_network_strategy, Cmds.NETWORK_STRATEGY, "NetworkStrategy");
    }
}
