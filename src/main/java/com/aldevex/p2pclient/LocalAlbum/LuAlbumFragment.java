/*
 * Shows one device's local photos, videos or downloaded recordings in a grid, along with the dates
 * those files fall on. onCreate prepares the database helper, and onCreateView builds the grid
 * once, wires up the clicks and starts reloadData on a new thread. reloadData fills mFilelist and
 * mDateList, either by walking the download folder tree or by querying the database, then hands
 * the list to the adapter on the UI thread. In edit mode a tap toggles selection; otherwise it
 * asks the host to play the file, and the host gets these events through LuAlbumFragmentCallback.
 * setDevice and fileType should be set before the view is created, because the first load reads
 * them.
 */
package com.aldevex.p2pclient.LocalAlbum;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;

import com.aldevex.p2pclient.LocalAlbum.sghGridLib.sghGridView;
import com.aldevex.p2pclient.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.utils.DatabaseUtil;
import object.p2pipcam.utils.FzFragment;

public class LuAlbumFragment extends FzFragment{

    private static final String TAG = "LuAlbumFragment";
    /**
     * Chooses the data source: LuLocalFileType_download scans folders, while photo and video query
     * the database. It also picks the empty-view text, where photo gets the picture message and
     * every other value gets the video message.
     */
    public int fileType = 0;

    private Activity mAct = null;
    private Context m_context = null;

    public sghGridView mGridView = null;
    private LuGridAdapter mGridAdp = null;
    private LuEmptyView mEmptyView = null;

    /**
     * Files shown in the grid after date filtering. Each reloadData call clears and refills this
     * list and then passes it to the adapter.
     */
    private List<LuLocalFileModel> mFilelist = new ArrayList<LuLocalFileModel>();

    private LuAlbumFragmentCallback mInterface = null;
    private DatabaseUtil mDbUtil;

    private CameraParamsBean mDevice = null;
    /**
     * Distinct date keys of every file found, gathered before the filter is applied, so every date
     * stays listed even while one is chosen. It ends up sorted newest first.
     */
    public List<String> mDateList = new ArrayList<String>();
    /**
     * Date key to keep, where null shows every date. It is matched by exact string equality
     * against the keys built in reloadData.
     */
    public String mFilterDate = null;

    private View mView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAct = getActivity();
        m_context = getActivity();
        mDbUtil = new DatabaseUtil(mAct);

    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept across calls, so the grid, its listeners and the first load
        // are set up only once per fragment instance.
        if( mView == null ) {

            mView = inflater.inflate(R.layout.fragment_lu_album, container, false);
            mGridView = mView.findViewById(R.id.girdview);
            mEmptyView = mView.findViewById(R.id.emptyview);

            //fill empty view
            if( fileType == LuLocalFileModel.LuLocalFileType_photo ){
                mEmptyView.setEmptyInfo(R.string.hw_user_album_null_pic_text, R.mipmap.blank_file_bg);
            }else{
                mEmptyView.setEmptyInfo(R.string.hw_user_album_null_video_text, R.mipmap.blank_file_bg);
            }

            mGridAdp = new LuGridAdapter(mAct, mGridView);
            mGridView.setEmptyView(mEmptyView);
            mGridView.setAdapter(mGridAdp);
            // In edit mode a tap flips the item's selection and reports whether all or none are
            // selected. Outside edit mode the tapped file is handed to the host to play.
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d(TAG, "onItemClick " + position);
                    if( mGridAdp.mIsEdit ){
                        mFilelist.get(position).isSelected = !mFilelist.get(position).isSelected;
                        if (mInterface != null) {
                            int selCnt = getSelectCount();
                            // Example: with three files and all three selected the host gets
                            // (true, false); with none selected it gets (false, true).
                            mInterface.updateSelectCount(selCnt == mFilelist.size(), selCnt == 0);
                        }

                        mGridAdp.notifyDataSetChanged();

                    }else{
                        if( mInterface != null ){
                            mInterface.willPlayFile(mFilelist.get(position));
                        }
                    }
                }
            });
            // A long press only asks the host to enter edit mode. Returning false leaves the event
            // unconsumed.
            mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d(TAG, "onItemLongClick " + position);
                    if (mInterface != null) {
                        mInterface.willEnterEditMode(true);
                    }
                    return false;
                }
            });

            // The first load runs off the UI thread because it touches the file system and the
            // database. Its results reach the adapter through runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    reloadData();
                }
            }).start();
        }

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The adapter exists only if onCreateView ran, and its receivers are released here.
        if( mGridAdp != null ) {
            mGridAdp.removeReceivers();
        }
    }

    /**
     * Hooks for the host: play a file, report the selection state, and request edit mode.
     */
    public interface LuAlbumFragmentCallback {
        void willPlayFile(LuLocalFileModel item);
        void updateSelectCount(boolean isSelAll, boolean isSelNone);
        void willEnterEditMode(boolean enter);
    }

    public void setInterface(LuAlbumFragmentCallback callback) {
        mInterface = callback;
    }

    public void setDevice(CameraParamsBean device) {
        this.mDevice = device;
    }

    /**
     * Rebuilds the file and date lists for the current device, fileType and mFilterDate, and
     * returns the number of files kept. While the grid adapter does not exist yet it returns 0 and
     * leaves the lists untouched. With no device set, both lists end up empty and the empty list
     * is still pushed to the adapter.
     */
    public int reloadData() {
        if( mGridAdp == null ){
            return 0;
        }

        mFilelist.clear();
        mDateList.clear();
        if ( mDevice != null) {
            Log.d(TAG, "before init model");
            if (fileType == LuLocalFileModel.LuLocalFileType_download) { //视频
                // Downloads sit under <external files>/ipcam/download/<did>/video, with one folder
                // per year-month holding one folder per day. The folder is created if it is
                // missing so that listFiles has a directory to read.
                String path = m_context.getExternalFilesDir("ipcam/download/").getAbsolutePath();
                File file = new File(path, mDevice.getDid()+"/"+"video");
                if(!file.exists()){
                    file.mkdirs();
                }

                File[] fileArray = file.listFiles();
                if(fileArray != null){
                    for (File monthDir : fileArray) {
                        File[] dayDirs = monthDir.listFiles();
                        // Outer folder names need at least six characters; plain files and shorter
                        // names are skipped. For example "202403" with inner folder "15" gives the
                        // key "2024-03-15".
                        if (dayDirs == null || monthDir.getName().length() < 6) {
                            continue;
                        }
                        String year = monthDir.getName().substring(0, 4);
                        String month = monthDir.getName().substring(4, 6);
                        for(File dayDir : dayDirs){
                            if (!dayDir.isDirectory()) {
                                continue;
                            }
                            // The parts are joined with slashes and then turned into dashes, so
                            // the key is year-month-dayFolderName.
                            String dateKey = (year + "/" + month + "/" + dayDir.getName()).replace("/", "-");
                            if (!mDateList.contains(dateKey)) {    //去重
                                mDateList.add(dateKey);
                            }

                            // The date is recorded before filtering, so days that get skipped
                            // still appear in mDateList.
                            if (mFilterDate != null && !dateKey.equals(mFilterDate)) { //筛选
                                continue;
                            }

                            File[] dayFiles = dayDir.listFiles();
                            for(File dayFile:dayFiles) {
                                // Files ending in .dln are left out, and every other file in the
                                // day folder becomes a grid item.
                                if (!dayFile.getName().endsWith(".dln")) {
                                    //界面只显示视频 文件
                                    String filePath = dayFile.getAbsolutePath();
                                    LuLocalFileModel model = new LuLocalFileModel(filePath, mDevice.getDid(), fileType);
                                    mFilelist.add(model);
                                }
                            }

                        }
                    }
                }
            } else {
                // Photo and video lists come from this device's database rows. Any other fileType
                // leaves the cursor null, so the loop does nothing.
                mDbUtil.open();
                Cursor cursor = null;
                if (fileType == LuLocalFileModel.LuLocalFileType_photo) {
                    cursor = mDbUtil.queryAllPicture(mDevice.getDid());
                } else if (fileType == LuLocalFileModel.LuLocalFileType_video) {
                    cursor = mDbUtil.queryAllVideo(mDevice.getDid());
                }

                while (cursor != null && cursor.moveToNext()) {
                    String filePath = cursor.getString(cursor.getColumnIndex("filepath"));
                    try {
                        File file = new File(filePath);
                        // Rows whose file is no longer on disk are deleted from the matching
                        // picture or video records and skipped, so each load prunes the database.
                        if (!file.exists()) {
                            mDbUtil.deleteVideoOrPicture(mDevice.getDid(), filePath, fileType == LuLocalFileModel.LuLocalFileType_photo ? "picture" : "video");
                            continue;
                        }
                    } catch (Exception e) {
                    }

                    LuLocalFileModel model = new LuLocalFileModel(filePath, mDevice.getDid(), fileType);
                    // The first ten characters of the model's dateTime form the date key, so
                    // dateTime must hold at least ten characters or substring throws.
                    String dateKey = model.dateTime.substring(0, 10);
                    if (!mDateList.contains(dateKey)) {    //去重
                        mDateList.add(dateKey);
                    }

                    if (mFilterDate != null && !dateKey.equals(mFilterDate)) {  //筛选
                        continue;
                    }

                    mFilelist.add(model);
                }

                if (cursor != null) {
                    cursor.close();
                }
                mDbUtil.close();
            }
            Log.d(TAG, "end init mode ");
        }

        // Files use LuLocalFileModel's natural ordering. Dates are sorted in reverse string order,
        // so "2024-03-15" comes before "2024-03-09".
        Collections.sort(mFilelist);
        Collections.sort(mDateList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return rhs.compareTo(lhs);
            }
        });

        // The adapter is updated on the UI thread because reloadData may run on a worker thread,
        // as it does on the first load.
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            mGridAdp.setList(mFilelist);
            }
        });

        return mFilelist.size();
    }

    public int getFileCount() {
        return mFilelist.size();
    }

    /**
     * The count comes from the adapter's selection state rather than from scanning mFilelist here.
     */
    public int getSelectCount() {
        return mGridAdp.getSelectCount();
    }

    /**
     * Returns the field itself, which the next reloadData clears and refills.
     */
    public List<LuLocalFileModel> getFiles() {
        return mFilelist;
    }

    public List<LuLocalFileModel> getSelectFiles() {
        return mGridAdp.getSelectFiles();
    }
}
