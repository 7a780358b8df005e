/*
 * Unit tests of the local album's views and file model, built on a bare `Activity`. Callbacks from
 * `LuAlbumActionBar` and `LuAlbumToolView` are recorded as strings in `calls`, and each test
 * compares the full sequence at the end. The file model test checks how dates are read from a
 * photo's name and from a download's folder path, and the sort order that follows.
 */
package com.aldevex.p2pclient.LocalAlbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.aldevex.p2pclient.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalAlbumViewsTest {

    private Activity activity;
    /**
     * Filled by the callbacks. JUnit creates a new instance for each test, so each test starts
     * with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // A plain activity taken through `setup()` only supplies a context to inflate the views
        // under test.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void actionBarReportsSegmentsEditAndSelectAll() {
        LuAlbumActionBar bar = new LuAlbumActionBar(activity);
        bar.setInterface(new LuAlbumActionBar.LuAlbumActionBarCallback() {
            public void willSelectSegmentIndex(int index) { calls.add("segment " + index); }
            public void willReturnBack() { calls.add("back"); }
            public void willEnterEditMode(boolean enter) { calls.add("edit " + enter); }
            public void willSelectAll(boolean isSelectAll) { calls.add("all " + isSelectAll); }
        });
        // The video segment is reported as index 1.
        bar.findViewById(R.id.video_segment_btn).performClick();
        bar.findViewById(R.id.edit_button).performClick();
        // Setting and clearing edit mode in code adds nothing to `calls`; only the button clicks
        // are recorded.
        bar.setEdit(true);
        Button select = bar.findViewById(R.id.select_button);
        assertEquals(View.VISIBLE, select.getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.edit_button).getVisibility());
        select.performClick();
        // After `setSelectAll(true)` the label reads "select reverse", and the next click reports
        // `all false`.
        bar.setSelectAll(true);
        assertEquals(activity.getString(R.string.main_select_reverse), select.getText().toString());
        select.performClick();
        bar.findViewById(R.id.cancel_button).performClick();
        // Leaving edit mode puts the label back to "select all".
        bar.setEdit(false);
        assertEquals(activity.getString(R.string.main_select_all), select.getText().toString());
        bar.findViewById(R.id.back_button).performClick();
        assertEquals(Arrays.asList("segment 1", "edit true", "all true", "all false", "edit false", "back"), calls);
    }

    @Test
    public void segmentButtonShowsItsSelection() {
        LuAlbumActionBar bar = new LuAlbumActionBar(activity);
        // Each segment button has its own `bottom_line_view`. The picture segment is selected at
        // first.
        View pictureLine = bar.findViewById(R.id.picture_segment_btn).findViewById(R.id.bottom_line_view);
        View downloadLine = bar.findViewById(R.id.download_segment_btn).findViewById(R.id.bottom_line_view);
        assertEquals(View.VISIBLE, pictureLine.getVisibility());
        bar.setSegmentIndex(LuAlbumActionBar.g_downloadSegmentIndex);
        assertEquals(View.GONE, pictureLine.getVisibility());
        assertEquals(View.VISIBLE, downloadLine.getVisibility());
        // Index 7 matches no segment, so the download line stays visible.
        bar.setSegmentIndex(7);
        assertEquals(View.VISIBLE, downloadLine.getVisibility());
    }

    @Test
    public void toolViewReportsDeleteShareAndDownloadByType() {
        LuAlbumToolView tool = new LuAlbumToolView(activity);
        tool.setInterface(new LuAlbumToolView.LuAlbumToolViewCallback() {
            public void willShareFiles() { calls.add("share"); }
            public void willDownloadFiles() { calls.add("download"); }
            public void willDeleteFiles() { calls.add("delete"); }
        });
        View download = tool.findViewById(R.id.download_btn);
        View share = tool.findViewById(R.id.share_btn);
        // The default type hides download. The `dev_file` type hides share instead.
        assertEquals(View.GONE, download.getVisibility());
        tool.findViewById(R.id.delete_btn).performClick();
        share.performClick();
        tool.setToolViewType(LuAlbumToolView.LuToolViewType_dev_file);
        assertEquals(View.GONE, share.getVisibility());
        download.performClick();
        // Disabling the tool view disables its share button too.
        tool.setEnabled(false);
        assertFalse(share.isEnabled());
        assertEquals(Arrays.asList("delete", "share", "download"), calls);
    }

    @Test
    public void fileModelDatesFromNameOrDownloadFolders() {
        // The date is read from the file name: "2024-03-15_10_20_30" gives "2024-03-15 10:20:30",
        // and the header id is the date as the number 20240315.
        LuLocalFileModel photo = new LuLocalFileModel("/x/2024-03-15_10_20_30_1DID.jpg", "DID", LuLocalFileModel.LuLocalFileType_photo);
        assertEquals("2024-03-15 10:20:30", photo.dateTime);
        assertEquals(20240315L, photo.getHeaderID());
        assertFalse(photo.isVideo);
        // For downloads, the date comes from the folders and the time from the file name:
        // "202403/16/083000" gives "2024-03-16 08:30:00". The `.mp4` file counts as video.
        LuLocalFileModel download = new LuLocalFileModel("/d/DID/video/202403/16/083000.mp4", "DID", LuLocalFileModel.LuLocalFileType_download);
        assertEquals("2024-03-16 08:30:00", download.dateTime);
        assertEquals("08:30:00", download.getFileTime());
        assertTrue(download.isVideo);
        List<LuLocalFileModel> list = new ArrayList<>(Arrays.asList(photo, download));
        // Sorting uses the model's own ordering, so the 16 March download comes before the 15
        // March photo.
        Collections.sort(list);
        assertEquals("newest first", download, list.get(0));
    }
}
