/*
 * Edits the "CamTrack" group through SettingGroupActivity, with Cmds.CAM_TRACK and the
 * setting_track title.
 */
package com.aldevex.p2pclient;

import object.p2pipcam.utils.Cmds;

/** The camera's CamTrack settings. */
public class SettingCamTrackActivity extends SettingGroupActivity {
    public SettingCamTrackActivity() {
        super(R.string.setting_track, Cmds.CAM_TRACK, "CamTrack");
    }
}
