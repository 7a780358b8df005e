/*
 * Keeps a camera app's local SQLite data: the camera list, recorded video and snapshot file
 * entries, one first picture and any preset positions per device did, and per-device alarm log
 * messages. DatabaseHelper builds the schema, and DatabaseUtil wraps the single writable handle
 * that every query and write goes through. open() must be called before any other method, because
 * mDb is only assigned there, and each open() needs a matching close(). Rows in the tables are
 * linked only by the did text column. Alarm messages are hidden by setting delflag rather than
 * removed, and the read queries filter on it.
 */
package object.p2pipcam.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import object.p2pipcam.bean.AlarmLogBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseUtil
{
    private static final String TAG = "DatabaseUtil";

    /**
     * Literal values stored in the type column of the video/picture table, which is how
     * queryAllVideo and queryAllPicture tell the two kinds apart.
     */
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_PICTURE = "picture";

    /**
     * Column names shared by the create statements, ContentValues keys and the where clauses
     * below, so renaming one changes the SQL in all of them.
     */
    public static final String KEY_NAME = "name";
    public static final String KEY_ID = "id";
    public static final String KEY_DID = "did";
    public static final String KEY_TYPE = "type";
    public static final String KEY_USER = "user";
    public static final String KEY_PWD = "pwd";
    public static final String KEY_FILEPATH = "filepath";
    public static final String KEY_ALARMLOG_CONTENT = "content";
    public static final String KEY_CREATETIME = "createtime";
    public static final String KEY_DEL_FLAG = "delflag";
    public static final String KEY_POSITION = "position";


    private static final String DATABASE_TABLE = "cameralist";
    private static final String DATABASW_VIDEOPICTURE_TABLE = "cameravidpic";
    private static final String CREATE_STUDENT_TABLE = "create table " + DATABASE_TABLE + " (id integer primary key autoincrement, "
            + "name text not null, did text not null, user text not null,pwd text);";

    private static final String DATABASE_FIRSTPIC_TABLE = "firstpic";
    private static final String CREATE_FIRSTPIC_TABLE = "create table " + DATABASE_FIRSTPIC_TABLE + "(id integer primary key autoincrement,"
            + "did text not null, filepath text not null)";

    //播放界面预制位信息存储
    private static final String DATABASE_PRESENT_TABLE = "present";
    private static final String CREATE_PRESENT_TABLE = "create table " + DATABASE_PRESENT_TABLE + "(id integer primary key autoincrement,"
            + "did text not null, position text not null, filepath text not null)";

    /**
     * Each recording or snapshot gets one row, and createtime is stored as text and compared by
     * exact string equality in queryVideoOrPictureByDate.
     */
    private static final String CREATE_VIDEO_PICTURE_TABLE = "create table " + DATABASW_VIDEOPICTURE_TABLE + "(id integer primary key autoincrement, did text not null, " + "filepath text not null, createtime text not null, type text not null);";
    private static final String DATABASE_NAME = "p2p_camera_database";


    // 消息记录表
    private static final String DATABASE_ALARMLOG_TABLE = "alarmlog211114";

    /**
     * The id is a plain integer primary key with no autoincrement, so addMessages supplies it from
     * the JSON. "if not exists" lets both onCreate and onUpgrade run this same statement without
     * failing on an existing table.
     */
    private static final String CREATE_ALARMLOG_TABLE = "create table if not exists " + DATABASE_ALARMLOG_TABLE +
            "(id integer primary key, createTime integer, dataSeq integer, date text not null, time text not null, msgType text not null," +
            " did text not null, picRes text not null, recRes text not null, url text not null, delflag integer);";


    //版本控制
    private static final int DATABASE_VERSION = 20211117;

    private final Context mCtx;

    /**
     * Helper and handle are created in open() when mOpenCount goes from 0 to 1, and are shared by
     * all calls until the count returns to 0.
     */
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    /**
     * Number of open() calls not yet matched by close(), guarded by the synchronized open/close
     * pair.
     */
    private int mOpenCount;

    /**
     * SQLiteOpenHelper decides from the stored version whether onCreate or onUpgrade runs during
     * getWritableDatabase.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            Log.i(TAG, "DatabaseHelper,,,,,, ");
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            Log.i(TAG, "Creating student_table: " + CREATE_STUDENT_TABLE);
            Log.i(TAG, "Creating Video_Picture_Table: " + CREATE_VIDEO_PICTURE_TABLE);

            Log.i(TAG, "Creating alarmlog_table: " + CREATE_ALARMLOG_TABLE);

            Log.i(TAG, "Creating Firstpic_table" + CREATE_FIRSTPIC_TABLE);

            // Runs only for a brand-new database file and creates all five tables, including the
            // present table, which is not logged above.
            db.execSQL(CREATE_STUDENT_TABLE);
            db.execSQL(CREATE_VIDEO_PICTURE_TABLE);
            db.execSQL(CREATE_ALARMLOG_TABLE);

            db.execSQL(CREATE_FIRSTPIC_TABLE);
            db.execSQL(CREATE_PRESENT_TABLE);
            System.out.println(">>>>>>>>>>>>>>>>>>>>>>!!!!!!!!!!!!!!!!1");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);

            try {
                // An upgrade only adds the alarm log table if it is missing; the other tables are
                // left untouched. A failure is logged and swallowed so that opening the database
                // still succeeds.
                db.execSQL(CREATE_ALARMLOG_TABLE);
            } catch (Exception ex) {
                Log.e(TAG, "upgrate alarmlog exception: " + ex.toString());
            }


        }
    }

    public DatabaseUtil(Context ctx)
    {
        this.mCtx = ctx;
    }

    /**
     * getWritableDatabase runs onCreate or onUpgrade when they are needed, so schema errors
     * surface here. One instance may be opened from several threads at once: the database stays
     * open until the last of them closes it.
     */
    public synchronized DatabaseUtil open() throws SQLException
    {
        Log.d(TAG, "open");
        // For example, two open() calls raise the count to 2 and only the first builds the helper;
        // the second reuses mDb.
        if (mOpenCount++ == 0) {
            mDbHelper = new DatabaseHelper(mCtx);
            mDb = mDbHelper.getWritableDatabase();
        }
        return this;
    }

    public synchronized void close()
    {
        Log.d(TAG, "close");
        // With a count of 2, the first close() leaves the database open and only the second closes
        // the helper. A later open() then builds a new helper.
        if (--mOpenCount == 0) {
            mDbHelper.close();
        }
    }

    /**
     * Create a new camera using the name, did, user and pwd provided. If the camera is
     * successfully created return the new rowId, otherwise return
     * a -1 to indicate failure.
     * @return rowId or -1 if failed
     */
    public long createCamera(String name, String did, String user, String pwd)
    {
        Log.d(TAG, "createCamera");
        ContentValues intiaValues = new ContentValues();
        intiaValues.put(KEY_NAME, name);
        intiaValues.put(KEY_DID, did);
        intiaValues.put(KEY_USER, user);
        intiaValues.put(KEY_PWD, pwd);
        // SQLiteDatabase.insert returns the new row id, or -1 when a not-null column such as name,
        // did or user receives null.
        return mDb.insert(DATABASE_TABLE, null, intiaValues);
    }

    /**
     * Delete the camera with the given did, together with its first pictures,
     * videos and pictures, alarm logs and presets
     * @param did
     *            did of the camera to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteCamera(String did)
    {
        Log.d(TAG, "deleteCamera did");
        String[] whereArgs = new String[] { String.valueOf(did) };
        // The dependent rows for this did are removed from the four other tables first, even when
        // no camera row matches, so the result reflects only the cameralist delete.
        mDb.delete(DATABASE_FIRSTPIC_TABLE, KEY_DID + "=?", whereArgs);
        mDb.delete(DATABASW_VIDEOPICTURE_TABLE, KEY_DID + "=?", whereArgs);
        mDb.delete(DATABASE_ALARMLOG_TABLE, KEY_DID + "=?", whereArgs);
        mDb.delete(DATABASE_PRESENT_TABLE, KEY_DID + "=?", whereArgs);

        return mDb.delete(DATABASE_TABLE, KEY_DID + "=?", whereArgs) > 0;
    }


    /**
     * Return a Cursor over the list of all cameras in the database
     * @return Cursor over all cameras
     */
    public Cursor fetchAllCameras()
    {
        Log.d(TAG, "fetchAllCameras");
        // The caller owns the returned cursor and must close it. Columns come back in the order
        // id, name, did, user, pwd.
        return mDb.query(DATABASE_TABLE, new String[] { KEY_ID,KEY_NAME,
                KEY_DID, KEY_USER, KEY_PWD }, null, null, null, null, null);
    }

    /**
     * Update the camera using the details provided. The camera to be updated is
     * specified using the did of camera anad it is altered to use the
     * name, did, user, pwd values passed in
     * @param old_did
     *            current did of the camera to update
     * @return true if the camera was successfully updated, false otherwise
     */
    public boolean updateCamera(String old_did, String name, String did, String user, String pwd)
    {
        Log.d(TAG, "updateCamera");
        ContentValues args = new ContentValues();
        args.put(KEY_NAME, name);
        args.put(KEY_DID, did);
        args.put(KEY_USER, user);
        args.put(KEY_PWD, pwd);

        // The did itself may change here, but rows in the first picture, video/picture, alarm log
        // and present tables keep the old did.
        return mDb.update(DATABASE_TABLE, args, KEY_DID + "=?", new String[] { String.valueOf(old_did) }) > 0;
    }

    //数据库增加预制位位置信息
    public long createPresent(String did, String position, String filepath)
    {
        Log.d(TAG, "createPresent");

        ContentValues initialValues = new ContentValues();

        initialValues.put(KEY_DID, did);
        initialValues.put(KEY_POSITION, position);
        initialValues.put(KEY_FILEPATH, filepath);

        // Nothing enforces one row per did and position, so repeated calls add extra rows that
        // queryAllPresent then returns together.
        return mDb.insert(DATABASE_PRESENT_TABLE, null, initialValues);
    }

    //query all present infos
    public Cursor queryAllPresent(String did, String position)
    {
        Log.d(TAG, "queryAllPresent");
        // Only the filepath column is selected. Position is bound first and did second, matching
        // the placeholder order in this SQL.
        String sql = "select filepath from " + DATABASE_PRESENT_TABLE + " where " + " position=?" + " and did=?";
        return mDb.rawQuery(sql, new String[] { String.valueOf(position), String.valueOf(did) });
    }


    //删除数据库单个播放预制位信息
    public boolean deleteOnePresent(String did, String position)
    {
        Log.d(TAG, "deleteOnePresent");
        // Removes every row with this did and position pair, and returns false when none existed.
        return mDb.delete(DATABASE_PRESENT_TABLE, KEY_DID + "=? and " + KEY_POSITION + "=?", new String[] { did, position }) > 0;
    }

    //数据库录像，抓拍信息添加
    public long createVideoOrPic(String did, String filepath, String type, String createtime)
    {
        Log.d(TAG, "createVideoOrPic");
        ContentValues initialValues = new ContentValues();

        initialValues.put(KEY_DID, did);
        initialValues.put(KEY_FILEPATH, filepath);
        initialValues.put(KEY_TYPE, type);
        initialValues.put(KEY_CREATETIME, createtime);

        // Returns the new row id, or -1 if any of the not-null columns receives null.
        return mDb.insert(DATABASW_VIDEOPICTURE_TABLE, null, initialValues);
    }

    //查询所有录像信息
    public Cursor queryAllVideo(String did)
    {
        Log.d(TAG, "queryAllVideo");
        // The video type is written into the SQL as a literal while did is bound. Results are
        // sorted by filepath descending, so file names that sort by time give newest first.
        String sql = "select * from " + DATABASW_VIDEOPICTURE_TABLE + " where " + KEY_TYPE + "=" + "'" + TYPE_VIDEO + "'" + " and " + KEY_DID + "=?" + " order by "+ KEY_FILEPATH + " desc";
        return mDb.rawQuery(sql, new String[] { String.valueOf(did) });
    }

    //查询所有抓拍信息
    public Cursor queryAllPicture(String did)
    {
        Log.d(TAG, "queryAllPicture");
        // There is no order by here, so the row order is whatever SQLite returns. The caller must
        // close the cursor.
        String sql = "select * from " + DATABASW_VIDEOPICTURE_TABLE + " where " + KEY_TYPE + "=" + "'" + TYPE_PICTURE + "'" + " and " + KEY_DID + "=?";
        Log.d(TAG, "queryAllPictrue sql:" + sql);
        return mDb.rawQuery(sql, new String[] { String.valueOf(did) });
    }

    //查询某日期的抓拍信息
    public Cursor queryVideoOrPictureByDate(String did, String date, String type)
    {
        Log.d(TAG, "queryVideoOrPictureByDate");
        // Bind order is type, did, date, matching the three placeholders. The date must equal the
        // stored createtime string exactly.
        String sql = "select * from " + DATABASW_VIDEOPICTURE_TABLE + " where " + KEY_TYPE + "=?" + " and " + KEY_DID + "=?" + " and " + KEY_CREATETIME + "=?";
        return mDb.rawQuery(sql, new String[] { String.valueOf(type), String.valueOf(did), String.valueOf(date) });
    }

    //删除数据库单个录像抓拍信息
    public boolean deleteVideoOrPicture(String did, String filepath, String type)
    {
        Log.d(TAG, "deleteVideoOrPicture");
        // All three values must match for a row to be removed, and the result is true when at
        // least one row was.
        return mDb.delete(DATABASW_VIDEOPICTURE_TABLE, KEY_DID + "=? and " + KEY_FILEPATH + "=? and " + KEY_TYPE + "=?", new String[] { did, filepath, type }) > 0;
    }

    // 消息记录相关
    public void addMessages(JSONArray alarmLogJSONArray, String did)
    {
        Log.d(TAG, "addMessages....11");
        // All inserts share one transaction, so a batch is committed at once instead of one disk
        // sync per message.
        mDb.beginTransaction();
        for (int i = 0, size = alarmLogJSONArray.length(); i < size; ++i) {
            Log.d(TAG, "addMessages....11------" + i);
            try {
                JSONObject jsonObject = alarmLogJSONArray.getJSONObject(i);
                // The duplicate check uses the did parameter together with the message id, so an
                // id already stored for this device is skipped and re-sending the same batch adds
                // nothing.
                String sqlString = String.format("select * from %s where " + KEY_DID + " = ? and id = ?",
                        DATABASE_ALARMLOG_TABLE);
                Cursor cursor = mDb.rawQuery(sqlString,
                        new String[] { String.valueOf(did), jsonObject.getString("id") });
                if (cursor.moveToNext()) {
                    Log.d(TAG, "数据已存在，忽略。。。");
                } else {
                	ContentValues initialValues = new ContentValues();
                	initialValues.put("id", jsonObject.getString("id"));
                	initialValues.put("createTime", jsonObject.getString("createTime"));
                	initialValues.put("dataSeq", jsonObject.getString("dataSeq"));
                	initialValues.put("date", jsonObject.getString("date"));
                	initialValues.put("time", jsonObject.getString("time"));
                	initialValues.put("msgType", jsonObject.getString("msgType"));
                	
                	// The stored did comes from each JSON object, not from the did parameter used
                	// in the duplicate check above.
                	initialValues.put(KEY_DID, jsonObject.getString(KEY_DID));
                	initialValues.put("picRes", jsonObject.getString("picRes"));
                	initialValues.put("recRes", jsonObject.getString("recRes"));
                	initialValues.put("url", jsonObject.getString("url"));
                	// New messages start visible: delflag 0 is what the read queries filter on,
                	// and deleteMessages sets it to 1.
                	initialValues.put(KEY_DEL_FLAG, 0);

                	mDb.insert(DATABASE_ALARMLOG_TABLE, null, initialValues);
                }
                cursor.close();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The transaction is committed even when some elements were skipped for JSONException.
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    public ArrayList<AlarmLogBean> queryMessageForDevid(String did, int limit, String date) {
        ArrayList<AlarmLogBean> contentList = new ArrayList<AlarmLogBean>();
        ArrayList<String> selectionArgs = new ArrayList<String>();
        // Soft-deleted rows are excluded, and the results are newest first by createTime.
        String sqlString = String.format("select * from %s where "
                + KEY_DID + " = ? and " + KEY_DEL_FLAG + " = 0",
                DATABASE_ALARMLOG_TABLE);
        selectionArgs.add(String.valueOf(did));
        if (date != null) {
            sqlString += " and date = ?";
            // The caller passes dates with dashes, while the table stores them without, so
            // "YYYY-MM-DD" is matched as "YYYYMMDD".
            selectionArgs.add(date.replace("-", ""));
        }
        sqlString += " order by createTime desc";
        // A limit of 0 or less adds no limit clause, so every matching row is returned.
        if (limit > 0) {
            sqlString += String.format(" limit %d", limit);
        }
        Log.d(TAG, "sqlite: " + sqlString);
        Cursor cursor = mDb.rawQuery(sqlString, selectionArgs.toArray(new String[0]));
        // Each row is mapped by AlarmLogBean's cursor constructor, and the list keeps the query
        // order.
        while (cursor != null && cursor.moveToNext()) {
            AlarmLogBean msgContent = new AlarmLogBean(cursor);
            contentList.add(msgContent);
        }
        cursor.close();
        return contentList;
    }

    public ArrayList<AlarmLogBean> queryMessageForDevid(String did, int limit, String date, long timestamp) {
        ArrayList<AlarmLogBean> contentList = new ArrayList<AlarmLogBean>();
        ArrayList<String> selectionArgs = new ArrayList<String>();
        // Same as the method above, but it only returns rows whose id is below timestamp, which
        // the caller can use to fetch the next page after the last id it received.
        String sqlString = String.format("select * from %s where "
                        + KEY_DID + " = ? and " + KEY_DEL_FLAG + " = 0 and id < %d",
                DATABASE_ALARMLOG_TABLE, timestamp);
        selectionArgs.add(String.valueOf(did));
        if (date != null) {
            sqlString += " and date = ?";
            selectionArgs.add(date.replace("-", ""));
        }
        sqlString += " order by createTime desc";
        if (limit > 0) {
            sqlString += String.format(" limit %d", limit);
        }
        Log.d(TAG, "sqlite: " + sqlString);
        Cursor cursor = mDb.rawQuery(sqlString, selectionArgs.toArray(new String[0]));
        while (cursor != null && cursor.moveToNext()) {
            AlarmLogBean msgContent = new AlarmLogBean(cursor);
            contentList.add(msgContent);
        }
        cursor.close();
        return contentList;
    }

    //消息记录日期
    public ArrayList<String> allValidMessageDate(String did) {
        ArrayList<String> dateList = new ArrayList<String>();
        // Returns each stored date once, for non-deleted messages of this did.
        String sqlString = String.format("select distinct date from %s where " +
                        KEY_DID + " = ? and " + KEY_DEL_FLAG + " = 0 order by createTime desc",
                DATABASE_ALARMLOG_TABLE);
        Cursor cursor = mDb.rawQuery(sqlString, new String[] { String.valueOf(did) });
        while (cursor != null && cursor.moveToNext()) {
            String dateString = cursor.getString(0);
            // Only 8-character values are turned into "YYYY-MM-DD" by splitting them at positions
            // 4 and 6; values of any other length are dropped.
            if (dateString.length() == 8) {
                dateList.add(String.format("%s-%s-%s", dateString.substring(0, 4),
                        dateString.substring(4, 6), dateString.substring(6, 8)));
            }
        }
        cursor.close();
        return dateList;
    }

    public int msgCountForDevid(String did, long timestamp) {
        // Counts non-deleted messages below the given id by loading every matching row into the
        // cursor and reading getCount, not by using count(*).
        String sqlString = String.format("select * from %s where " +
                        KEY_DID + " = ? and id < %d and " + KEY_DEL_FLAG + " = 0",
                DATABASE_ALARMLOG_TABLE, timestamp);
        Cursor cursor = mDb.rawQuery(sqlString, new String[] { String.valueOf(did) });
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public long lastMessageForDevid(String did) {
        if (did == null) {
            return -1;
        }
        // Ascending id order means the first row holds the smallest id for this did. Soft-deleted
        // rows are included because delflag is not filtered.
        String sqlString = String.format("select id from %s where " +
                KEY_DID + " = ? order by id asc", DATABASE_ALARMLOG_TABLE);
        Cursor cursor = mDb.rawQuery(sqlString, new String[] { did });
        // Returns -1 when the did has no messages, as it does for a null did above.
        long id = cursor.moveToNext() ? cursor.getLong(0) : -1;
        cursor.close();
        return id;
    }

    public void deleteMessages(AlarmLogBean msg)
    {
        ContentValues args = new ContentValues();
        // A soft delete: the row stays in the table, so addMessages still sees its id and will not
        // insert it again.
        args.put(KEY_DEL_FLAG, 1);

        // The match is on id alone, without the did.
        mDb.update(DATABASE_ALARMLOG_TABLE, args, "id=?", new String[]{"" + msg.msgid});
        // The local picture file is removed as well; a failed delete is ignored. picLocalPath must
        // not be null, because File's constructor throws on null.
        new File(msg.picLocalPath).delete();
    }

    public void deleteMessages(ArrayList<AlarmLogBean> msgList) {
        // Batch form of the method above, with all flag updates done in one transaction and each
        // picture file deleted as its row is updated.
        mDb.beginTransaction();
        for (AlarmLogBean msg: msgList) {
            ContentValues args = new ContentValues();
            args.put(KEY_DEL_FLAG, 1);

            mDb.update(DATABASE_ALARMLOG_TABLE, args, "id=?", new String[] { "" + msg.msgid });
            new File(msg.picLocalPath).delete();
        }
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    public boolean addFirstpic(String did, String filepath)
    {
        Log.d(TAG, "addFirstpic");
        ContentValues intiaValues = new ContentValues();
        intiaValues.put(KEY_DID, did);
        intiaValues.put(KEY_FILEPATH, filepath);
        // insert returns -1 on failure, so this gives false on failure and true for a new row id.
        // Nothing prevents a second row for the same did.
        return mDb.insert(DATABASE_FIRSTPIC_TABLE, null, intiaValues) > 0;
    }

    public boolean updateFirstpic(String did, String filepath)
    {
        Log.d(TAG, "updateFirstpic");
        ContentValues args = new ContentValues();
        args.put(KEY_DID, did);
        args.put(KEY_FILEPATH, filepath);

        // Only existing rows for the did are changed, so when none exists nothing is inserted and
        // false is returned.
        return mDb.update(DATABASE_FIRSTPIC_TABLE, args, KEY_DID + "=?", new String[] { String.valueOf(did) }) > 0;
    }

    public Cursor queryFirstpic(String did)
    {
        Log.d(TAG, "queryFirstpic");
        String sql = "select * " + " from " + DATABASE_FIRSTPIC_TABLE
                + " where " + KEY_DID + "=?";

        // All first picture rows for the did are returned, and the caller must close the cursor.
        return mDb.rawQuery(sql, new String[] { String.valueOf(did) });
    }

}
