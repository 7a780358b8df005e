package com.aldevex.p2pclient;

/**
 * The motion alarm of a camera on the old protocol: the same screen; the camera's bean
 * (oldProtocal) picks the old record-configuration request.
 */
public class SettingAlarmActivityOld extends SettingAlarmActivity {
}
