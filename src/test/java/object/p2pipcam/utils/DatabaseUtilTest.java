/*
 * Runs DatabaseUtil against Robolectric's SQLite. One test covers camera rows with their picture
 * and video rows; the other covers alarm messages added from server-style JSON arrays. Those
 * checks cover duplicate handling, date and id filtering, counts, and a delete that also removes
 * the local picture file and keeps deleted ids from returning. Each test opens its own helper and
 * tearDown closes it.
 */
package object.p2pipcam.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import object.p2pipcam.bean.AlarmLogBean;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUtilTest {

    private DatabaseUtil db;

    @Before
    public void setUp() {
        db = new DatabaseUtil(RuntimeEnvironment.getApplication()).open();
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void camerasStoreUpdateListAndDeleteWithTheirFiles() {
        db.createCamera("Door", "DID1", "admin", "111111");
        db.createCamera("Yard", "DID2", "admin", "222222");
        // The first argument picks the row by its current id; the rest are the new values, so DID1
        // keeps its id while its name and password change.
        assertTrue(db.updateCamera("DID1", "Front door", "DID1", "admin", "333333"));
        db.createVideoOrPic("DID1", "/p/a.jpg", DatabaseUtil.TYPE_PICTURE, "2024-03-15");
        db.createVideoOrPic("DID1", "/p/b.mp4", DatabaseUtil.TYPE_VIDEO, "2024-03-15");
        Cursor cameras = db.fetchAllCameras();
        assertEquals(2, cameras.getCount());
        cameras.moveToFirst();
        // The first row is still DID1, now carrying the updated name and password.
        assertEquals("Front door", cameras.getString(cameras.getColumnIndex("name")));
        assertEquals("333333", cameras.getString(cameras.getColumnIndex("pwd")));
        assertEquals(1, db.queryAllPicture("DID1").getCount());
        assertEquals(1, db.queryAllVideo("DID1").getCount());
        // Filtering by date and type returns only the video row for that day, so the picture with
        // the same date is excluded.
        Cursor byDate = db.queryVideoOrPictureByDate("DID1", "2024-03-15", DatabaseUtil.TYPE_VIDEO);
        assertTrue(byDate.moveToNext());
        assertEquals("/p/b.mp4", byDate.getString(byDate.getColumnIndex("filepath")));
        assertFalse(byDate.moveToNext());
        byDate.close();
        assertTrue(db.deleteVideoOrPicture("DID1", "/p/b.mp4", DatabaseUtil.TYPE_VIDEO));
        assertEquals(0, db.queryAllVideo("DID1").getCount());
        // Deleting the camera also drops its picture rows, and a second delete of the same id
        // returns false.
        assertTrue(db.deleteCamera("DID1"));
        assertEquals(1, db.fetchAllCameras().getCount());
        assertEquals("pictures go with the camera", 0, db.queryAllPicture("DID1").getCount());
        assertFalse(db.deleteCamera("DID1"));
    }

    /**
     * createTime is set equal to id and picRes embeds the id, so ordering and the local picture
     * path can be checked against the id alone.
     */
    private static JSONObject msg(long id, String date, String time) throws Exception {
        return new JSONObject().put("id", id).put("createTime", id).put("dataSeq", 1).put("date", date).put("time", time)
                .put("msgType", "md").put("did", "DID1").put("picRes", "/mnt/alarmpic/" + id + "_0.i264")
                .put("recRes", "").put("url", "");
    }

    @Test
    public void alarmMessagesStoreListByDateAndPageThenSoftDelete() throws Exception {
        JSONArray arr = new JSONArray(Arrays.asList(msg(100, "20240315", "10:00:00"),
                msg(200, "20240315", "11:00:00"), msg(300, "20240316", "09:00:00")));
        db.addMessages(arr, "DID1");
        db.addMessages(arr, "DID1"); // repeats are ignored
        ArrayList<AlarmLogBean> all = db.queryMessageForDevid("DID1", 0, null);
        assertEquals(3, all.size());
        // Ordered newest first, so message 300 from 16 March leads.
        assertEquals("newest first", 300, all.get(0).msgid);
        // The stored "20240316" is returned as "2024-03-16", and the date and time are joined into
        // datetimeStr.
        assertEquals("2024-03-16", all.get(0).dateStr);
        assertEquals("2024-03-16 09:00:00", all.get(0).datetimeStr);
        assertTrue(all.get(0).picLocalPath.contains("alarmpic/300_"));
        // Distinct message dates, newest first.
        assertEquals(Arrays.asList("2024-03-16", "2024-03-15"), db.allValidMessageDate("DID1"));
        assertEquals(2, db.queryMessageForDevid("DID1", 0, "2024-03-15").size());
        // Changing the second argument from 0 to 1 leaves one of the three messages.
        assertEquals(1, db.queryMessageForDevid("DID1", 1, null).size());
        // With 300 as the bound only the older ids 200 and 100 remain; msgCountForDevid counts the
        // same two.
        ArrayList<AlarmLogBean> older = db.queryMessageForDevid("DID1", 0, null, 300);
        assertEquals(2, older.size());
        assertEquals(2, db.msgCountForDevid("DID1", 300));
        // Returns 100, the lowest id stored for DID1.
        assertEquals(100, db.lastMessageForDevid("DID1"));

        // A real file is created at the message's picture path so deleteMessages can be seen to
        // remove it.
        File pic = new File(all.get(0).picLocalPath);
        pic.getParentFile().mkdirs();
        assertTrue(pic.createNewFile());
        db.deleteMessages(new ArrayList<>(all.subList(0, 1)));
        assertFalse(pic.exists());
        assertEquals(2, db.queryMessageForDevid("DID1", 0, null).size());
        // Adding the same array again restores nothing, so the deleted id is still remembered.
        db.addMessages(arr, "DID1");
        assertEquals("a deleted message does not come back", 2, db.queryMessageForDevid("DID1", 0, null).size());
    }
}
