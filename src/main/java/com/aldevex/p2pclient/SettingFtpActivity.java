/*
 * Edits the "FTP" group with Cmds.FTP. The title resource is 0, so the title reads "FTP".
 */
package com.aldevex.p2pclient;

import object.p2pipcam.utils.Cmds;

/** The camera's FTP settings. */
public class SettingFtpActivity extends SettingGroupActivity {
    public SettingFtpActivity() {
        super(0, Cmds.FTP, "FTP");
    }
}
