/*
 * Shows the alarm messages of one selected camera as a pull-to-refresh list, with an optional
 * filter by date. Loads run on plain background threads: loadLatestMessage and loadMoreOldMessage
 * call BridgeService and then read pages of up to 100 rows from the local database into
 * allDataArr, and post to mUIHandler. refreshMessageData then copies the rows that match
 * mFilterDate into dataArr and hands them to the adapter. Tapping a row either starts a native
 * download of its picture or opens AlarmLogDetailsActivity with dataArr shared through
 * BridgeService. Download progress comes back through TransferFileProgressCallback; a finished
 * .i264/.i265 frame is decoded natively, saved as JPEG, and its row is updated through handler.
 */
package com.aldevex.p2pclient;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.aldevex.p2pclient.LocalAlbum.LuAlbumActionBar;
import com.aldevex.p2pclient.LocalAlbum.LuAlbumToolView;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.xujiaji.happybubble.BubbleDialog;

import fenzhi.nativecaller.NativeCaller;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import object.p2pipcam.adapter.AlarmLogAdapter;
import object.p2pipcam.adapter.ListViewItems.LuCenterTextItemViewHolde;
import object.p2pipcam.adapter.ListViewItems.LuGeneralItemViewHolde;
import object.p2pipcam.adapter.LuSettingAdapter;
import object.p2pipcam.adapter.LuSettingItem;
import object.p2pipcam.bean.AlarmLogBean;
import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.utils.DatabaseUtil;
import object.p2pipcam.utils.FzFragment;
import object.p2pipcam.utils.LuDefaultSetting;
import object.p2pipcam.utils.LuUtil;
import object.p2pipcam.utils.TransferFileProgressCallbackInterface;

import org.json.JSONArray;

/**
 * Besides being a page of the app, it receives file-transfer progress from BridgeService and the
 * edit, select and delete callbacks of the album action bar and tool view.
 */
public class NoticeFragmentPage extends FzFragment implements TransferFileProgressCallbackInterface,
        LuAlbumActionBar.LuAlbumActionBarCallback,
        LuAlbumToolView.LuAlbumToolViewCallback {
    private final String TAG = "NoticeFragmentPage";
    private Context m_context;
    private DatabaseUtil dbUtil = null;
    /**
     * Read from the static BridgeService.mSelf once, when the fragment is constructed; other
     * methods read BridgeService.mSelf directly each time.
     */
    private BridgeService mBridgeService = BridgeService.mSelf;
    /**
     * Static, so one list is shared by every instance of this page. It is cleared before the
     * detail screen opens, and onResume removes its entries from both lists and then clears it
     * again.
     */
    public static ArrayList<AlarmLogBean> didDeleteList = new ArrayList<>();
    /**
     * The camera whose messages are shown. It is null only when no camera exists, and then the
     * loaders skip all database work.
     */
    private CameraParamsBean mDevice;

    private ProgressDialog progressDialog;
    private View mView;

    private ListView listView;
    private TextView tvNoLog;
    private AlarmLogAdapter logAdapter;
    private LuAlbumActionBar mAlbumActionBar = null;
    private LuAlbumToolView mToolview = null;
    private TextView mDevidTextview;
    private TextView mAlarmTypeTextview;
    private TextView mDateTextview;
    private BubbleDialog mBubbleDialog;


    /**
     * Dates that have messages for mDevice, replaced on every refreshMessageData. While it is
     * empty the date dropdown does not open.
     */
    public List<String> mDateList = new ArrayList<>();


    private TextView alarm_pic_download_progress_tv;


    /**
     * Every row loaded so far for mDevice, in page order, so its last row's msgid is the cursor
     * for the next page.
     */
    private ArrayList<AlarmLogBean> allDataArr = new ArrayList<>();
    /**
     * The rows of allDataArr that match mFilterDate. This is the list the adapter shows and the
     * list shared with the detail screen, so a row position means the same entry in both.
     */
    private ArrayList<AlarmLogBean> dataArr = new ArrayList<>();
    /**
     * null means all dates. Otherwise a row is kept only when its dateStr equals this string
     * exactly.
     */
    public String mFilterDate = null;
    /**
     * True when the last server or database page came back full (100 rows), so older messages may
     * remain. It also enables the load-more footer.
     */
    private boolean hasOldOnServer = false;
    private RefreshLayout mRefreshLayout = null;

    static final int g_msg_refresh_message_data = 1;
    /**
     * Created with no looper argument, so it runs on the thread that builds the fragment. Worker
     * threads post here so that views are touched only on that thread.
     */
    Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // a load that ends after onDestroy finds nothing left to refresh
            if (logAdapter == null)
                return;
            switch (msg.what) {
                case g_msg_refresh_message_data:
                    refreshMessageData();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity, used as the context for dialogs, toasts, the database and saved
        // settings.
        m_context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so this setup and the listener
        // registration happen once. The device reload below still runs on every call.
        if (mView == null) {
            mView = inflater.inflate(R.layout.msg_notice_fragment_page, container, false);
            // A spinner shown by each load action and dismissed at the end of refreshMessageData.
            progressDialog = new ProgressDialog(m_context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.remote_loading));

            //findViewByid
            findView(mView);
            //Config db for alarm messages
            dbUtil = new DatabaseUtil(m_context);

            logAdapter = new AlarmLogAdapter(m_context);
            listView.setAdapter(logAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // While in edit mode a tap neither downloads nor opens details.
                    if (logAdapter.isEditing)
                        return;
                    AlarmLogBean alarmLogBean = logAdapter.getItem(position);
                    // If the picture is not on the phone yet, the tap starts a download instead of
                    // opening the detail screen.
                    File file = new File(alarmLogBean.picLocalPath);
                    if (!file.exists()) {
                        Log.d(TAG, "alarmLogBean.picLocalPath: " + alarmLogBean.picLocalPath);
                        Toast.makeText(m_context, "报警时间:" + alarmLogBean.datetimeStr + " 下载图片", Toast.LENGTH_LONG).show();
                        String fileonDevice = alarmLogBean.picRes;
                        // The device-side name gets its extension replaced with ".*", e.g.
                        // "a_1.i265" becomes "a_1.*". String.replace changes every occurrence, not
                        // only the suffix. The phone side becomes picLocalPathPrefix followed by
                        // "*".
                        if (fileonDevice.endsWith(".i264")) {
                            fileonDevice = fileonDevice.replace(".i264", ".*");
                        } else if (fileonDevice.endsWith(".i265")) {
                            fileonDevice = fileonDevice.replace(".i265", ".*");
                        } else if (fileonDevice.endsWith(".jpg")) {
                            fileonDevice = fileonDevice.replace(".jpg", ".*");
                        }
                        String fileonPhone = alarmLogBean.picLocalPathPrefix + "*";
                        Log.d(TAG, "file on device:" + fileonDevice);
                        Log.d(TAG, "file on phone:" + fileonPhone);
                        // Progress for this transfer arrives in TransferFileProgressCallback,
                        // which marks the row as downloading.
                        NativeCaller.StartDownloadFile(mDevice.getDid(), fileonDevice, fileonPhone);
                        return;
                    }
                    // Cleared so that onResume sees only the deletions made during this visit to
                    // the detail screen.
                    didDeleteList.clear();
                    Intent intent = new Intent(m_context, AlarmLogDetailsActivity.class);
                    intent.putExtra("mUUID", mDevice.getDid());
                    // position is an index into the adapter's rows, which were filled from
                    // dataArr, so the detail screen can open the same entry.
                    mBridgeService.setShareObject(dataArr);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 1);
                }
            });
            // Registers this page for transfer progress; onDestroy unregisters it.
            mBridgeService.setTransferFileProgressCallback(this);
        }
        Log.d(TAG, "onCreateView");
        // Restores the last chosen camera and starts a full reload each time the view is
        // requested.
        selectDevice(LuDefaultSetting.getLastDevFileOperateDevid(m_context));
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (didDeleteList.size() > 0) {
            allDataArr.removeAll(didDeleteList);
            dataArr.removeAll(didDeleteList);
            didDeleteList.clear();
            // After the deletions, fewer than 20 visible rows triggers a background refill.
            // Otherwise only the list is redrawn.
            if (dataArr.size() < 20) {
                loadDataWhenDelete();
            } else {
                refreshMessageData();
            }
        }
    }

    /**
     * Looks up the views and sets up the action bar, the tool view, the refresh header and footer,
     * and the two filter dropdowns.
     */
    private void findView(View mView) {
        mAlbumActionBar = (LuAlbumActionBar) mView.findViewById(R.id.navigation_view);
        mAlbumActionBar.setInterface(this);
        mAlbumActionBar.showBackBtn(false);
        mAlbumActionBar.setNormalTitle(getString(R.string.alarm_record_list));

        mToolview = (LuAlbumToolView) mView.findViewById(R.id.toolview);
        mToolview.setVisibility(View.GONE);
        mToolview.setInterface(this);
        mToolview.setToolViewType(LuAlbumToolView.LuToolViewType_message);

        mDevidTextview = (TextView) mView.findViewById(R.id.filter_devid_tv);
        mAlarmTypeTextview = (TextView) mView.findViewById(R.id.filter_type_tv);
        mDateTextview = (TextView) mView.findViewById(R.id.filter_date_tv);

        listView = (ListView) mView.findViewById(R.id.listView1);
        tvNoLog = (TextView) mView.findViewById(R.id.no_log);
        alarm_pic_download_progress_tv = (TextView) mView.findViewById(R.id.alarm_pic_download_progress_tv);
        mRefreshLayout = (RefreshLayout) mView.findViewById(R.id.refreshLayout);
        // Load-more happens only when the user pulls up, never by reaching the end of the list.
        mRefreshLayout.setEnableAutoLoadMore(false);


        ClassicsHeader refresh_header = new ClassicsHeader(m_context);
        refresh_header.setEnableLastTime(false);
        // A finish duration of 0 hides the indicator at once; the spinner dialog shows the real
        // progress.
        refresh_header.setFinishDuration(0);
        mRefreshLayout.setRefreshHeader(refresh_header);
        // These header and footer text fields are static, so the strings apply to every
        // ClassicsHeader and ClassicsFooter in the app.
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.global_refresh_pulldown_to_refresh);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.global_refresh_loading);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.global_refresh_release_to_refresh);

        ClassicsFooter.REFRESH_FOOTER_PULLING = getString(R.string.global_refresh_pull_up);
        ClassicsFooter.REFRESH_FOOTER_RELEASE = getString(R.string.global_refresh_loading_to_refresh);
        ClassicsFooter.REFRESH_FOOTER_LOADING = getString(R.string.global_refresh_loading);
        ClassicsFooter refresh_footer = new ClassicsFooter(m_context);
        refresh_footer.setFinishDuration(0);
        mRefreshLayout.setRefreshFooter(refresh_footer);

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshAction();
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                loadMoreMessageAction();
            }
        });

        mView.findViewById(R.id.filter_devid_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initBubbleDialog returns false when there are no cameras, and then no dropdown
                // opens.
                if (initBubbleDialog(v)) {
                    mBubbleDialog.show();
                }
            }
        });

        mView.findViewById(R.id.filter_date_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns false while mDateList is empty, and then no dropdown opens.
                if (initFilterDateBubbleDialog(v)) {
                    mBubbleDialog.show();
                }
            }
        });
    }

    /**
     * Picks the camera in this order: the one getCamera returns for uuid, then the first in the
     * camera list, then none. With a null uuid, the current mDevice is kept if set. The choice is
     * saved as the last device, shown in the filter label, and then reloaded.
     */
    private void selectDevice(String uuid) {
        if (uuid != null) {
            mDevice = BridgeService.mSelf.getCamera(uuid);
        }

        if (mDevice == null && BridgeService.mSelf.getCameraList().size() > 0) {
            mDevice = BridgeService.mSelf.getCameraList().get(0);
        }

        if (mDevice == null) {
            // With no camera at all, the saved id is cleared and the label shows the "all" text.
            LuDefaultSetting.setLastDevFileOperateDevid(m_context, null);
            mDevidTextview.setText(getString(R.string.lu_album_filter_all));
        } else {
            LuDefaultSetting.setLastDevFileOperateDevid(m_context, mDevice.getDid());
            mDevidTextview.setText(mDevice.getName());
        }
        refreshAction();
    }

    /**
     * Ends the pull gesture at once, shows the spinner and loads the newest page off the main
     * thread. The spinner is dismissed when refreshMessageData runs.
     */
    private void refreshAction() {
        mRefreshLayout.finishRefresh();
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadLatestMessage();
            }
        }).start();
    }

    private void loadMoreMessageAction() {
        mRefreshLayout.finishLoadMore();
        // The spinner is shown only when the server may still hold older messages; otherwise the
        // load reads only the local database.
        if (hasOldOnServer) {
            progressDialog.show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadMoreOldMessage(true);
            }
        }).start();
    }

    /**
     * Runs on a worker thread. After BridgeService.loadLatestMessageForDevid, it reads up to 100
     * rows for the device and date filter from the database and replaces allDataArr with them.
     */
    private void loadLatestMessage() {
        DatabaseUtil dbUtil = this.dbUtil; // onDestroy may clear the field while this worker runs
        if (mDevice != null && dbUtil != null) {
            ArrayList<AlarmLogBean> arrTemp = null;
            JSONArray datas = BridgeService.mSelf.loadLatestMessageForDevid(mDevice.getDid());
            dbUtil.open();
            arrTemp = dbUtil.queryMessageForDevid(mDevice.getDid(), 100, mFilterDate);
            dbUtil.close();
            if (arrTemp == null) {
                int error_code = BridgeService.mSelf.errorCode;
            }
            allDataArr.clear();
            if (arrTemp != null && arrTemp.size() > 0) {
                allDataArr.addAll(arrTemp);
            }
            // Page size is 100: 100 rows sets the flag, 99 or none clears it.
            hasOldOnServer = arrTemp != null && arrTemp.size() >= 100;
        }
        // Posted even when no device is selected, so the UI still leaves the loading state and
        // shows the empty view.
        mUIHandler.sendEmptyMessage(g_msg_refresh_message_data);
    }

    /**
     * Runs on a worker thread and appends the next page to allDataArr. If the server may hold
     * more, it first asks BridgeService for messages after the database's lastMessageForDevid and
     * updates hasOldOnServer from that page's size. Then it reads up to 100 database rows after
     * the cursor. reloadUi is false when the caller filters and posts itself.
     */
    private void loadMoreOldMessage(boolean reloadUi) {
        DatabaseUtil dbUtil = this.dbUtil; // onDestroy may clear the field while this worker runs
        if (mDevice != null && dbUtil != null) {
            // -1 marks an empty list, which makes the query below start from the first page
            // instead of after a msgid.
            long oldMessageForDevid = -1;
            if (allDataArr.size() > 0) {
                oldMessageForDevid = allDataArr.get(allDataArr.size() - 1).msgid;
            }
            if (hasOldOnServer) {
                dbUtil.open();
                long lastMsgidOfDevice = dbUtil.lastMessageForDevid(mDevice.getDid());
                dbUtil.close();
                JSONArray datas = BridgeService.mSelf.loadMessageForDevid(mDevice.getDid(), lastMsgidOfDevice);
                if (datas == null) {
                    int error_code = BridgeService.mSelf.errorCode;
                }
                // A full page of 100 keeps the flag set; a shorter page or a null result ends
                // fetching from the server.
                hasOldOnServer = datas != null && datas.length() >= 100;
            }
            ArrayList<AlarmLogBean> arrTemp = null;
            dbUtil.open();
            if (oldMessageForDevid < 0) {
                arrTemp = dbUtil.queryMessageForDevid(mDevice.getDid(), 100, mFilterDate);
            } else {
                arrTemp = dbUtil.queryMessageForDevid(mDevice.getDid(), 100, mFilterDate, oldMessageForDevid);
            }

            if (arrTemp.size() > 0) {
                allDataArr.addAll(arrTemp);
            }
            dbUtil.close();
        }
        if (reloadUi) {
            mUIHandler.sendEmptyMessage(g_msg_refresh_message_data);
        }
    }

    /**
     * Refills the list after a deletion left fewer than 20 visible rows. It appends one more page
     * and rebuilds dataArr with the date filter. If it is still short, it reloads the newest page,
     * which posts the UI refresh itself.
     */
    public void loadDataWhenDelete() {
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadMoreOldMessage(false);
                dataArr.clear();
                for (AlarmLogBean alarmLogBean : allDataArr) {
                    Log.d(TAG, "mfilterdate = " + mFilterDate + " albdate = " + alarmLogBean.dateStr);
                    if (mFilterDate != null && !alarmLogBean.dateStr.equals(mFilterDate))
                        continue;
                    dataArr.add(alarmLogBean);
                }
                // E.g. 15 rows left and the new page adds 10 matches, making 25, so only a redraw
                // is posted. Adding 3 makes 18, so the list is reloaded from the newest page.
                if (dataArr.size() < 20) {
                    loadLatestMessage();
                } else {
                    mUIHandler.sendEmptyMessage(g_msg_refresh_message_data);
                }
            }
        }).start();
    }

    /**
     * Runs on the UI thread. It rebuilds dataArr from allDataArr with the date filter, reloads the
     * date list, stops the refresh indicators, sets up the footer and the empty view, pushes the
     * rows to the adapter and dismisses the spinner.
     */
    public void refreshMessageData() {
        dataArr.clear();
        for (AlarmLogBean alarmLogBean : allDataArr) {
            Log.d(TAG, "mfilterdate = " + mFilterDate + " albdate = " + alarmLogBean.dateStr);
            // With mFilterDate set to "D", a row whose dateStr is "D" is kept and every other row
            // is skipped; with null, every row is kept.
            if (mFilterDate != null && !alarmLogBean.dateStr.equals(mFilterDate))
                continue;
            dataArr.add(alarmLogBean);
        }

        // Dates for the filter dropdown come from the database for the current camera, not from
        // the loaded rows.
        if (mDevice != null) {
            dbUtil.open();
            mDateList = dbUtil.allValidMessageDate(mDevice.getDid());
            dbUtil.close();
        } else {
            mDateList.clear();
        }
        Log.d(TAG, "all count = " + allDataArr.size() + " data count = " + dataArr.size());

        if (mRefreshLayout != null) {
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();
        }
        initTableRefreshFooter();


        if (dataArr.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            tvNoLog.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            tvNoLog.setVisibility(View.VISIBLE);
        }

        // 如果无数据了 则取消编辑状态
        if (dataArr.size() == 0) {
            mAlbumActionBar.setEdit(false);
            logAdapter.isEditing = false;
            mToolview.setVisibility(View.GONE);
        }

        // The adapter is given dataArr itself, the same list the detail screen receives.
        logAdapter.addAlarmLogList(dataArr);
        progressDialog.dismiss();
    }

    /**
     * Load-more is enabled only when a camera is selected and either the server may hold more or
     * the database still has messages beyond the last shown msgid. With an empty list, 0 is passed
     * as that id.
     */
    public void initTableRefreshFooter() {
        long lastMessageId = dataArr.size() > 0 ? dataArr.get(dataArr.size() - 1).msgid : 0;
        boolean enableLoadMore = false;
        if (mDevice != null) {
            dbUtil.open();
            int oldCount = dbUtil.msgCountForDevid(mDevice.getDid(), lastMessageId);
            dbUtil.close();
            enableLoadMore = hasOldOnServer || oldCount > 0;
        }
        mRefreshLayout.setEnableLoadMore(enableLoadMore);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The worker threads copy dbUtil into a local and skip database work when it is null. A
        // null logAdapter makes both handlers drop late messages.
        dbUtil = null;
        // Drops the list shared with the detail screen and stops transfer callbacks to this page.
        mBridgeService.setShareObject(null);
        mBridgeService.setTransferFileProgressCallback(null);
        logAdapter = null;
    }

    /**
     * Only transfer paths containing this marker are handled. The text after it, up to the first
     * "_", is the alarm time used to find the row, e.g. ".../alarmpic/T_1.jpg" gives "T".
     */
    String alarmpicSign = "alarmpic/";
    //从设备下载的图片文件
    @Override
    public void TransferFileProgressCallback(String did, int index, int total, String filename, int progress, int res) {
        Log.e(TAG, filename + " progress:" + progress + " transferedSize:" + res);
        if (!filename.contains(alarmpicSign)) {
            Log.e(TAG, filename + " not " + alarmpicSign);
            return;
        }

        if (progress == 100) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //2)解码
                    int decodeType = 0;
                    // 1 for names containing "i265", 2 for "i264", 0 for anything else (e.g. an
                    // already downloaded .jpg), which is reported as-is without decoding.
                    if (filename.contains("i265")) {
                        decodeType = 1;
                    } else if (filename.contains("i264")) {
                        decodeType = 2;
                    }
                    String path = filename;
                    if (decodeType == 2 || decodeType == 1) {
                        //2.1)获取要解码图片的宽高
                        //默认宽高
                        int snap_width = 1920;
                        int snap_height = 1080;
                        CameraParamsBean camera = mBridgeService.getCamera(did);
                        if (null != camera && null != camera.mVideoInputInfo) {
                            if (null != camera.mVideoInputInfo[0] && null != camera.mVideoInputInfo[0].mResInfo) {
                                if (null != camera.mVideoInputInfo[0].mResInfo[0]) {
                                    snap_width = camera.mVideoInputInfo[0].mResInfo[0].width;
                                    snap_height = camera.mVideoInputInfo[0].mResInfo[0].height;
                                }
                            }
                        }
                        if (snap_width < 1920) {
                            snap_width = 1920;
                        }
                        if (snap_height < 1080) {
                            snap_height = 1080;
                        }
                        //2.2)输出相关
                        int[] output = new int[2];
                        // Two bytes per pixel of the larger size, e.g. 1920*1080*2 = 4,147,200
                        // bytes, which covers a YUV420 frame at 1.5 bytes per pixel.
                        byte[] data = new byte[snap_width * snap_height * 2];
                        File file = new File(filename);
                        if (file.exists() && file.isFile()) {
                            try {
                                file = new File(filename);
                                DataInputStream reader = new DataInputStream(new FileInputStream(file));
                                // The whole encoded frame is read into memory in one buffer sized
                                // from the file length.
                                byte[] videoResource = new byte[(int) file.length()];
                                reader.read(videoResource, 0, (int) file.length());
                                reader.close();
                                if (decodeType == 1) {
                                    NativeCaller.DecodeH265Frame(videoResource,
                                            1, data,
                                            videoResource.length, output);
                                } else if (decodeType == 2) {
                                    NativeCaller.DecodeH264Frame(videoResource,
                                            1, data,
                                            videoResource.length, output);
                                }
                                // The encoded frame file is deleted after decoding, so only the
                                // JPEG written below stays on disk.
                                file = new File(filename);
                                file.delete();

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        //3)保存解码后的图像到文件
                        int w = output[0], h = output[1];
                        Log.e(TAG, "w:" + w + " h:" + h);
                        // RGB565 uses two bytes per pixel, so w*h*2 bytes exactly fill the bitmap
                        // that copyPixelsFromBuffer loads.
                        byte[] rgb = new byte[w * h * 2];
                        NativeCaller.YUV4202RGB565(data, rgb, w, h);
                        ByteBuffer buffer = ByteBuffer.wrap(rgb);
                        Bitmap mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                        mBitmap.copyPixelsFromBuffer(buffer);
                        //3.1)打开文件，准备写入
                        String originFilename = filename;
                        // The JPEG takes the same name with the frame extension swapped, e.g.
                        // "a_1.i265" becomes "a_1.jpg".
                        if (decodeType == 1)//H265
                        {
                            path = filename.replace(".i265", ".jpg");
                        } else if (decodeType == 2)//H264
                        {
                            path = filename.replace(".i264", ".jpg");
                        }

                        FileOutputStream fos;
                        try {
                            file = new File(path);
                            fos = new FileOutputStream(file);

                            //3.2)将图片压缩为JPEG保存到本地
                            mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                            try {
                                fos.flush();
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    // For decodeType 0, path is still the downloaded file name.
                    String s = path.substring(path.indexOf(alarmpicSign) + alarmpicSign.length());

                    String alarmTime = s.substring(0, s.indexOf("_"));
                    Log.d(TAG, "1111alarmTime:" + alarmTime);
                    Message m = new Message();
                    // what=1 tells handler the download is complete.
                    m.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putString("alarmTime", alarmTime);
                    bundle.putString("path", path);
                    m.setData(bundle);
                    handler.sendMessage(m);
                }
            }).start();
        } else {
            String s = filename.substring(filename.indexOf(alarmpicSign) + alarmpicSign.length());

            final String alarmTime = s.substring(0, s.indexOf("_"));
            Message m = new Message();
            // what=2 carries a progress percentage for the row with this alarm time.
            m.what = 2;
            Bundle bundle = new Bundle();
            bundle.putString("alarmTime", alarmTime);
            bundle.putInt("progress", progress);
            m.setData(bundle);
            handler.sendMessage(m);
        }
    }

    /**
     * Runs on the thread that built the fragment. It looks up the row by alarm time and clears or
     * sets its downloading state and progress before redrawing. A row the adapter can't find is
     * ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (logAdapter == null)
                return;
            switch (msg.what) {
                case 1:
                    Bundle bundle = msg.getData();
                    final String alarmTime = bundle.getString("alarmTime");
                    AlarmLogBean alarmLogBean = logAdapter.getAlarmLogBean(alarmTime);
                    if (alarmLogBean != null) {
                        alarmLogBean.isDownloading = false;
                        logAdapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    Bundle progressBundle = msg.getData();
                    String progressAlarmTime = progressBundle.getString("alarmTime");
                    int progress = progressBundle.getInt("progress");

                    AlarmLogBean progressBean = logAdapter.getAlarmLogBean(progressAlarmTime);
                    if (progressBean != null) {
                        progressBean.isDownloading = true;
                        progressBean.mDownloadProgress = progress;
                        logAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * Builds the camera dropdown below the anchor, with one centred-text row (cell type 5) per
     * camera. Returns false when there are no cameras.
     */
    private boolean initBubbleDialog(View anchor) {
        if (BridgeService.mSelf.getCameraList().size() == 0) {
            return false;
        }
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_device_sel
                , null);
        ListView listView = contentView.findViewById(R.id.device_sel_lv);
        List<LuSettingItem> itemList = new ArrayList<>();
        for (CameraParamsBean cameraParamsBean : BridgeService.mSelf.getCameraList()) {
            // cellid holds the camera's did; its name is read from BridgeService each time a row
            // is bound.
            itemList.add(new LuSettingItem(5, cameraParamsBean.did, true));
        }

        LuSettingAdapter settingAdapter = new LuSettingAdapter(getActivity());
        settingAdapter.setInterface(new LuSettingAdapter.LuSettingAdapterCallback() {
            @Override
            public Object createHolder(int position, View view) {
                Object retObj = null;
                LuSettingItem settingItem = itemList.get(position);
                if (settingItem.celltype == 5) {
                    retObj = new LuCenterTextItemViewHolde(view);
                }
                return retObj;
            }

            @Override
            public void updateHolder(int position, Object holder) {
                if (holder == null)
                    return;
                LuSettingItem settingItem = itemList.get(position);
                if (settingItem == null)
                    return;
                CameraParamsBean item = BridgeService.mSelf.getCamera(settingItem.cellid);
                LuCenterTextItemViewHolde viewHolde = (LuCenterTextItemViewHolde) holder;
                viewHolde.showBottomLint(settingItem.bHasBottomLine);
                viewHolde.titleTextView.setText(item.getName());
            }
        });
        listView.setAdapter(settingAdapter);
        settingAdapter.setDataList(itemList);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LuSettingItem settingItem = itemList.get(position);
                String devid = settingItem.cellid;
                CameraParamsBean item = BridgeService.mSelf.getCamera(devid);

                //有有效值
                if (item != null) {
                    // Switching camera resets the date filter to all, since the available dates
                    // belong to each camera.
                    mDevice = item;
                    LuDefaultSetting.setLastDevFileOperateDevid(m_context, mDevice.did);
                    mDevidTextview.setText(mDevice.getName());

                    mDateTextview.setText(getString(R.string.lu_album_filter_time_all));
                    mFilterDate = null;
                }
                mBubbleDialog.dismiss();

                // Reloads for the picked id. If getCamera returned null for it, selectDevice falls
                // back to the first camera.
                selectDevice(devid);
            }
        });

        // The dropdown is 4.2/9 of the page width and 1.2 times as tall as wide, e.g. a 900 px
        // page gives 420 by 504.
        int dropdownWidth = (int) (mView.getWidth() * 4.2 / 9.0);
        mBubbleDialog = new BubbleDialog(getActivity())
                .setBubbleContentView(contentView)
                .setClickedView(anchor)
                .setPosition(BubbleDialog.Position.BOTTOM)
                .setTransParentBackground()
                .setLayout(dropdownWidth, (int) (dropdownWidth * 1.2), 0)
                .calBar(true);
        return true;
    }

    /**
     * Builds the date dropdown: first an "all times" row, then each date of mDateList. mDateList
     * is filled only while a camera is selected, so a shown list implies mDevice was set at the
     * last refresh. Returns false when there are no dates.
     */
    private boolean initFilterDateBubbleDialog(View anchor) {
        if (mDateList.size() == 0) {
            return false;
        }
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_device_sel
                , null);
        ListView listView = contentView.findViewById(R.id.device_sel_lv);
        List<String> dataList = new ArrayList<>();

        dataList.add(getString(R.string.lu_album_filter_time_all));
        if (mDateList.size() > 0) {
            dataList.addAll(mDateList);
        }

        List<LuSettingItem> itemList = new ArrayList<>();
        for (String datestr : dataList) {
            itemList.add(new LuSettingItem(0, datestr, true));
        }

        LuSettingAdapter settingAdapter = new LuSettingAdapter(getActivity());
        settingAdapter.setInterface(new LuSettingAdapter.LuSettingAdapterCallback() {
            @Override
            public Object createHolder(int position, View view) {
                Object retObj = null;
                LuSettingItem settingItem = itemList.get(position);
                if (settingItem.celltype == 0) {
                    LuGeneralItemViewHolde holde = new LuGeneralItemViewHolde(view);
                    LuUtil.setMargins(holde.bottomLine, 0, 0, 0, 0);
                    retObj = holde;
                }
                return retObj;
            }

            @Override
            public void updateHolder(int position, Object holder) {
                if (holder == null)
                    return;
                LuSettingItem settingItem = itemList.get(position);
                if (settingItem == null)
                    return;
                String item = dataList.get(position);
                LuGeneralItemViewHolde viewHolde = (LuGeneralItemViewHolde) holder;
                viewHolde.detailTextView.setText("");
                viewHolde.showBottomLint(settingItem.bHasBottomLine);
                viewHolde.titleTextView.setText(item);
            }
        });
        listView.setAdapter(settingAdapter);
        settingAdapter.setDataList(itemList);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String dateStr = dataList.get(position);
                mDateTextview.setText(dateStr);
                if (position == 0) { //全部时间
                    mFilterDate = null;
                } else {
                    // Any row after the first sets the filter to that date string exactly as
                    // listed.
                    mFilterDate = dateStr;
                }
                mBubbleDialog.dismiss();
                mBubbleDialog.dismiss();
                // Reloads the same camera; the database query and refreshMessageData both apply
                // the new mFilterDate.
                selectDevice(mDevice.getDid());
            }
        });

        int dropdownWidth = (int) (mView.getWidth() * 4.2 / 9.0);
        mBubbleDialog = new BubbleDialog(getActivity())
                .setBubbleContentView(contentView)
                .setClickedView(anchor)
                .setPosition(BubbleDialog.Position.BOTTOM)
                .setTransParentBackground()
                .setLayout(dropdownWidth, (int) (dropdownWidth * 1.2), 0)
                .calBar(true);
        return true;
    }


    /**
     * Ignores a request for the mode already shown. Otherwise it switches the action bar, the
     * adapter and the tool view together.
     */
    @Override
    public void willEnterEditMode(boolean willEdit) {
        if (willEdit == mAlbumActionBar.isEdit())
            return;
        mAlbumActionBar.setEdit(willEdit);
        logAdapter.setEditing(willEdit);
        mToolview.setVisibility(willEdit ? View.VISIBLE : View.GONE);
        mToolview.setEnabled(true);
    }

    @Override
    public void willReturnBack() {

    }

    @Override
    public void willSelectAll(boolean isSelectedAll) {
        // true selects every row; false calls the adapter's selectreverse.
        if (isSelectedAll) {
            logAdapter.selectall();
        } else {
            logAdapter.selectreverse();
        }

        mAlbumActionBar.setSelectAll(isSelectedAll);
        mToolview.setEnabled(true);
    }

    @Override
    public void willSelectSegmentIndex(int index) {

    }

    @Override
    public void willDownloadFiles() {

    }

    @Override
    public void willShareFiles() {

    }

    /**
     * Deletes the selected rows after the user confirms; with nothing selected, no dialog appears.
     * On confirm they are removed from the database and both lists, and the list is refilled in
     * the background when fewer than 20 rows remain.
     */
    @Override
    public void willDeleteFiles() {
        final ArrayList<AlarmLogBean> retList = logAdapter.selectedData();
        if (retList.size() == 0)
            return;
        LuUtil.showConfirmDialog(m_context, getString(R.string.str_notice),
                getString(R.string.operation_delete_confirm_message),
                new LuUtil.LuConfirmDialogInterface() {
                    @Override
                    public void didClickedOK() {
                        // A separate database helper is opened and closed for this one deletion.
                        DatabaseUtil dbUtil = new DatabaseUtil(m_context);
                        dbUtil.open();
                        dbUtil.deleteMessages(retList);
                        dbUtil.close();
                        allDataArr.removeAll(retList);
                        dataArr.removeAll(retList);

                        mAlbumActionBar.setSelectAll(false);
                        // Same threshold of 20 as onResume: below it, more rows are loaded before
                        // the redraw.
                        if (dataArr.size() < 20) {
                            loadDataWhenDelete();
                        } else {
                            refreshMessageData();
                        }
                        Toast.makeText(m_context, getString(R.string.str_operate_delete_success), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
