/*
 * Shows the local album as three swipeable pages (photos, videos, downloads) and routes their
 * edit, selection, delete, share and filter actions. onCreateView inflates the layout once, builds
 * the three LuAlbumFragment pages and wires the action bar, the tool view and the pager back to
 * this class through callback interfaces. onStart picks the current device, stores it in
 * LuDefaultSetting and pushes it to every page through reloadData. Edit mode and select-all reach
 * the pages as broadcasts whose action strings are declared here, each carrying a boolean "value"
 * extra. The device and date filters share one BubbleDialog field that is rebuilt on every tap.
 */
package com.aldevex.p2pclient.LocalAlbum;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aldevex.p2pclient.BridgeService;
import com.aldevex.p2pclient.R;
import com.aldevex.p2pclient.ShowLocalPictureActivity;
import com.xujiaji.happybubble.BubbleDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import object.p2pipcam.adapter.ListViewItems.LuCenterTextItemViewHolde;
import object.p2pipcam.adapter.ListViewItems.LuGeneralItemViewHolde;
import object.p2pipcam.adapter.LuFragmentPagerAdapter;
import object.p2pipcam.adapter.LuSettingAdapter;
import object.p2pipcam.adapter.LuSettingItem;
import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.utils.DatabaseUtil;
import object.p2pipcam.utils.FzFragment;
import object.p2pipcam.utils.LuDefaultSetting;
import object.p2pipcam.utils.LuUtil;

public class LuLocalAlbumFragment extends FzFragment implements LuAlbumToolView.LuAlbumToolViewCallback
, LuAlbumFragment.LuAlbumFragmentCallback
, LuFragmentPagerAdapter.LuFragmentPagerAdapterCallback
, ViewPager.OnPageChangeListener
, LuAlbumActionBar.LuAlbumActionBarCallback{

    private static final String TAG = "LuLocalAlbumFragment";
    /**
     * Broadcast action sent by willEnterEditMode; its boolean "value" extra tells the pages
     * whether editing starts or ends.
     */
    public static final String g_albumEnterEditIntent = "g_albumEnterEditIntent";
    /**
     * Broadcast action sent by willSelectAll, with the new select-all state in the "value" extra.
     */
    public static final String g_albumSelectAllIntent = "g_albumSelectAllIntent";
    public static final String g_albumSelectIntent = "g_albumSelectIntent";
    /**
     * Controls the loading spinner: onStart shows it only while this is true, then clears it, so
     * the spinner appears on the first start and not on later returns.
     */
    public boolean mIsFirstAppear = true;

    private LuAlbumActionBar mAlbumActionBar = null;
    private LuViewPager mPager = null;
    private LuFragmentPagerAdapter mPagerAdapter = null;
    /**
     * The list position equals the pager position: 0 photos, 1 videos, 2 downloads.
     * willDeleteFiles and willShareFiles pick their branch by this index.
     */
    private List<LuAlbumFragment> mFragmentList = new ArrayList<>();
    private LuAlbumToolView mToolview = null;
    /**
     * Set in onCreate, so each later lifecycle method and callback can use it.
     */
    private Context m_context = null;
    private ProgressDialog progressDialog;
    /**
     * The device whose files the pages show; it stays null when no camera exists.
     */
    private CameraParamsBean mDevice = null;
    /**
     * Shared by the device filter and the date filter, and replaced each time either filter is
     * tapped.
     */
    private BubbleDialog mBubbleDialog;

    private TextView mDevidTextview;
    private TextView mDateTextview;
    /**
     * Caches the inflated layout so that a second onCreateView returns the same view.
     */
    private View mRootView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_context = this.getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "mRootView = " + mRootView);
        // Returning the cached view stops the pages from being added to mFragmentList a second
        // time, which would give six pages, and stops the adapter from being rebuilt.
        if (mRootView != null) {
            return mRootView;
        }
        Log.d(TAG, "onCreateView");
        View rootview = inflater.inflate(R.layout.activity_lu_local_album, container, false);

        mAlbumActionBar = rootview.findViewById(R.id.navigation_view);
        mAlbumActionBar.setInterface(this);
        // On the first pass the pager does not exist yet, so the segment starts at 0.
        int index = mPager == null ? 0 : mPager.getCurrentItem();
        mAlbumActionBar.setSegmentIndex(index);
        mAlbumActionBar.showBackBtn(false);

        progressDialog = new ProgressDialog(m_context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.remote_loading));

        mToolview = rootview.findViewById(R.id.toolview);
        mToolview.setVisibility(View.GONE);
        mToolview.setInterface(this);
        mDevidTextview = rootview.findViewById(R.id.filter_devid_tv);
        mDateTextview = rootview.findViewById(R.id.filter_date_tv);
        View leftView = rootview.findViewById(R.id.filter_devid_layout);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // initBubbleDialog returns false when BridgeService has no cameras, so an empty
                // popup is never shown.
                if (initBubbleDialog(view)) {
                    mBubbleDialog.show();
                }
            }
        });
        View rightView = rootview.findViewById(R.id.filter_date_layout);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns false when the current page has no file dates to filter by.
                if (initFilterDateBubbleDialog(view)) {
                    mBubbleDialog.show();
                }
            }
        });

        LuAlbumFragment fragment = new LuAlbumFragment();
        fragment.fileType = LuLocalFileModel.LuLocalFileType_photo;
        fragment.setInterface(this);
        mFragmentList.add(fragment);

        fragment = new LuAlbumFragment();
        fragment.fileType = LuLocalFileModel.LuLocalFileType_video;
        fragment.setInterface(this);
        mFragmentList.add(fragment);

        fragment = new LuAlbumFragment();
        fragment.fileType = LuLocalFileModel.LuLocalFileType_download;
        fragment.setInterface(this);
        mFragmentList.add(fragment);

        FragmentManager manager = this.getChildFragmentManager();
        // With this behaviour only the visible page reaches the resumed state; the pages beside it
        // are stopped at started.
        mPagerAdapter = new LuFragmentPagerAdapter(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mPagerAdapter.setInterface(this);

        mPager = rootview.findViewById(R.id.album_viewpager);
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(0);
        mPager.addOnPageChangeListener(this);

        mRootView = rootview;
        return rootview;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        // The device is chosen in this order: the saved device id if BridgeService still has that
        // camera, then the first camera in the list, then none.
        String devid = LuDefaultSetting.getLastDevFileOperateDevid(m_context);
        if (devid != null) {
            this.mDevice = BridgeService.mSelf.getCamera(devid);
        }
        if (this.mDevice == null && BridgeService.mSelf.getCameraList().size() > 0) {
            this.mDevice = BridgeService.mSelf.getCameraList().get(0);
        }
        if (this.mDevice == null) {
            // With no device, the saved id is cleared and the label shows the "all" text.
            LuDefaultSetting.setLastDevFileOperateDevid(m_context, null);
            mDevidTextview.setText(getString(R.string.lu_album_filter_all));
        } else {
            // The chosen device's id is saved again, so the next start picks the same device even
            // when it was only the first-camera fallback.
            LuDefaultSetting.setLastDevFileOperateDevid(m_context, this.mDevice.getDid());
            mDevidTextview.setText(this.mDevice.getName());
        }
        if (this.mIsFirstAppear) {
            // The spinner is dismissed in onPageScrolled, 500 ms after a scroll callback.
            progressDialog.show();
        }
        this.reloadData();
        this.mIsFirstAppear = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        this.willEnterEditMode(false);
    }

    /**
     * Does nothing before onCreateView has built the pager; after that, all three pages get the
     * current device and reload, not only the visible one.
     */
    public void reloadData() {
        if (mPager != null) {
            //更新所有界面
            for (LuAlbumFragment fragment : this.mFragmentList) {
                fragment.setDevice(this.mDevice);
                fragment.reloadData();
            }
        }
    }

    /**
     * The edit button is enabled only when the visible page has at least one file.
     */
    public void autoEnableEdit() {
        LuAlbumFragment fragment = this.getCurrentAlbumFragment();
        int fileCount = fragment.getFileCount();
        mAlbumActionBar.enableEdit(fileCount > 0);
    }
    @Override
    public void willReturnBack() {

    }

    @Override
    public void willEnterEditMode(boolean bEdit) {
        // Returning early when the state does not change makes the call in onStop harmless when
        // edit mode is already off.
        if (bEdit == mAlbumActionBar.isEdit()) {
            return;
        }
        // The pages listen for this broadcast to switch their own selection mode.
        Intent intent = new Intent();
        intent.setAction(g_albumEnterEditIntent);
        intent.putExtra("value", bEdit);
        m_context.sendBroadcast(intent);
        mAlbumActionBar.setEdit(bEdit);
        // While editing, the action bar controls are disabled and swiping is blocked, so the
        // selection stays on a single page.
        mAlbumActionBar.setEnable(!bEdit);

        mPager.setScroll(!bEdit);
        mToolview.setVisibility(bEdit ? View.VISIBLE : View.GONE);
        mToolview.setEnabled(false);//当前选择的文件数量没有， 所以设置按钮为不可用
    }

    @Override
    public void updateSelectCount(boolean bSelectedAll, boolean bSelectedNone) {
        mAlbumActionBar.setSelectAll(bSelectedAll);
        mToolview.setEnabled(!bSelectedNone);
    }

    @Override
    public void willPlayFile(LuLocalFileModel fileModel) {
        // Videos open in the system player. Photos open in the picture viewer with every photo on
        // the current page.
        if (fileModel.isVideo) {
            LuUtil.playVideoBySystem(fileModel.filePath, m_context);
        } else {
            List<LuLocalFileModel> fileModels = getCurrentAlbumFragment().getFiles();

            List<Map<String, String>> mapList = new ArrayList<>();
            int cur_idx = 0;
            // Videos are skipped, so cur_idx is the position of the tapped photo among photos
            // only. For example, with files [photo A, video B, photo C] and C tapped, mapList
            // holds [A, C] and cur_idx is 1.
            for (int i = 0; i < fileModels.size(); i++) {
                LuLocalFileModel model = fileModels.get(i);
                if (!model.isVideo) {
                    if (model.fileID.equals(fileModel.fileID)) {
                        cur_idx = mapList.size();
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("path", model.filePath);
                    mapList.add(map);
                }
            }
            Intent intent = new Intent(m_context, ShowLocalPictureActivity.class);
            // The viewer receives the device id and name together with the list of photo paths and
            // the start position.
            intent.putExtra("did", this.mDevice.getDid());
            intent.putExtra("list", (Serializable) mapList);
            intent.putExtra("position", cur_idx);
            intent.putExtra("camera_name", this.mDevice.getName());
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void willSelectAll(boolean bSelectAll) {
        // Tells every page to select or clear all of its files.
        Intent intent = new Intent();
        intent.setAction(g_albumSelectAllIntent);
        intent.putExtra("value", bSelectAll);
        m_context.sendBroadcast(intent);
        mAlbumActionBar.setSelectAll(bSelectAll);
        // The tools are enabled only after select-all; clearing all disables them again.
        mToolview.setEnabled(bSelectAll);
    }

    @Override
    public void willSelectSegmentIndex(int index) {
        mAlbumActionBar.setSegmentIndex(index);
        // Keeps the pager in step with a segment tapped in the action bar.
        mPager.setCurrentItem(index);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (progressDialog.isShowing() == true) {
            // The handler dismisses the first-start spinner after a 500 ms delay.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    progressDialog.dismiss();
                }
            };
            handler.sendEmptyMessageDelayed(0, 500);
        }
        Log.d(TAG, "onPageScrolled...");
        if (mAlbumActionBar != null) {
            // Swiping the pager also moves the action-bar segment and re-checks whether the new
            // page has files to edit.
            mAlbumActionBar.setSegmentIndex(mPager.getCurrentItem());
            autoEnableEdit();
        }
    }

    @Override
    public void onPageSelected(int position) {
        Log.d(TAG, "onPageSelected...");
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Log.d(TAG, "onPageScrollStateChanged..." + state + " item = " + mPager.getCurrentItem());
    }

    @Override
    public Fragment willGetItem(int position) {
        // The adapter gets its pages from mFragmentList through these callbacks, so the page count
        // is always that list's size.
        return mFragmentList.get(position);
    }

    @Override
    public void willInstantiateItem(Object container, int position) {
    }

    @Override
    public int willGetCount() {
        return mFragmentList == null ? 0 : mFragmentList.size();
    }

    @Override
    public void willDeleteFiles() {
        LuAlbumFragment fragment = getCurrentAlbumFragment();
        int selectNum = fragment.getSelectCount();
        // A toast is shown and nothing is deleted when no file is selected.
        if (selectNum == 0) {
            String prompt = getString(R.string.lu_download_need_select_file);
            Toast.makeText(m_context, prompt, Toast.LENGTH_SHORT).show();
            return;
        }
        // A full-screen translucent dialog. A view that is as tall as the status bar and uses the
        // top-bar colour is added to its decor, so the status bar area keeps the app's colour
        // behind the dialog.
        final Dialog lDialog = new Dialog(m_context, android.R.style.Theme_Translucent_NoTitleBar);
        lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = lDialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup decor = (ViewGroup) window.getDecorView();
        View status = new View(m_context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LuUtil.getStatusBarHeight(m_context));
        status.setLayoutParams(params);
        status.setBackgroundColor(getResources().getColor(R.color.color_top_bg));
        decor.addView(status);
        lDialog.setContentView(R.layout.r_okcanceldialogprogressview);

        Button clearDialogOK = lDialog.findViewById(R.id.ok);
        TextView deviceMsg = lDialog.findViewById(R.id.dialog_message);
        deviceMsg.setText(R.string.lu_download_delete_all_confirm);
        clearDialogOK.setText(R.string.str_ok);
        clearDialogOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LuAlbumFragment fragment = getCurrentAlbumFragment();
                List<LuLocalFileModel> selectedFiles = fragment.getSelectFiles();
                // On the downloads page (index 2) only the files on disk are removed. On the photo
                // and video pages the database record for each file is deleted as well, keyed by
                // device id, path and "picture" or "video".
                if (mPager.getCurrentItem() == 2) {
                    for (int i = 0; i < selectedFiles.size(); i++) {
                        LuLocalFileModel model = selectedFiles.get(i);
                        File file = new File(model.filePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                } else {
                    DatabaseUtil util = new DatabaseUtil(m_context);
                    // The database is opened once for the whole loop and closed after it.
                    util.open();
                    String type = mPager.getCurrentItem() == 0 ? "picture" : "video";
                    for (int i = 0; i < selectedFiles.size(); i++) {
                        LuLocalFileModel model = selectedFiles.get(i);
                        util.deleteVideoOrPicture(mDevice.getDid(), model.filePath, type);
                        File file = new File(model.filePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    util.close();
                }
                // reloadData returns the page's new file count; when nothing is left, edit mode
                // ends and the edit button is disabled.
                int count = fragment.reloadData();
                if (count == 0) {
                    willEnterEditMode(false);
                    autoEnableEdit();
                }
                Toast.makeText(m_context, getString(R.string.str_operate_delete_success), Toast.LENGTH_SHORT).show();
                lDialog.dismiss();
            }
        });

        Button clearDialogcancel = lDialog.findViewById(R.id.cancel);
        clearDialogcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lDialog.dismiss();
            }
        });
        lDialog.show();
    }

    @Override
    public void willDownloadFiles() {

    }

    @Override
    public void willShareFiles() {
        LuAlbumFragment fragment = getCurrentAlbumFragment();
        int selectNum = fragment.getSelectCount();
        if (selectNum == 0) {
            String prompt = getString(R.string.lu_download_need_select_file);
            Toast.makeText(m_context, prompt, Toast.LENGTH_SHORT).show();
            return;
        }
        List<LuLocalFileModel> fileModels = fragment.getSelectFiles();
        ArrayList<String> pathArray = new ArrayList<>();
        for (int i = 0; i < fileModels.size(); i++) {
            pathArray.add(fileModels.get(i).filePath);
        }
        // Page 0 shares the files as images; every other page, including downloads, shares them as
        // videos.
        if (this.mPager.getCurrentItem() == 0) {
            LuUtil.shareImages(m_context, pathArray, "picture");
        } else {
            LuUtil.shareVideos(m_context, pathArray, "video");
        }
    }

    /**
     * Uses the pager's current item as the index into mFragmentList, which relies on the list
     * order described at the field.
     */
    public LuAlbumFragment getCurrentAlbumFragment() {
        int index = mPager.getCurrentItem();
        return mFragmentList.get(index);
    }

    private boolean initBubbleDialog(View clickedView) {
        if (BridgeService.mSelf.getCameraList().size() == 0) {
            return false;
        }
        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_device_sel, null, false);
        ListView cameraLV = customView.findViewById(R.id.device_sel_lv);

        List<LuSettingItem> itemList = new ArrayList<>();
        // One row per camera, with cell type 5 and the camera's did as the cell id; updateHolder
        // and onItemClick look the camera up again by that id.
        for (CameraParamsBean camera : BridgeService.mSelf.getCameraList()) {
            LuSettingItem item = new LuSettingItem(5, camera.did, true);
            itemList.add(item);
        }
        LuSettingAdapter adapter = new LuSettingAdapter(getActivity());
        adapter.setInterface(new LuSettingAdapter.LuSettingAdapterCallback() {
            @Override
            public Object createHolder(int position, View view) {
                LuSettingItem item = itemList.get(position);
                if (item.celltype == 5) {
                    return new LuCenterTextItemViewHolde(view);
                } else {
                    return null;
                }
            }

            @Override
            public void updateHolder(int position, Object itemHolde) {
                if (itemHolde == null) {
                    return;
                }
                LuSettingItem item = itemList.get(position);
                if (item == null) {
                    return;
                }

                LuCenterTextItemViewHolde holde = (LuCenterTextItemViewHolde) itemHolde;
                holde.showBottomLint(item.bHasBottomLine);
                // The id "alldevicessscellid" is shown with the "all" label; any other id is shown
                // with its camera's name.
                if (item.cellid.equals("alldevicessscellid")) {
                    holde.titleTextView.setText(getString(R.string.lu_album_filter_all));
                } else {
                    CameraParamsBean camera = BridgeService.mSelf.getCamera(item.cellid);
                    holde.titleTextView.setText(camera.getName());
                }
            }
        });
        cameraLV.setAdapter(adapter);
        adapter.setDataList(itemList);
        cameraLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                LuSettingItem item = itemList.get(i);
                String cameraid = item.cellid;
                // The device changes only for a real camera id that BridgeService still knows. The
                // popup is closed and the pages are reloaded in every case.
                if (cameraid.equals("alldevicessscellid") == false) {
                    CameraParamsBean pCamera = BridgeService.mSelf.getCamera(cameraid);
                    if (pCamera != null) {
                        mDevice = pCamera;
                        LuDefaultSetting.setLastDevFileOperateDevid(m_context, mDevice.did);
                        mDevidTextview.setText(mDevice.getName());
                    }
                }
                mBubbleDialog.dismiss();
                reloadData();
                autoEnableEdit();
            }
        });

        // The popup is 4.2/9 of the root width and 1.2 times as tall as it is wide. For example, a
        // 1080 px root gives a popup 504 px wide and 604 px high.
        int popWidth = (int) (mRootView.getWidth() * 4.2 / 9.0);
        int popHeight = (int) (1.2 * popWidth);
        mBubbleDialog = new BubbleDialog(getActivity())
                .setBubbleContentView(customView)
                .setClickedView(clickedView)
                .setPosition(BubbleDialog.Position.BOTTOM)
                .setTransParentBackground()
                .setLayout(popWidth, popHeight, 0)
                .calBar(true);
        return true;
    }

    private boolean initFilterDateBubbleDialog(View clickedView) {
        // The dates come from the page that is visible when the filter is tapped.
        List<String> itemList = this.getCurrentAlbumFragment().mDateList;
        if (itemList.size() == 0) {
            return false;
        }
        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_device_sel, null, false);
        ListView cameraLV = customView.findViewById(R.id.device_sel_lv);

        List<LuSettingItem> fileDateItems = new ArrayList<>();
        List<String> dataList = new ArrayList<>();
        // Row 0 is the "all dates" entry, so the rows are shifted by one compared with the page's
        // date list.
        dataList.add(getString(R.string.lu_album_filter_time_all));
        if (itemList.size() > 0) {
            dataList.addAll(itemList);
        }
        for (String date : dataList) {
            LuSettingItem item = new LuSettingItem(0, date, true);
            fileDateItems.add(item);
        }

        LuSettingAdapter adapter = new LuSettingAdapter(getActivity());
        adapter.setInterface(new LuSettingAdapter.LuSettingAdapterCallback() {
            @Override
            public Object createHolder(int position, View view) {
                LuSettingItem item = fileDateItems.get(position);
                if (item.celltype == 0) {
                    LuGeneralItemViewHolde holde = new LuGeneralItemViewHolde(view);
                    // The bottom divider's margins are set to zero, so each divider spans the full
                    // row.
                    LuUtil.setMargins(holde.bottomLine,0, 0, 0, 0);
                    return holde;
                } else {
                    return null;
                }
            }

            @Override
            public void updateHolder(int position, Object itemHolde) {
                if (itemHolde == null) {
                    return;
                }
                LuSettingItem item = fileDateItems.get(position);
                if (item == null) {
                    return;
                }
                // fileDateItems and dataList are built from the same loop, so one position picks
                // matching entries in both.
                String title = dataList.get(position);
                LuGeneralItemViewHolde holde = (LuGeneralItemViewHolde) itemHolde;
                holde.detailTextView.setText("");
                holde.showBottomLint(item.bHasBottomLine);
                holde.titleTextView.setText(title);
            }
        });
        cameraLV.setAdapter(adapter);
        adapter.setDataList(fileDateItems);
        cameraLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String title = dataList.get(i);
                mDateTextview.setText(title);

                for (LuAlbumFragment fragment : mFragmentList) {
                    // The chosen date is applied to all three pages; row 0 sets the filter to
                    // null, which means no date filter.
                    fragment.mFilterDate = i == 0 ? null : title;
                }
                mBubbleDialog.dismiss();
                reloadData();
                autoEnableEdit();
            }
        });

        int popWidth = (int) (mRootView.getWidth() * 4.2 / 9.0);
        int popHeight = (int) (1.2 * popWidth);
        mBubbleDialog = new BubbleDialog(getActivity())
                .setBubbleContentView(customView)
                .setClickedView(clickedView)
                .setPosition(BubbleDialog.Position.BOTTOM)
                .setTransParentBackground()
                .setLayout(popWidth, popHeight, 0)
                .calBar(true);
        return true;
    }
}
