/*
 * Exercises the cloud playback screen under Robolectric: seeking by dragging the time axis,
 * pausing, stepping, switching days, taking a snapshot, and listing and downloading a day's
 * recordings. open adds the door camera and waits for its device state to reach 2. It then starts
 * CloudStoragePlayBackActivity with the camera id and name, and waits until the axis holds three
 * recorded periods for the shown day. shownDay reads the axis's private mBean by reflection, and
 * dragTo turns a second of the day into a touch drag. Several tests sleep and then idle the main
 * looper, so work from other threads reaches the views before the asserts.
 */
package com.aldevex.p2pclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;

import object.p2pipcam.bean.DatePeriodBean;
import object.p2pipcam.utils.LiveStreamVideoView;
import object.p2pipcam.utils.TimeAxisView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends AppTestSupport {

    private CloudStoragePlayBackActivity open() {
        BridgeService.mSelf.addCamera("Door", DOOR, "admin", DOOR_PWD);
        await(() -> LuDeviceStateCenter.getInstance().stateForDevID(DOOR) == 2);
        CloudStoragePlayBackActivity play = start(CloudStoragePlayBackActivity.class, new Intent().putExtra("cameraid", DOOR).putExtra("camera_name", "Door"));
        TimeAxisView axis = play.findViewById(R.id.time_axis_view_id);
        await(() -> {
            try {
                // The await lambda turns the checked reflection exceptions into an unchecked
                // AssertionError.
                return shownDay(axis).periods.size() == 3;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return play;
    }

    private static DatePeriodBean shownDay(TimeAxisView axis) throws Exception {
        // mBean is private in TimeAxisView, so it is read by reflection. Renaming that field
        // breaks these tests.
        Field f = TimeAxisView.class.getDeclaredField("mBean");
        f.setAccessible(true);
        return (DatePeriodBean) f.get(axis);
    }

    /** Drags the axis from midnight to the given second of the day (TimeAxisView.SECONDS_PER_PX). */
    private static void dragTo(TimeAxisView axis, int second) {
        // Resets the axis to position 0 first, so the drag is measured from midnight.
        axis.SetCurPos(0);
        // Dragging left moves forward in time, by second / SECONDS_PER_PX pixels from x = 2000.
        // For 8:05:00 the distance is 29100 / SECONDS_PER_PX pixels.
        float x = 2000, to = x - second / (float) TimeAxisView.SECONDS_PER_PX;
        // Only a down and an up event are sent, so the axis has to act on the release position.
        axis.onTouch(axis, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        axis.onTouch(axis, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, 10, 0));
    }

    @Test
    public void timelinePlaysFromADraggedTimePausesAndChangesDay() throws Exception {
        CloudStoragePlayBackActivity play = open();
        TimeAxisView axis = play.findViewById(R.id.time_axis_view_id);
        // 8 * 3600 + 5 * 60 = 29100 seconds, shown as 8:05:00 on the axis label.
        dragTo(axis, 8 * 3600 + 5 * 60);
        assertEquals("8:05:00", text(play, R.id.cur_time_tv));
        // currenttime is the playback clock, which changes once the stream for 08:05 is playing.
        await(() -> text(play, R.id.currenttime).startsWith("08:05"));
        LiveStreamVideoView video = play.findViewById(R.id.playback_img);
        // the clock is posted before the frame reaches the view
        await(() -> video.getBitmapFromKeyFrame(true) != null);

        // Toggles playback off.
        play.findViewById(R.id.btn_play).performClick();
        // a frame already past the pause check may still show
        Thread.sleep(100);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Reads the clock, then reads it again 600 ms later. Equal values show that playback
        // stopped.
        String paused = text(play, R.id.currenttime);
        Thread.sleep(600);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(paused, text(play, R.id.currenttime));
        // Resumes playback, then presses btn_left twice.
        play.findViewById(R.id.btn_play).performClick();
        play.findViewById(R.id.btn_left).performClick();
        play.findViewById(R.id.btn_left).performClick();
        // compareTo works on these strings because both sides use the same zero-padded HH:MM:SS
        // form.
        await(() -> text(play, R.id.currenttime).compareTo("08:05:10") > 0);
        // listen_btn is only clicked; nothing beyond its not throwing is checked.
        play.findViewById(R.id.listen_btn).performClick();

        String today = text(play, R.id.datetime_tv);
        // The screen opens on today, so the next-day control stays hidden until the day moves
        // back.
        assertEquals("no next day at today", View.GONE, play.findViewById(R.id.next_day_lay).getVisibility());
        play.findViewById(R.id.prev_day_lay).performClick();
        assertFalse(today.equals(text(play, R.id.datetime_tv)));
        assertEquals(View.VISIBLE, play.findViewById(R.id.next_day_lay).getVisibility());
        play.findViewById(R.id.next_day_lay).performClick();
        assertEquals(today, text(play, R.id.datetime_tv));
        assertEquals(View.GONE, play.findViewById(R.id.next_day_lay).getVisibility());

        play.findViewById(R.id.center_calendar_lay).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Sets the picker to one day after today. Accepting it must leave the shown date
        // unchanged.
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        assertEquals("a future day is refused", today, text(play, R.id.datetime_tv));
    }

    @Test
    public void noLiveFramesOnTheTimelineAfterALiveView() throws Exception {
        BridgeService.mSelf.addCamera("Door", DOOR, "admin", DOOR_PWD);
        await(() -> LuDeviceStateCenter.getInstance().stateForDevID(DOOR) == 2);
        // Opens the live view first and waits for a frame there before closing it.
        ActivityController<LiveStreamActivity> live = Robolectric.buildActivity(LiveStreamActivity.class,
                new Intent().putExtra("cameraid", DOOR).putExtra("camera_name", "Door")).setup();
        LiveStreamVideoView liveVideo = live.get().findViewById(R.id.live_video);
        await(() -> liveVideo.getBitmapFromKeyFrame(true) != null);
        live.pause().stop().destroy();
        // a frame already on its way when the live view closed
        Thread.sleep(300);
        // The playback screen starts without seeking, so after 500 ms and an idle its view must
        // still hold no key frame. A live frame that leaked through would make it non-null.
        CloudStoragePlayBackActivity play = start(CloudStoragePlayBackActivity.class, new Intent().putExtra("cameraid", DOOR).putExtra("camera_name", "Door"));
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertNull(((LiveStreamVideoView) play.findViewById(R.id.playback_img)).getBitmapFromKeyFrame(true));
    }

    @Test
    public void snapshotFromPlaybackIsKeptAsACameraPicture() throws Exception {
        CloudStoragePlayBackActivity play = open();
        TimeAxisView axis = play.findViewById(R.id.time_axis_view_id);
        // 12 * 3600 + 30 * 60 = 45000 seconds, which is 12:30:00.
        dragTo(axis, 12 * 3600 + 30 * 60);
        LiveStreamVideoView video = play.findViewById(R.id.playback_img);
        await(() -> video.getBitmapFromKeyFrame(true) != null);
        play.findViewById(R.id.snapshot_btn).performClick();
        // The success toast marks the snapshot as saved. The service's picture count and the
        // camera's mPicNum then both read 1.
        await(() -> app.getString(R.string.ptz_takepic_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, BridgeService.mSelf.getPicCnt(DOOR));
        assertEquals(1, BridgeService.mSelf.getCamera(DOOR).mPicNum);
    }

    @Test
    public void dayRecordingsListedAndOneDownloadedForTheAlbum() throws Exception {
        CloudStoragePlayBackActivity play = open();
        play.findViewById(R.id.settimg_iv).performClick();
        // Robolectric records started activities without launching them, so the recordings list is
        // started by hand from the captured intent.
        RemoteVideoListActivity files = start(RemoteVideoListActivity.class, Shadows.shadowOf(play).getNextStartedActivity());
        ListView list = files.findViewById(R.id.listview);
        // Three entries, the same count as the periods on the axis.
        await(() -> list.getAdapter().getCount() == 3);
        assertTrue(((String) list.getAdapter().getItem(1)).startsWith("12:30:00 - 12:32:00  Motion"));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Calendar c = Calendar.getInstance();
        // The download folder is ipcam/download/<camera id>/video/<yyyyMM>/<dd> under the app's
        // external files dir. Calendar.MONTH is 0-based, hence the + 1, so month index 2 becomes
        // 03.
        File folder = new File(app.getExternalFilesDir("ipcam/download/"), DOOR + "/video/"
                + String.format("%04d%02d/%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
        // The file is named from the start time 12:30:00 as 123000_m.mp4.
        File done = new File(folder, "123000_m.mp4");
        await(done::exists);
        assertTrue(done.length() > 0);
        // No .dln file may remain next to the finished file.
        assertFalse(new File(folder, "123000_m.mp4.dln").exists());
    }
}
