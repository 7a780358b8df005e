/*
 * Drives the camera list in MainActivity's device_listview. openList adds DOOR and GARAGE, starts
 * MainActivity and waits until there are two rows, DOOR's state is 2 and its motion alarm config
 * has arrived. row asks the adapter for a new view with nothing to reuse, so every check sees
 * current data, and rowOf finds a row by its shown name instead of by position. The tests cover
 * row content and navigation, the QR code dialog, per-camera image slots when views are reused,
 * and a snapshot delivered after logout.
 */
package com.aldevex.p2pclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CameraListTest extends AppTestSupport {

    private MainActivity main;
    private ListView list;

    /**
     * A null convertView makes the adapter inflate and bind a new row on each call; the view-reuse
     * test passes real views instead.
     */
    private View row(int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private void openList() {
        BridgeService.mSelf.addCamera("Door", DOOR, "admin", DOOR_PWD);
        BridgeService.mSelf.addCamera("Garage", GARAGE, "admin", "x");
        main = start(MainActivity.class, new Intent());
        list = main.findViewById(R.id.device_listview);
        await(() -> list.getAdapter().getCount() == 2 && LuDeviceStateCenter.getInstance().stateForDevID(DOOR) == 2
                && BridgeService.mSelf.getCamera(DOOR).mMotionAlarmJson != null);
    }

    /**
     * Returns -1 when no row has that name, which makes the following row call fail.
     */
    private int rowOf(String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((TextView) row(i).findViewById(R.id.camera_dev_name)).getText().toString().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void rowsShowStateSnapshotAlarmAndReachTheirPages() {
        openList();
        View door = row(rowOf("Door"));
        assertEquals(View.VISIBLE, door.findViewById(R.id.play_video_iv).getVisibility());
        assertEquals(app.getString(R.string.device_list_alarmed), ((TextView) door.findViewById(R.id.message_btn_text)).getText().toString());
        // The snapshot arrives after login, so the image view is checked only once getFristPic
        // returns one.
        await(() -> BridgeService.mSelf.getFristPic(DOOR) != null);
        assertNotNull(((ImageView) row(rowOf("Door")).findViewById(R.id.img_snapshot)).getDrawable());
        View garage = row(rowOf("Garage"));
        assertEquals(View.VISIBLE, garage.findViewById(R.id.text_p2p_status).getVisibility());
        // GARAGE's login fails, so its row shows the status text, which settles on Offline.
        await(() -> ((TextView) row(rowOf("Garage")).findViewById(R.id.text_p2p_status)).getText().toString().equals("Offline"));

        // Parallel arrays: button i must start pages[i] with cameraid set to DOOR.
        int[] buttons = {R.id.setting_btn_layout, R.id.cloud_btn_layout, R.id.message_btn_layout, R.id.play_video_iv, R.id.playback_btn_layout};
        Class<?>[] pages = {SettingActivity.class, CloudStoragePlayBackActivity.class, SettingAlarmActivity.class,
                LiveStreamActivity.class, RemoteVideoListActivity.class};
        await(() -> BridgeService.mSelf.getCamera(DOOR).mRecordCfgJson != null);
        for (int i = 0; i < buttons.length; i++) {
            // The row is fetched again for each click, and getNextStartedActivity takes the one
            // intent that click started.
            row(rowOf("Door")).findViewById(buttons[i]).performClick();
            Intent next = Shadows.shadowOf(main).getNextStartedActivity();
            assertEquals(pages[i].getName(), next.getComponent().getClassName());
            assertEquals(DOOR, next.getStringExtra("cameraid"));
        }
        row(rowOf("Door")).findViewById(R.id.play_video_iv).performLongClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void qrCodeDialogSharesTheCodeAndCopiesTheId() {
        openList();
        row(rowOf("Door")).findViewById(R.id.qrcode_layout).performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        assertEquals(DOOR, ((TextView) qr.findViewById(R.id.dialog_title)).getText().toString());
        qr.findViewById(R.id.copy_id_btn).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(DOOR, clip.getPrimaryClip().getItemAt(0).getText().toString());
        qr.findViewById(R.id.share_qrcode_btn).performClick();
        Intent share = null;
        // Drains every started intent and keeps the last, since the share may arrive wrapped in a
        // chooser.
        for (Intent next = Shadows.shadowOf(main).getNextStartedActivity(); next != null; next = Shadows.shadowOf(main).getNextStartedActivity()) {
            share = next;
        }
        assertNotNull(share);
        assertTrue(share.toString().contains("SEND") || share.getAction().equals(Intent.ACTION_CHOOSER));
    }

    @Test
    public void eachRowShowsAsManyImagesAsItsOwnCameraHasInputs() {
        BridgeService.mSelf.addCamera("Door", DOOR, "admin", DOOR_PWD);
        BridgeService.mSelf.addCamera("Garage", GARAGE, "admin", "x");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        list = main.findViewById(R.id.device_listview);
        // a camera with four video inputs joins while the list is open
        BridgeService.mSelf.addCamera("Garden", GARDEN, "admin", GARDEN_PWD);
        await(() -> BridgeService.mSelf.getCamera(GARDEN).mVideoInputInfo != null && LuDeviceStateCenter.getInstance().stateForDevID(GARDEN) == 2);
        // Only the length matters for the row layout: four entries, left null, give Garden four
        // image slots.
        BridgeService.mSelf.getCamera(GARDEN).mVideoInputInfo = new object.p2pipcam.bean.CameraParamsBean.VideoInputInfo[4];
        // Pausing and resuming makes the list pick up the camera that joined while it was open.
        controller.pause().resume();
        await(() -> list.getAdapter().getCount() == 3);
        View four = row(rowOf("Garden"));
        View one = row(rowOf("Garage"));
        assertNotNull(four.findViewById(R.id.img_snapshot3));
        assertNull(one.findViewById(R.id.img_snapshot3));
        // the list hands a row's view on to another row
        assertNull(list.getAdapter().getView(rowOf("Door"), four, list).findViewById(R.id.img_snapshot3));
        assertNotNull(list.getAdapter().getView(rowOf("Garden"), one, list).findViewById(R.id.img_snapshot3));
    }

    @Test
    public void snapshotArrivingAfterLogoutIsDropped() {
        BridgeService.mSelf.addCamera("Door", DOOR, "admin", DOOR_PWD);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        DeviceFragmentPage page = (DeviceFragmentPage) controller.get().getSupportFragmentManager().getFragments().get(0);
        controller.get().doLogout();
        controller.pause().stop().destroy();
        // the snapshot thread took the page before it closed
        page.updatesnapshot(DOOR, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        ShadowLooper.idleMainLooper();
    }
}
