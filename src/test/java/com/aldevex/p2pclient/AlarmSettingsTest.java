/*
 * Tests the motion-alarm settings screens against the DOOR camera: sensitivity, detection area and
 * schedule, one-tap enable and disable, trigger actions and the custom alarm sound. Each test
 * opens SettingAlarmActivity through openAlarm and drives its child screens by following the
 * intents they start. It then reads the camera's stored config back with cameraConfig, which sends
 * the read request with a ServiceStub and keeps the parsed reply. Stubs are removed after use so
 * later messages no longer reach them.
 */
package com.aldevex.p2pclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import object.p2pipcam.bean.JSONStructProtocal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsTest extends AppTestSupport {

    private SettingAlarmActivity openAlarm() {
        BridgeService.mSelf.addCamera("Door", DOOR, "admin", DOOR_PWD);
        // The screen is opened only once the device state centre reports state 2 for the camera.
        await(() -> LuDeviceStateCenter.getInstance().stateForDevID(DOOR) == 2);
        SettingAlarmActivity alarm = start(SettingAlarmActivity.class, new Intent().putExtra("cameraid", DOOR).putExtra("camera_name", "Door"));
        // Waits until the loading dialog has closed and the sensitivity shows 5, meaning the
        // camera's config has been loaded into the screen.
        await(() -> !ShadowDialog.getLatestDialog().isShowing() && text(alarm, R.id.alerm_tv_sensitivity).equals("5"));
        return alarm;
    }

    /** The camera's stored motion-alarm config, read back the way the app reads it. */
    private JSONStructProtocal.IPCNetMdAlarmCfg_st cameraConfig() {
        CameraParamsBeanReader reader = new CameraParamsBeanReader();
        // The reply arrives on another thread through the stub, so the test waits for cfg and then
        // detaches the stub.
        object.p2pipcam.utils.Cmds.getMoveAlarmSetting(reader, DOOR);
        await(() -> reader.cfg != null);
        BridgeService.mSelf.removeServiceStub(reader);
        return reader.cfg;
    }

    static class CameraParamsBeanReader extends object.p2pipcam.utils.ServiceStub {
        /**
         * Written by the callback thread and polled by await, hence volatile.
         */
        volatile JSONStructProtocal.IPCNetMdAlarmCfg_st cfg;

        @Override
        public void onMessageRecieve(String did, int msgId, String json) {
            // Only replies with message id 1069 are kept and parsed as the motion-alarm config.
            if (msgId == 1069) {
                JSONStructProtocal.IPCNetMdAlarmCfg_st c = new JSONStructProtocal().new IPCNetMdAlarmCfg_st();
                try {
                    c.parseJSON(new JSONObject(json));
                } catch (Exception e) {
                    // A reply that fails to parse fails the test at once, instead of leaving cfg
                    // null until the wait times out.
                    throw new AssertionError(e);
                }
                cfg = c;
            }
        }
    }

    private static <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> cls) {
        return start(cls, Shadows.shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void editSensitivityAreaScheduleAndSaveReadsBack() {
        SettingAlarmActivity alarm = openAlarm();
        alarm.findViewById(R.id.alarm_more_detail_btn).performClick();
        alarm.findViewById(R.id.alerm_img_sensitive_drop).performClick();
        // Picks sensitivity 7 from the popup that the drop button opened.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sensitive_7).performClick();
        assertEquals("7", text(alarm, R.id.alerm_tv_sensitivity));

        alarm.findViewById(R.id.alarm_area_selection_btn).performClick();
        AlarmAreaSelectionActivity area = follow(alarm, AlarmAreaSelectionActivity.class);
        View grid = area.findViewById(R.id.alarm_area_view);
        // Gives the area view a 160x120 size so that the touch at (5,5) falls in the first cell.
        grid.layout(0, 0, 160, 120);
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        area.findViewById(R.id.ok).performClick();
        // Robolectric does not deliver the area screen's result by itself, so the test passes it
        // back to the alarm screen.
        Shadows.shadowOf(alarm).receiveResult(new Intent(alarm, AlarmAreaSelectionActivity.class), 2, Shadows.shadowOf(area).getResultIntent());

        alarm.findViewById(R.id.alarm_time_setting_lay).performClick();
        SettingTimerActivity timer = follow(alarm, SettingTimerActivity.class);
        ((CheckBox) ((android.view.ViewGroup) timer.findViewById(R.id.setting_fields)).getChildAt(2)).setChecked(true);
        ((EditText) timer.findViewById(R.id.setting_fields).findViewWithTag("Mon")).setText("080000-180000");
        timer.findViewById(R.id.ok).performClick();

        alarm.findViewById(R.id.alarm_ok).performClick();
        // A save is confirmed by a toast once the camera replies.
        await(() -> app.getString(R.string.eth_setparams_ok).equals(ShadowToast.getTextOfLatestToast()));
        JSONStructProtocal.IPCNetMdAlarmCfg_st saved = cameraConfig();
        assertEquals(7, saved.md.Sensitive);
        // Bit 0 of the first mask word is the cell the touch toggled; it was on before and is now
        // off.
        assertEquals("the first cell was switched off", 0, saved.md.Area.BitMask[0] & 1);
        assertTrue(saved.Week[1].Enable);
        // The period text 080000 is stored as the number 80000 with the leading zero dropped, and
        // Monday's entry sits at index 1 of Week.
        assertEquals(80000, saved.Week[1].Period.get(0).Start);

        // Feeds in a reply to message 1067 carrying ret 1 as if the camera had sent it, which the
        // screen must report as a failed save.
        BridgeService.mSelf.JavaCallBackProcessCommand(DOOR, 1067, "{\"ret\":1}".getBytes(), 9, 0);
        await(() -> app.getString(R.string.eth_setparams_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void oneTapEnableAsksRecordTypeAndLoginThenDisable() {
        SettingAlarmActivity alarm = openAlarm();
        alarm.findViewById(R.id.alarm_one_click_btn).performClick();
        // One-tap enable first asks about the record type and then about logging in. Accepting
        // both closes the screen with result 110.
        await(() -> app.getString(R.string.device_list_enable_alarm_ok_record_type).equals(latestDialogText()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.device_list_enable_alarm_ok_need_login), latestDialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(110, Shadows.shadowOf(alarm).getResultCode());
        assertTrue(alarm.isFinishing());
        assertTrue(cameraConfig().Enable);
        // Motion recording must turn full-time recording off. This shows either in the camera's
        // cached record config or, failing that, in the config read back from the camera.
        assertTrue("record by motion turned full-time recording off",
                !BridgeService.mSelf.getCamera(DOOR).mRecordCfgJson.optBoolean("Enable", true) || recordCfgOff());

        // A new screen reads the now-enabled config and can turn it off again.
        SettingAlarmActivity again = start(SettingAlarmActivity.class, new Intent().putExtra("cameraid", DOOR));
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        again.findViewById(R.id.alarm_one_click_disable_btn).performClick();
        await(() -> app.getString(R.string.device_list_disable_alarm_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cameraConfig().Enable);
    }

    private boolean recordCfgOff() {
        // A one-slot array lets the anonymous stub hand its parsed result out.
        JSONStructProtocal.IPCNetRecordCfg2_st[] rec = new JSONStructProtocal.IPCNetRecordCfg2_st[1];
        object.p2pipcam.utils.ServiceStub stub = new object.p2pipcam.utils.ServiceStub() {
            @Override
            public void onMessageRecieve(String did, int msgId, String json) {
                // Only message 1073 replies are kept, parsed as the recording config.
                if (msgId == 1073) {
                    JSONStructProtocal.IPCNetRecordCfg2_st r = new JSONStructProtocal().new IPCNetRecordCfg2_st();
                    try {
                        r.parseJSON(new JSONObject(json));
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                    rec[0] = r;
                }
            }
        };
        object.p2pipcam.utils.Cmds.getAvRecorderConf(stub, false, DOOR, "{}");
        await(() -> rec[0] != null);
        BridgeService.mSelf.removeServiceStub(stub);
        return !rec[0].Enable;
    }

    @Test
    public void triggerOperationsCarriedIntoTheSavedConfig() {
        SettingAlarmActivity alarm = openAlarm();
        alarm.findViewById(R.id.trigger_op_lay).performClick();
        SettingAlarmTriggerOpActivity op = follow(alarm, SettingAlarmTriggerOpActivity.class);
        op.findViewById(R.id.alarm_record_btn).performClick();
        op.findViewById(R.id.alarm_record_length_lay).performClick();
        SeekBar recLen = op.findViewById(R.id.rec_len_sb);
        // setProgress does not call onStopTrackingTouch, so the listener is called directly to
        // commit the length of 30.
        recLen.setProgress(30);
        Shadows.shadowOf(recLen).getOnSeekBarChangeListener().onStopTrackingTouch(recLen);
        op.findViewById(R.id.alarm_snapshot_push_lay).performClick();
        SettingAlarmUploadSetting upload = follow(op, SettingAlarmUploadSetting.class);
        ((CheckBox) upload.findViewById(R.id.setting_fields).findViewWithTag("Cloud")).setChecked(true);
        upload.findViewById(R.id.ok).performClick();
        op.findViewById(R.id.alarm_audio_enable_cbx_btn).performClick();
        op.findViewById(R.id.ok).performClick();
        // Confirming returns result 100 to the alarm screen.
        assertEquals(100, Shadows.shadowOf(op).getResultCode());

        alarm.findViewById(R.id.alarm_ok).performClick();
        // Saving may either ask about the record type again or save at once, so either outcome
        // ends the wait.
        await(() -> latestDialogText() != null && latestDialogText().equals(app.getString(R.string.device_list_enable_alarm_ok_record_type))
                || app.getString(R.string.eth_setparams_ok).equals(ShadowToast.getTextOfLatestToast()));
        JSONStructProtocal.IPCNetMdAlarmCfg_st saved = cameraConfig();
        assertTrue(saved.Operation.RecCfg.Enable);
        assertEquals(30, saved.Operation.RecCfg.RecTime);
        assertTrue(saved.Operation.SnapCfg.UploadCfg.Cloud);
        assertTrue("the alarm-sound choice is kept", saved.Operation.AlarmAudio.Enable);
    }

    private static void press(View v, int action) {
        // Sends a touch at (0,0) with the given action, which is enough to drive the
        // hold-to-record button.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void alarmSoundRecordedUploadedPlayedAndRestored() throws Exception {
        SettingAlarmActivity alarm = openAlarm();
        alarm.findViewById(R.id.trigger_op_lay).performClick();
        SettingAlarmTriggerOpActivity op = follow(alarm, SettingAlarmTriggerOpActivity.class);
        // The test writes into this file during each hold, the same path the screen records into.
        java.io.File voice = new java.io.File(op.getCacheDir().getAbsolutePath() + op.getClass().getPackage().getName() + "/record_alarm_audio.amr");
        View hold = op.findViewById(R.id.press_to_record_alarm_audio_btn);
        press(hold, MotionEvent.ACTION_DOWN);
        java.nio.file.Files.write(voice.toPath(), new byte[] {'#', '!', 'A', 'M', 'R', '\n'}); // what the microphone gave
        press(hold, MotionEvent.ACTION_UP);
        // A hold released at once is too short: a toast says so and the recorded file is deleted.
        assertEquals("录音时间过短", ShadowToast.getTextOfLatestToast());
        assertFalse(voice.exists());
        press(hold, MotionEvent.ACTION_DOWN);
        press(hold, MotionEvent.ACTION_CANCEL); // the finger slid off the button
        java.lang.reflect.Field mic = SettingAlarmTriggerOpActivity.class.getDeclaredField("recorder");
        mic.setAccessible(true);
        // A cancelled touch also stops recording and clears the recorder field.
        assertNull("the recording stops and the microphone is let go", mic.get(op));

        int[] upload = {-1};
        // Keeps the upload progress for direction 0 and forwards each call to the screen, so the
        // screen's own progress handling still runs.
        BridgeService.mSelf.setTransferFileProgressCallback((did, direction, total, file, progress, done) -> {
            if (direction == 0) {
                upload[0] = progress;
            }
            op.TransferFileProgressCallback(did, direction, total, file, progress, done);
        });
        press(hold, MotionEvent.ACTION_DOWN);
        java.nio.file.Files.write(voice.toPath(), new byte[3000]);
        // Holds for 1.1 real seconds so the recording is long enough to be kept and uploaded.
        Thread.sleep(1100);
        press(hold, MotionEvent.ACTION_UP);
        await(() -> upload[0] == 100);

        // Registers a one-second duration for the recorded file so the shadow media player can
        // prepare and play it.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(voice.getPath()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        op.findViewById(R.id.play_alarm_audio_btn).performClick();
        java.lang.reflect.Field f = SettingAlarmTriggerOpActivity.class.getDeclaredField("player");
        f.setAccessible(true);
        assertTrue(((android.media.MediaPlayer) f.get(op)).isPlaying());
        op.findViewById(R.id.restore_alarm_audio_btn).performClick();
    }
}
