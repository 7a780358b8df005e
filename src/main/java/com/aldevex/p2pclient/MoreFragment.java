/*
 * Builds the "more" tab: an account label, a header image and a list of five setting rows (general
 * settings, feedback, privacy, user agreement, app version). onCreateView inflates the page once,
 * wires its listeners and fills the title and icon maps. onResume refreshes the account text and
 * rebuilds mDataList, which the adapter reads back through the createHolder and updateHolder
 * callbacks. Row taps go through itemClickedAction, switching on each row's cell id. The log email
 * upload and the version check run off the main thread and report back through mHandler or
 * AsyncTask.onPostExecute.
 */
package com.aldevex.p2pclient;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import object.p2pipcam.adapter.ListViewItems.LuGeneralItemViewHolde;
import object.p2pipcam.adapter.LuSettingAdapter;
import object.p2pipcam.adapter.LuSettingItem;
import object.p2pipcam.dialog.LuDialog;
import object.p2pipcam.dialog.LuUpdateDialog;
import object.p2pipcam.utils.HttpUtils;
import object.p2pipcam.utils.LuDefaultSetting;
import object.p2pipcam.utils.LuUtil;
import object.p2pipcam.utils.lgEmail;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreFragment extends Fragment implements LuSettingAdapter.LuSettingAdapterCallback{

    private final static String TAG = "MoreFragment";
    /**
     * Message codes handled by mHandler; the email upload posts g_send_email_ok_msg with arg1 set
     * to 1 on success and 0 on failure.
     */
    private final static int g_change_device_list    = 1;
    private final static int g_send_email_ok_msg = 2;

    private View mRootView = null;

    /**
     * Cell ids act as keys in mTitleMap and mImageMap, as LuSettingItem.cellid values, and as the
     * switch cases in updateHolder and itemClickedAction, so a new row needs entries in all four
     * places.
     */
    private final String g_general_setting_cell = "g_general_setting_cell";
    private final String g_app_version_cell = "g_app_version_cell";
    private final String g_feedback_cell = "g_feedback_cell";

    private final String g_privacy_cell = "g_privacy_cell";
    private final String g_agreement_cell = "g_agreement_cell";
    private final String g_general_split_cell = "g_general_split_cell";

    private Context mContext = null;
    private TextView mAccountTV = null;
    private ImageView mHeaderImageView = null;
    private LuSettingAdapter mListAdapter = null;
    private ListView mListView = null;

    /**
     * Row list whose index is the adapter position; reloadData rebuilds it, and the holder
     * callbacks and tap handler read it by that position.
     */
    private List<LuSettingItem> mDataList = new ArrayList<>();
    private Map<String,String> mTitleMap = new HashMap<>();
    private Map<String, Integer> mImageMap = new HashMap<>();

    /**
     * Runs on the thread that created the fragment, so callbacks from background threads post here
     * before touching dialogs or the activity.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case g_change_device_list:
                    MainActivity.mSelf.showDeviceList();
                    break;

                case g_send_email_ok_msg:
                    LuDialog.getInstance().close();
                    // Closes the loading dialog opened before the upload, then picks the
                    // sent-crash or unknown-error text from arg1.
                    LuUtil.showOnlyOKDialog(mContext, getString(R.string.str_notice), getString(msg.arg1 == 1 ? R.string.mine_did_send_crash : R.string.unknow_error), null);
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();

        // The inflated view is kept across view recreation, so listeners and the maps are set up
        // only on the first call; later calls return the same view.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.more_setting_fragment_page, container, false);

            mAccountTV = mRootView.findViewById(R.id.account_textview);
            mAccountTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the user is not logged in, a tap goes through the logout path. When
                    // logged in, it opens the user-info screen with request code 222, whose result
                    // is handled in onActivityResult.
                    if (!BridgeService.mSelf.getUserStatus()) {
                        doLogout();
                    } else {
                        Intent intent = new Intent(mContext, LuUserInfoActivity.class);
                        startActivityForResult(intent, 222);
                    }
                }
            });

            mHeaderImageView = mRootView.findViewById(R.id.header_imageview);
            mHeaderImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    LuUtil.showCustomConfirmDialog(mContext,getString(R.string.str_notice), "请选择打开或关闭日志功能", "关闭日志", "打开日志", new LuUtil.LuCustomDialogInterface() {
                        @Override
                        public void didClickedIndex(int index) {
                            // Index 1 is the second button and turns logging on; any other index
                            // turns it off. The toast adds the storage-permission text only when
                            // logging was turned on and write access is still missing.
                            LuDefaultSetting.setEnableLogcat(mContext, index==1);
                            if (index == 1 && LuUtil.lacksPermission(mContext, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                                Toast.makeText(mContext, "日志已" + (index==1 ? "打开" : "关闭") + "，重启app生效，" + getString(R.string.lu_permission_storage_message), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, "日志已" + (index==1 ? "打开" : "关闭") + "，重启app生效", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    return true;
                }
            });

            mListView = mRootView.findViewById(R.id.listview);
            mListAdapter = new LuSettingAdapter(mContext);
            mListAdapter.setInterface(this);
            mListView.setAdapter(mListAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    itemClickedAction(position);
                }
            });

            // Must run before the list draws, because updateHolder takes every title and icon from
            // these maps.
            initTitleMap();
        }

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on each resume so the label follows logins and logouts made on other screens.
        if (BridgeService.mSelf.getUserStatus()) {
            mAccountTV.setText(BridgeService.mSelf.getUsername());
        } else {
            mAccountTV.setText(R.string.mine_not_login);
        }
        reloadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached root view must be detached from its old container, because Android throws
        // when a view that still has a parent is added to another one. This lets onCreateView
        // return it again.
        if(null!=mRootView){
            ViewGroup parent=(ViewGroup)mRootView.getParent();
            if(null!=parent){
                parent.removeAllViews();
            }
        }
    }

    /**
     * Every cell id added in reloadData has an entry in both maps, so the lookups in updateHolder
     * always find a value.
     */
    public void initTitleMap() {
        mTitleMap.put(g_general_setting_cell, getString(R.string.mine_setting));
        mTitleMap.put(g_feedback_cell, getString(R.string.mine_help));
        mTitleMap.put(g_privacy_cell, getString(R.string.mine_about_privacy));
        mTitleMap.put(g_agreement_cell, getString(R.string.mine_about_user_agreement));

        mTitleMap.put(g_app_version_cell, getString(R.string.mine_about));

        mImageMap.put(g_general_setting_cell, R.mipmap.more_set);
        mImageMap.put(g_feedback_cell, R.mipmap.more_feedback);
        mImageMap.put(g_privacy_cell, R.mipmap.more_privacy);
        mImageMap.put(g_agreement_cell, R.mipmap.more_useragreement);

        mImageMap.put(g_app_version_cell, R.mipmap.more_version);
    }

    /**
     * Rebuilds the list with the same five rows each time; only the last row (version) has no
     * bottom divider line. The list is then handed to the adapter so it can redraw.
     */
    public void reloadData(){
        synchronized (mDataList){
            mDataList.clear();
            mDataList.add(new LuSettingItem(0, g_general_setting_cell, true));

            mDataList.add(new LuSettingItem(0, g_feedback_cell, true));

            mDataList.add(new LuSettingItem(0, g_privacy_cell, true));
            mDataList.add(new LuSettingItem(0, g_agreement_cell, true));
            mDataList.add(new LuSettingItem(0, g_app_version_cell, false));

            mListAdapter.setDataList(mDataList);
        }
    }

    @Override
    public Object createHolder(int position, View view) {
        LuSettingItem luSettingItem = mDataList.get(position);
        Object holder = null;
        switch (luSettingItem.celltype){
            case 0:
                holder = new LuGeneralItemViewHolde(view);
                break;
        }

        return holder;
    }

    @Override
    public void updateHolder(int position, Object holder) {
        // Holders are reused by the list, so every field is reset or set here.
        if(null==holder){
            return;
        }

        LuSettingItem luSettingItem = mDataList.get(position);
        if(null==luSettingItem){
            return;
        }

        String cellid=luSettingItem.cellid;
        LuGeneralItemViewHolde generalHolder = (LuGeneralItemViewHolde)holder;

        // The detail text is cleared first so a recycled holder does not keep the version text.
        // Only the version row then fills it, for example with the installed version name.
        generalHolder.detailTextView.setText("");
        generalHolder.showBottomLint(luSettingItem.bHasBottomLine);
        generalHolder.titleTextView.setText(mTitleMap.get(luSettingItem.cellid));
        generalHolder.setIconResource(mImageMap.get(luSettingItem.cellid));
        switch (cellid){
            case g_app_version_cell:
                generalHolder.detailTextView.setText(LuUtil.getAppVersionName(mContext));
                break;
        }
    }

    public void itemClickedAction(int index){
        // The position from the click listener indexes mDataList directly, matching the order
        // built in reloadData.
        LuSettingItem luSettingItem = mDataList.get(index);
        if(null==luSettingItem){
            return;
        }
        String cellid=luSettingItem.cellid;
        switch (cellid){
            case g_general_setting_cell:
                LuUtil.gotoActivity(mContext, AppGeneralSettingActivity.class, null);
                break;

            case g_feedback_cell:
                // send the collected log files by email
                final List<String> retList = loadCrashLogFile();
                // A null result means the log directory is missing or could not be listed; an
                // empty list means it holds no .log files. Both show the same no-crash-file toast.
                if (retList == null || retList.size() == 0) {
                    Toast.makeText(mContext, getString(R.string.mine_no_crash_file), Toast.LENGTH_SHORT).show();
                    break;
                }

                LuUtil.showConfirmDialog(mContext, getString(R.string.str_notice), getString(R.string.mine_has_crash_file), new LuUtil.LuConfirmDialogInterface() {
                    @Override
                    public void didClickedOK() {
                        LuDialog.getInstance().showLoading(mContext, null);
                        // The send runs on its own thread, and the result goes back through
                        // mHandler, which closes the loading dialog on the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                new lgEmail().lgSendEmail(mContext, "日志上报", retList, new lgEmail.Callback() {
                                    @Override
                                    public void onSendEailCbk(boolean success) {
                                        // Log files are deleted only after a successful send, so a
                                        // failed upload leaves them for the next attempt.
                                        if (success) {
                                            for (String path : retList) {
                                                new File(path).delete();
                                            }
                                        }

                                        mHandler.obtainMessage(g_send_email_ok_msg, success ? 1 : 0, 0).sendToTarget();
                                    }
                                });
                            }
                        }).start();
                    }
                });
                break;

            case g_app_version_cell:
                checkAppVersion();
                break;

            case g_privacy_cell:
                Intent privacyIntent = new Intent(mContext, PrivacyActivity.class);
                startActivity(privacyIntent);
                break;

            case g_agreement_cell:
                Intent intent = new Intent(mContext, PrivacyActivity.class);
                // Opens the same activity as the privacy row; the extra switches it to the
                // service-agreement type.
                intent.putExtra("type", PrivacyActivity.LuPrivacyActivityType_service);
                startActivity(intent);
                break;
        }
    }

    private static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        Log.e("TAG", resourceId + " -> " + resources.getDimensionPixelOffset(resourceId));
        return resources.getDimensionPixelOffset(resourceId);
    }

    private void doLogout(){
        MainActivity.mSelf.doLogout();
    }

    /** Compares dotted versions part by part, a part with more digits being the larger: 1.0.10 is newer than 1.0.9. */
    private static int compareVersion(String ver, String currentVer) {
        // Missing parts compare as empty strings, so "2.1" against "2.1.0" compares "" with "0":
        // the lengths differ, 0 − 1 = −1, and "2.1" counts as older. Parts of equal length compare
        // as text, so "3" against "4" gives −1.
        String[] a = ver.split("\\."), b = currentVer.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            String x = i < a.length ? a[i] : "", y = i < b.length ? b[i] : "";
            int diff = x.length() != y.length() ? x.length() - y.length() : x.compareTo(y);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private void checkAppVersion(){
        // When the bridge service reports test time, the check is skipped and no dialog appears.
        if (BridgeService.mSelf.isTestTime()) {
            return;
        }

        new AsyncTask<Void,Void,JSONObject>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                LuDialog.getInstance().showLoading(mContext, null);
            }

            @Override
            protected JSONObject doInBackground(Void... voids) {
                // Runs on the AsyncTask worker thread. A null response skips parsing, and the
                // method returns null.
                String input = HttpUtils.getData("http://updates.example/download/loadstr/app_updater/app/update.json", null, null, "utf-8");
                JSONObject jsonObj = null;
                if(null!=input){
                    try {
                        jsonObj = new JSONObject(input);

                        String ver = jsonObj.getString("ver");
                        String currentVer = LuUtil.getAppVersionName(mContext);

                        Log.d("compare", ver + " compare to " + currentVer + " = " + compareVersion(ver, currentVer));

                        // Only a strictly newer "ver" returns the JSON. An equal or older version
                        // and a JSON error both return null, so onPostExecute cannot tell them
                        // from a failed fetch.
                        if (compareVersion(ver, currentVer) > 0) {
                            return jsonObj;
                        } else {
                            return null;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                return jsonObj;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                // Closes the loading dialog from onPreExecute before showing either result. A
                // non-null object opens the update dialog built from the server JSON; null shows
                // the single-button version message.
                LuDialog.getInstance().close();

                if(null!=jsonObject){
                    LuUpdateDialog.Builder updateBuilder = new LuUpdateDialog.Builder(mContext, jsonObject, 2);
                    updateBuilder.create().show();
                }else{
                    LuUtil.showOnlyOKDialog(mContext, getResources().getString(R.string.more_about_version),
                                getResources().getString(R.string.updateversion), null);
                }
            }
        }.execute();
    }

    private List<String> loadCrashLogFile(){
        List<String> retList = new ArrayList<>();

        // Returns absolute paths made from the log directory plus each entry name ending in
        // ".log". Empty names are skipped.
        String logPath = LuUtil.getLogPath();
        File logDir = new File(logPath);
        if(!logDir.exists()){
            return null;
        }

        String[] fileList = logDir.list();
        if (null == fileList) {
            return null;
        }

        for (String file : fileList) {
            if (TextUtils.isEmpty(file)) {
                continue;
            }
            if (file.endsWith(".log")) {
                retList.add(logPath + "/" + file);
            }
        }

        return retList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, ".....onActivityResult " + resultCode + " requestCode = " + requestCode + " data = " + data);

        // Logout happens only when the user-info screen returns its logout result code together
        // with a non-null intent.
        if (resultCode == LuUserInfoActivity.g_activity_logout_result_code) {
            if (data != null) {
                doLogout();
            }
        }
    }
}
