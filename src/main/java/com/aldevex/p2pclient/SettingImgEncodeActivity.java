/*
 * Edits the "VideoEncode" group with Cmds.VIDEO_ENCODE, under the setting_video_encode title.
 */
package com.aldevex.p2pclient;

import object.p2pipcam.utils.Cmds;

/** The camera's VideoEncode settings. */
public class SettingImgEncodeActivity extends SettingGroupActivity {
    public SettingImgEncodeActivity() {
        super(R.string.setting_video_encode, Cmds.VIDEO_ENCODE, "VideoEncode");
    }
}
