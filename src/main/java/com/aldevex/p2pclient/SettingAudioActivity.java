/*
 * Edits the "Audio" group through SettingGroupActivity, with Cmds.AUDIO and the setting_audio
 * title.
 */
package com.aldevex.p2pclient;

import object.p2pipcam.utils.Cmds;

/** The camera's Audio settings. */
public class SettingAudioActivity extends SettingGroupActivity {
    public SettingAudioActivity() {
        super(R.string.setting_audio, Cmds.AUDIO, "Audio");
    }
}
