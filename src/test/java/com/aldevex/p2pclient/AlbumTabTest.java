/*
 * Drives MainActivity's album tab under Robolectric against real files on the app's external
 * storage. media writes a small JPEG under ipcam/takepic and records it for DOOR through
 * BridgeService.mSelf.createVideoOrPic, so every test adds DOOR first. download creates empty
 * files in the download tree, laid out as DOOR/video/yyyyMM/dd. openAlbum starts MainActivity and
 * keeps the album fragment; page() finds its child pages by fileType, where the asserted counts
 * show 0 holds pictures, 1 recordings and 2 downloads. Loading runs off the main thread, so each
 * check goes through await, which idles the main looper until the condition holds.
 */
package com.aldevex.p2pclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.aldevex.p2pclient.LocalAlbum.LuAlbumFragment;
import com.aldevex.p2pclient.LocalAlbum.LuLocalAlbumFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlbumTabTest extends AppTestSupport {

    /**
     * Set by openAlbum and null until it runs; showPage and the started-intent checks read it.
     */
    private MainActivity main;
    private LuLocalAlbumFragment album;

    /** A snapshot or recording kept the way the live view keeps them. */
    private File media(String name, String type, String date) throws Exception {
        // The file name carries the capture time: 2024-03-16_08_00_00_1.jpg is listed with
        // dateTime 2024-03-16 08:00:00, as the first test asserts.
        File file = new File(app.getExternalFilesDir("ipcam/takepic"), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Every call writes JPEG bytes, .mp4 names included, so each file exists and decodes;
            // the type string passed below decides which page lists it.
            Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // The date given here is what the date filter dialog offers; deleting the returned file
        // afterwards leaves a database row whose file is gone.
        BridgeService.mSelf.createVideoOrPic(DOOR, type, file.getPath(), date);
        return file;
    }

    private File download(String month, String day, String name) throws Exception {
        File dir = new File(app.getExternalFilesDir("ipcam/download/"), DOOR + "/video/" + month + "/" + day);
        dir.mkdirs();
        File file = new File(dir, name);
        // createNewFile returns false for an existing file, so a repeated name fails here instead
        // of two entries sharing one file.
        assertTrue(file.createNewFile());
        return file;
    }

    private void openAlbum() {
        main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.tab_album).performClick();
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LuLocalAlbumFragment) {
                album = (LuLocalAlbumFragment) f;
            }
        }
    }

    /**
     * Matches on fileType, not on position in the child fragment list; it throws instead of
     * returning null, and since await does not catch it, a missing page fails the test at once
     * rather than being retried.
     */
    private LuAlbumFragment page(int index) {
        for (androidx.fragment.app.Fragment f : album.getChildFragmentManager().getFragments()) {
            if (((LuAlbumFragment) f).fileType == index) {
                return (LuAlbumFragment) f;
            }
        }
        throw new AssertionError("no page " + index);
    }

    /** Taps the page's segment in the title bar, where the three stand side by side. */
    private void showPage(int index) {
        // Runs 100 ms of posted layout work so the widths and edges read next are laid-out values
        // rather than zero.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ViewGroup segments = main.findViewById(R.id.title_view_layout);
        View segment = segments.getChildAt(index);
        // Index 0 needs only a nonzero width; index 2, for example, must start at or after segment
        // 1's right edge, which catches segments drawn on top of each other.
        assertTrue("segment " + index + " laid out beside the one before it",
                segment.getWidth() > 0 && (index == 0 || segment.getLeft() >= segments.getChildAt(index - 1).getRight()));
        segment.performClick();
        await(() -> album.getChildFragmentManager().getFragments().stream().anyMatch(f -> ((LuAlbumFragment) f).fileType == index));
    }

    @Test
    public void browsePagesFilterByDateAndDropMissingFiles() throws Exception {
        // Three pictures and two recordings go in and one of each is then deleted; the downloads
        // are one finished .mp4 and one .mp4.dln.
        BridgeService.mSelf.addCamera("Door", DOOR, "admin", DOOR_PWD);
        media("2024-03-15_10_20_30_1.jpg", "picture", "2024-03-15");
        media("2024-03-16_08_00_00_1.jpg", "picture", "2024-03-16");
        media("2024-03-16_09_00_00_1.jpg", "picture", "2024-03-16").delete();
        media("2024-03-16_09_30_00_1.mp4", "video", "2024-03-16");
        media("2024-03-16_09_40_00_1.mp4", "video", "2024-03-16").delete();
        download("202403", "17", "101500.mp4");
        download("202403", "17", "101600.mp4.dln");
        openAlbum();
        await(() -> page(0).mGridView.getCount() == 2 && page(1).mGridView.getCount() == 1);
        // Subtracting 2 checks that the stored picture count is exactly 2: three rows were written
        // and the one whose file is gone has been removed.
        assertEquals("the gone file's row is dropped", 0, BridgeService.mSelf.getPicCnt(DOOR) - 2);
        assertEquals("the gone video's row is dropped", 1, BridgeService.mSelf.getVideoCnt(DOOR));
        // Newest first: the 03-16 picture sits at index 0, ahead of the 03-15 one.
        assertEquals("2024-03-16 08:00:00", page(0).getFiles().get(0).dateTime);
        showPage(1);
        showPage(2);
        // Only the finished .mp4 is listed; the .dln file is left out, giving 1.
        await(() -> page(2).mGridView.getCount() == 1);

        showPage(0);
        album.getView().findViewById(R.id.filter_date_layout).performClick();
        ListView dates = ShadowDialog.getLatestDialog().findViewById(R.id.device_sel_lv);
        // Picking entry 2 of the date list leaves only the 2024-03-15 picture.
        dates.performItemClick(dates.getAdapter().getView(2, null, dates), 2, 2);
        await(() -> page(0).mGridView.getCount() == 1);
        assertEquals("2024-03-15 10:20:30", page(0).getFiles().get(0).dateTime);
        // The filter reaches the recordings page too: its only recording is dated 2024-03-16, so
        // the page shows its empty view.
        assertEquals(View.VISIBLE, page(1).getView().findViewById(R.id.emptyview).getVisibility());
    }

    @Test
    public void openPhotoInViewerAndVideoInPlayer() throws Exception {
        BridgeService.mSelf.addCamera("Door", DOOR, "admin", DOOR_PWD);
        media("2024-03-15_10_20_30_1.jpg", "picture", "2024-03-15");
        File second = media("2024-03-16_08_00_00_1.jpg", "picture", "2024-03-16");
        File video = media("2024-03-16_09_30_00_1.mp4", "video", "2024-03-16");
        openAlbum();
        await(() -> page(0).mGridView.getCount() == 2 && page(1).mGridView.getCount() == 1);
        GridView grid = page(0).mGridView;
        // Item 0 is the newer picture, so the viewer gets position 0 and a list whose first path
        // is the second file written.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent viewer = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(0, viewer.getIntExtra("position", -1));
        @SuppressWarnings("unchecked")
        List<Map<String, String>> list = (List<Map<String, String>>) viewer.getSerializableExtra("list");
        assertEquals(second.getPath(), list.get(0).get("path"));
        ShowLocalPictureActivity pictures = start(ShowLocalPictureActivity.class, viewer);
        assertEquals("1/2", text(pictures, R.id.sum));
        assertEquals("Door", text(pictures, R.id.tv_camera_setting));

        GridView videos = page(1).mGridView;
        videos.performItemClick(videos.getAdapter().getView(0, null, videos), 0, 0);
        Intent play = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(video.getPath(), play.getData().getPath());
    }

    @Test
    public void downloadPageSkipsStrayEntriesAndOpensAPhotoListedAfterAVideo() throws Exception {
        BridgeService.mSelf.addCamera("Door", DOOR, "admin", DOOR_PWD);
        // 101600_n.mp4 is newer than 101500.jpg, so the video comes first and the photo sits at
        // grid position 1.
        download("202403", "17", "101600_n.mp4");
        File photo = download("202403", "17", "101500.jpg");
        File video = new File(app.getExternalFilesDir("ipcam/download/"), DOOR + "/video");
        // A text file beside the month folders, a folder named 2024 instead of yyyyMM, and a text
        // file where day folders belong; none of them may become a grid item or a date.
        assertTrue(new File(video, "notes.txt").createNewFile());
        assertTrue(new File(video, "2024").mkdir());
        assertTrue(new File(video, "202403/notes.txt").createNewFile());
        openAlbum();
        showPage(2);
        await(() -> page(2).mGridView.getCount() == 2);
        assertEquals(java.util.Collections.singletonList("2024-03-17"), page(2).mDateList);
        GridView grid = page(2).mGridView;
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent viewer = Shadows.shadowOf(main).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        List<Map<String, String>> list = (List<Map<String, String>>) viewer.getSerializableExtra("list");
        // The viewer's own position indexes its own list, so the check holds whether that list
        // carries every download or only the photos.
        assertEquals(photo.getPath(), list.get(viewer.getIntExtra("position", -1)).get("path"));
    }

    @Test
    public void selectThenShareAndDeleteFiles() throws Exception {
        BridgeService.mSelf.addCamera("Door", DOOR, "admin", DOOR_PWD);
        File a = media("2024-03-15_10_20_30_1.jpg", "picture", "2024-03-15");
        File b = media("2024-03-16_08_00_00_1.jpg", "picture", "2024-03-16");
        openAlbum();
        await(() -> page(0).mGridView.getCount() == 2);
        GridView grid = page(0).mGridView;
        // Calling the long-click listener directly switches the adapter to edit mode instead of
        // opening the item.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(0, null, grid), 0, 0);
        await(() -> ((com.aldevex.p2pclient.LocalAlbum.LuGridAdapter) grid.getAdapter()).mIsEdit);
        album.getView().findViewById(R.id.delete_btn).performClick();
        assertEquals(app.getString(R.string.lu_download_need_select_file), ShadowToast.getTextOfLatestToast());

        // In edit mode a tap selects; item 1 is the older picture, file a.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        album.getView().findViewById(R.id.share_btn).performClick();
        Intent chooser = Shadows.shadowOf(main).getNextStartedActivity();
        ArrayList<android.net.Uri> shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, shared.size());
        assertEquals(a.getPath(), shared.get(0).getPath());

        album.getView().findViewById(R.id.select_button).performClick();
        // select_button selects every item, so with a already chosen the count reaches 2.
        await(() -> page(0).getSelectCount() == 2);
        album.getView().findViewById(R.id.delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        await(() -> grid.getCount() == 0);
        assertFalse(a.exists() || b.exists());
        assertEquals(0, BridgeService.mSelf.getPicCnt(DOOR));
    }
}
