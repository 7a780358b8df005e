/*
 * Robolectric tests of the live view against the camera `DOOR`. `open()` registers the camera,
 * waits for the state center to report state 2, starts `LiveStreamActivity` and waits until its
 * PTZ, image and night panels are inflated. The tests then act on views and check the result in
 * two places: on screen, and on the camera itself through `cameraGroup`, which asks for a settings
 * group and waits for the reply. The last test drives `DevComponentStateContainer` directly to
 * check that a report arriving during a redraw is kept.
 */
package com.aldevex.p2pclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import object.p2pipcam.utils.Cmds;
import object.p2pipcam.utils.LiveStreamVideoView;
import object.p2pipcam.utils.ServiceStub;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest extends AppTestSupport {

    /**
     * Set by `open()`, so every test that reads it must call `open()` first.
     */
    private LiveStreamActivity live;

    /**
     * The camera is added and seen connected before the activity starts, so the screen opens on a
     * live device. Waiting for the three buttons ensures every panel exists before a test clicks
     * into it.
     */
    private void open() {
        BridgeService.mSelf.addCamera("Door", DOOR, "admin", DOOR_PWD);
        await(() -> LuDeviceStateCenter.getInstance().stateForDevID(DOOR) == 2);
        live = start(LiveStreamActivity.class, new Intent().putExtra("cameraid", DOOR).putExtra("camera_name", "Door"));
        await(() -> live.findViewById(R.id.ptz_up_btn) != null && live.findViewById(R.id.saturation_seekbar) != null
                && live.findViewById(R.id.auto_mode_btn) != null);
        // the panels come up off the main thread; a reply that came first is applied on a retry timer
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** A settings group as the camera holds it now. */
    private static JSONObject cameraGroup(int cmd, String group) throws Exception {
        // A one-element array lets the listener, which can only capture effectively final
        // variables, hand the parsed group back to the waiting thread.
        JSONObject[] got = new JSONObject[1];
        ServiceStub stub = new ServiceStub() {
            @Override
            public void onMessageRecieve(String did, int msgId, String json) {
                // Replies use the request id plus one, so asking with 1316 is answered with 1317.
                // Every other message is ignored.
                if (msgId == cmd + 1) {
                    try {
                        got[0] = new JSONObject(json).getJSONObject(group);
                    } catch (Exception e) {
                        // `onMessageRecieve` declares no checked exceptions, so a JSON failure is
                        // rethrown unchecked.
                        throw new AssertionError(e);
                    }
                }
            }
        };
        // Each call sends a fresh request, so a caller polling inside `await` sees the camera's
        // current value, not a cached one.
        Cmds.getConfig(stub, DOOR, cmd);
        await(() -> got[0] != null);
        // Removed once the reply has arrived, so a stub from an earlier call does not keep
        // collecting later replies.
        BridgeService.mSelf.removeServiceStub(stub);
        return got[0];
    }

    private static void touch(View v, int action) {
        // Time and position are all zero; only the action changes between calls.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void liveVideoSoundAndSnapshot() {
        open();
        assertEquals("Door", text(live, R.id.tv_camera_setting));
        assertEquals("Online", text(live, R.id.live_state_tv));
        LiveStreamVideoView video = live.findViewById(R.id.live_video);
        // The snapshot below needs a decoded key frame, so the test waits for one first.
        await(() -> video.getBitmapFromKeyFrame(true) != null);
        live.findViewById(R.id.live_sound_btn).performClick();
        assertTrue(live.findViewById(R.id.live_sound_btn).isSelected());
        live.findViewById(R.id.live_snapshot_btn).performClick();
        assertEquals(app.getString(R.string.ptz_takepic_ok), ShadowToast.getTextOfLatestToast());
        // One snapshot is expected to leave exactly one stored picture for the camera.
        assertEquals(1, BridgeService.mSelf.getPicCnt(DOOR));
    }

    @Test
    public void p2pModeShownBesideTheStateWhenSwitchedOn() {
        // The switch is set before the screen opens, so the state label is built with the
        // connection mode appended.
        BridgeService.mSelf.showP2PMode(true);
        open();
        await(() -> text(live, R.id.live_state_tv).equals("Online LAN"));
    }

    @Test
    public void ptzMovesWhilePressedCruisesAndZooms() throws Exception {
        open();
        View up = live.findViewById(R.id.ptz_up_btn);
        touch(up, MotionEvent.ACTION_DOWN);
        await(() -> {
            try {
                // `Tilt` climbing past 2 while the button is held shows the camera keeps moving,
                // not just stepping once.
                return cameraGroup(1316, "PTZ").getInt("Tilt") > 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        touch(up, MotionEvent.ACTION_UP);
        await(() -> {
            try {
                return !cameraGroup(1316, "PTZ").getBoolean("Moving");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // After `Moving` turns false, two readings 300 ms apart must match, proving release really
        // stops the motor.
        int stopped = cameraGroup(1316, "PTZ").getInt("Tilt");
        Thread.sleep(300);
        assertEquals("released: it stays", stopped, cameraGroup(1316, "PTZ").getInt("Tilt"));
        live.findViewById(R.id.h_cruise_btn).performClick();
        await(() -> {
            try {
                // Horizontal cruise is checked by `Pan` dropping below -2.
                return cameraGroup(1316, "PTZ").getInt("Pan") < -2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        touch(live.findViewById(R.id.zoom_in_btn), MotionEvent.ACTION_DOWN);
        // Zoom is applied to the video view's scale: zoom in gives 1.5 and zoom out returns to 1,
        // within 0.01.
        assertEquals(1.5f, live.findViewById(R.id.live_video).getScaleX(), 0.01f);
        touch(live.findViewById(R.id.zoom_out_btn), MotionEvent.ACTION_DOWN);
        assertEquals(1f, live.findViewById(R.id.live_video).getScaleX(), 0.01f);
    }

    @Test
    public void imageAndNightSettingsReadBackAndSegmentsSwitchPanels() throws Exception {
        open();
        // The PTZ panel is the default. Choosing the image segment hides it and selects that
        // segment.
        assertEquals(View.VISIBLE, live.findViewById(R.id.ptz_panel).getVisibility());
        live.findViewById(R.id.seg_image).performClick();
        assertEquals(View.GONE, live.findViewById(R.id.ptz_panel).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.image_panel).getVisibility());
        assertTrue(live.findViewById(R.id.seg_image).isSelected());

        SeekBar bright = live.findViewById(R.id.bright_seekbar);
        // 50 is the brightness read back from the camera when the panel loads.
        await(() -> bright.getProgress() == 50);
        bright.setProgress(80);
        // `setProgress` alone does not fire the stop-tracking callback, so the listener is called
        // directly, as a finger lift would. The camera is then expected to hold 80.
        Shadows.shadowOf(bright).getOnSeekBarChangeListener().onStopTrackingTouch(bright);
        await(() -> {
            try {
                return cameraGroup(1304, "Image").getInt("Brightness") == 80;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        live.findViewById(R.id.h_flip_layout).performClick();
        await(() -> {
            try {
                return cameraGroup(1304, "Image").getBoolean("HFlip");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Reset restores brightness 50 and turns `HFlip` off, as both the seek bar and the camera
        // show.
        live.findViewById(R.id.resetdefault_btn).performClick();
        await(() -> bright.getProgress() == 50);
        assertFalse(cameraGroup(1304, "Image").getBoolean("HFlip"));

        live.findViewById(R.id.seg_night).performClick();
        // Night mode first reflects the camera's current setting (auto). Choosing infrared must
        // store `Mode` 1 in the `Night` group of command 1312.
        await(() -> live.findViewById(R.id.auto_mode_btn).isSelected());
        live.findViewById(R.id.infrared_mode_btn).performClick();
        await(() -> live.findViewById(R.id.infrared_mode_btn).isSelected());
        assertEquals(1, cameraGroup(1312, "Night").getInt("Mode"));
    }

    @Test
    public void componentPanelShowsBatteryAndALightSwitchedOn() {
        open();
        ViewGroup rows = live.findViewById(R.id.component_rows);
        // Component rows are tagged with the component name. The test waits for both the IR row
        // and the battery text before clicking.
        await(() -> rows.findViewWithTag("IR") != null && text(live, R.id.bat_cap_tv).length() > 0);
        rows.findViewWithTag("IndicaEnable").performClick();
        await(() -> !BridgeService.mSelf.getCamera(DOOR).getDevComponentStateContainer().IndicaEnable);
        rows.findViewWithTag("IR").performClick();
        await(() -> light("IR").onoff == 1);
        rows.findViewWithTag("LED").performClick();
        await(() -> light("LED").onoff == 0);
        // Toggling the `LED` row changes only that light. `IndicaEnable`, switched off above, must
        // stay off.
        assertFalse("one indicator's button leaves the indicator switch off",
                BridgeService.mSelf.getCamera(DOOR).getDevComponentStateContainer().IndicaEnable);
    }

    @Test
    public void aComponentReportedWhileTheComponentsRedrawIsAdded() throws Exception {
        // No screen is opened here; the container is driven directly.
        BridgeService.mSelf.addCamera("Door", DOOR, "admin", DOOR_PWD);
        object.p2pipcam.bean.CameraParamsBean camera = BridgeService.mSelf.getCamera(DOOR);
        object.p2pipcam.bean.DevComponentStateContainer components = camera.getDevComponentStateContainer();
        // The first report creates a single `Temp` component, `T1`, at list index 0.
        camera.addOrUpdateDevComponentState("{\"Temp\":[{\"name\":\"T1\",\"target\":20,\"env\":18}]}");
        // the camera's next report comes in on its own thread while the first row is being redrawn
        Thread report = new Thread(() -> camera.addOrUpdateDevComponentState("{\"Temp\":[{\"name\":\"T2\",\"target\":20,\"env\":19}]}"));
        ((object.p2pipcam.bean.DevComponentStateContainer.TempInfo) components.mDevComponentList.get(0)).tv = new TextView(app) {
            @Override
            public void setText(CharSequence text, BufferType type) {
                super.setText(text, type);
                // On the first non-empty text, the second report starts on its own thread. The
                // redraw is held until that thread either blocks or finishes, so the report always
                // overlaps the redraw.
                if (text.length() > 0 && report.getState() == Thread.State.NEW) {
                    report.start();
                    await(() -> report.getState() == Thread.State.BLOCKED || !report.isAlive());
                }
            }
        };
        // `join` makes sure the overlapping report has completed before the list is checked.
        components.updateUI();
        report.join();
        // `T2` must have been added even though it arrived mid-redraw.
        assertTrue(components.isDevComponentExisted("T2", null));
    }

    /**
     * Finds a component by name and casts it to `LightInfo`. If the name is absent, an
     * `AssertionError` carrying the name is thrown.
     */
    private static object.p2pipcam.bean.DevComponentStateContainer.LightInfo light(String name) {
        for (object.p2pipcam.bean.DevComponentBase dc : BridgeService.mSelf.getCamera(DOOR).getDevComponentStateContainer().mDevComponentList) {
            if (dc.name.equals(name)) {
                return (object.p2pipcam.bean.DevComponentStateContainer.LightInfo) dc;
            }
        }
        throw new AssertionError(name);
    }
}
