/*
 * Drives the notice tab of the main screen under Robolectric, for a cloud account whose door
 * camera has reported motion. openMessages registers and logs in an account, adds the camera and
 * triggers motion n times. It waits until the service holds min(n, 100) messages, then builds
 * MainActivity, opens the notice tab and waits for the list to fill and the latest dialog to
 * close. Tests then read rows through row and act on the NoticeFragmentPage found at fragment
 * index 1. Every test must call openMessages first, because mainScreen, main and list are set only
 * there.
 */
package com.aldevex.p2pclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import fenzhi.nativecaller.NativeCaller;
import object.p2pipcam.bean.AlarmLogBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NoticeTabTest extends AppTestSupport {

    /**
     * Kept so a test can drive the activity lifecycle (pause, stop, destroy) after setup.
     */
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;
    private ListView list;

    /** A cloud account with the door camera, which saw motion n times. */
    private void openMessages(String account, int n) {
        registerAccount(account, "alarm-pw");
        assertEquals(200, BridgeService.mSelf.loginServer(account, "alarm-pw"));
        assertEquals(200, BridgeService.mSelf.addCamera("Door", DOOR, "admin", DOOR_PWD));
        for (int i = 0; i < n; i++) {
            NativeCaller.triggerMotion(DOOR);
        }
        // The cap of 100 matches what the list shows at first. With n = 101 the wait is for 100,
        // and the 101st message is reached only by loading more.
        await(() -> BridgeService.mSelf.loadLatestMessageForDevid(DOOR).length() == Math.min(n, 100));
        mainScreen = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        main = mainScreen.get();
        main.findViewById(R.id.tab_notice).performClick();
        list = main.findViewById(R.id.listView1);
        // Also waits for the latest dialog to be hidden, so the test does not act while a dialog
        // still covers the list.
        await(() -> list.getAdapter().getCount() == Math.min(n, 100) && !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Casts the adapter item, so this relies on the notice list adapter returning AlarmLogBean
     * objects by position.
     */
    private AlarmLogBean row(int i) {
        return (AlarmLogBean) list.getAdapter().getItem(i);
    }

    @Test
    public void messagesLoadFilterAndPageOlderOnes() {
        openMessages("list@example.com", 101);
        // Newest first: the first row has a larger msgid than the hundredth.
        assertTrue(row(0).msgid > row(99).msgid);
        // After the tab click in openMessages, index 1 of the fragment manager's list is taken to
        // be the notice page.
        NoticeFragmentPage page = (NoticeFragmentPage) main.getSupportFragmentManager().getFragments().get(1);
        page.getView().findViewById(R.id.filter_date_layout).performClick();
        ListView dates = ShadowDialog.getLatestDialog().findViewById(R.id.device_sel_lv);
        // All messages were triggered just now, so the date dialog offers only two entries.
        assertEquals("all dates and today", 2, dates.getAdapter().getCount());
        // Choosing entry 1 (today) sets mFilterDate. The list still shows 100, because every
        // message is from today.
        dates.performItemClick(dates.getAdapter().getView(1, null, dates), 1, 1);
        await(() -> page.mFilterDate != null && list.getAdapter().getCount() == 100 && !ShadowDialog.getLatestDialog().isShowing());

        ((com.scwang.smart.refresh.layout.api.RefreshLayout) page.getView().findViewById(R.id.refreshLayout)).autoLoadMore();
        // autoLoadMore on the refresh layout pages in older messages. A count of 101 proves the
        // message beyond the first page also arrives under the date filter.
        await(() -> list.getAdapter().getCount() == 101);
    }

    @Test
    public void missingPictureDownloadsFromTheCameraThenShows() {
        openMessages("dl@example.com", 1);
        AlarmLogBean bean = row(0);
        // The picture is not on disk at first, so the first tap has to fetch it.
        assertFalse(new File(bean.picLocalPath).exists());
        // The picture comes from the camera, so the test waits for device state 2, as the other
        // helpers do before using the camera.
        await(() -> LuDeviceStateCenter.getInstance().stateForDevID(DOOR) == 2);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The download is done when the file exists, the bean no longer flags downloading, and a
        // positive progress was recorded on it.
        await(() -> new File(bean.picLocalPath).exists() && !bean.isDownloading && bean.mDownloadProgress > 0);

        // With the picture present, the same tap now opens the details screen instead of
        // downloading.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent details = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(AlarmLogDetailsActivity.class.getName(), details.getComponent().getClassName());

        // news of a download that comes just before the screen goes is not shown on it
        NoticeFragmentPage page = (NoticeFragmentPage) main.getSupportFragmentManager().getFragments().get(1);
        // A progress callback is delivered right before teardown.
        page.TransferFileProgressCallback(DOOR, 0, 100, bean.picRes, 50, 1000);
        mainScreen.pause().stop().destroy();
        // Runs whatever the callback posted to the main thread after the screen is destroyed. The
        // test passes only if that raises nothing.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void selectedMessagesDeletedWithTheirPictures() throws Exception {
        openMessages("del@example.com", 3);
        File pic = new File(row(0).picLocalPath);
        // Creates the first row's picture on disk so the test can check that deleting the row
        // removes the file.
        pic.getParentFile().mkdirs();
        assertTrue(pic.createNewFile());
        NoticeFragmentPage page = (NoticeFragmentPage) main.getSupportFragmentManager().getFragments().get(1);
        // Enters edit mode, so rows offer select checkboxes and the delete button acts on them.
        page.getView().findViewById(R.id.edit_button).performClick();
        // Counts the dialogs shown so far, to prove that a delete with nothing selected opens
        // none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        page.getView().findViewById(R.id.delete_btn).performClick();
        assertEquals("nothing selected, nothing asked", dialogs, ShadowDialog.getShownDialogs().size());

        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.alarm_select_cb)).setChecked(true);
        // With one row checked, delete asks for confirmation. The positive button removes that row
        // and its picture, leaving 2 of 3.
        page.getView().findViewById(R.id.delete_btn).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> list.getAdapter().getCount() == 2);
        assertFalse(pic.exists());

        // select_button selects every remaining row, so this delete empties the list and the
        // no_log view appears.
        page.getView().findViewById(R.id.select_button).performClick();
        page.getView().findViewById(R.id.delete_btn).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> page.getView().findViewById(R.id.no_log).getVisibility() == View.VISIBLE);
    }

    @Test
    public void detailsPageShareAndDeleteUpdateTheList() throws Exception {
        openMessages("det@example.com", 2);
        for (int i = 0; i < 2; i++) {
            File pic = new File(row(i).picLocalPath);
            pic.getParentFile().mkdirs();
            // Writes a real 16x9 JPEG for both rows so the details page can load and share them.
            android.graphics.Bitmap.createBitmap(16, 9, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, new java.io.FileOutputStream(pic));
        }
        // Opens row 1, the second of two, so the details counter reads 2/2.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent request = Shadows.shadowOf(main).getNextStartedActivity();
        // Runs the activity from the intent the main screen recorded, since that intent is
        // captured rather than launched.
        AlarmLogDetailsActivity details = start(AlarmLogDetailsActivity.class, request);
        assertEquals("2/2", text(details, R.id.sum));
        details.findViewById(R.id.share).performClick();
        Intent chooser = Shadows.shadowOf(details).getNextStartedActivity();
        // The share chooser wraps the real send intent in EXTRA_INTENT, and its EXTRA_STREAM
        // carries the picture Uris.
        ArrayList<android.net.Uri> shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(row(1).picLocalPath, shared.get(0).getPath());

        // Deletes both messages from the details page. The looper is idled after each confirm so
        // the page updates before the next delete.
        for (int left = 1; left >= 0; left--) {
            details.findViewById(R.id.delete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, details.findViewById(R.id.no_log).getVisibility());
        assertEquals("0/0", text(details, R.id.sum));
        details.finish();
        // Hands the details result to the main screen and resumes the notice fragment, so it
        // reloads and finds the list empty.
        Shadows.shadowOf(main).receiveResult(request, 0, null);
        main.getSupportFragmentManager().getFragments().get(1).onResume();
        await(() -> main.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.no_log).getVisibility() == View.VISIBLE);
    }
}
