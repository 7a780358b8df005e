/*
 * Shows the signed-in user's account screen as a list of setting rows, and turns taps on those
 * rows into navigation, a hidden server switch, or a logout result for the caller. onCreate sets
 * up the window, initView wires the list and fills mTitleMap, then reloadData fills mDataList and
 * hands it to LuSettingAdapter. The adapter calls back into createHolder and updateHolder, which
 * read mDataList by position and mTitleMap by cell id, so both must be filled before rows are
 * drawn. Logout, whether from the corner button or from a finished delete-account screen, ends the
 * activity with result code 222 and a "didlogout" extra.
 */
package com.aldevex.p2pclient;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import object.p2pipcam.adapter.ListViewItems.LuCornerButtonItemViewHolde;
import object.p2pipcam.adapter.ListViewItems.LuGeneralItemViewHolde;
import object.p2pipcam.adapter.LuSettingAdapter;
import object.p2pipcam.adapter.LuSettingItem;
import object.p2pipcam.utils.LuDefaultSetting;
import object.p2pipcam.utils.LuUtil;

public class LuUserInfoActivity extends BaseActivity implements LuSettingAdapter.LuSettingAdapterCallback {

    /**
     * Result code returned to the caller on logout; set both by the confirm dialog in willLogout
     * and when the delete-account screen reports result 1.
     */
    public static final int g_activity_logout_result_code = 222;

    /**
     * Cell ids serve as keys into mTitleMap, as the cellid of each LuSettingItem and as switch
     * labels in updateHolder and itemClickedAction; being final fields set from literals, they are
     * constants and so allowed as case labels.
     */
    private final String g_account_cell         = "g_account_cell";
    private final String g_modify_pwd_cell      = "g_modify_pwd_cell";
    private final String g_serverinfo_cell      = "g_serverinfo_cell";
    private final String g_logout_cell  = "g_logout_cell";
    private final String g_general_split_cell   = "g_general_split_cell";
    private final String g_delete_account_cell  = "g_delete_account_cell";

    private final String TAG = "LuUserInfoActivity";

    private Context mContext = null;
    private LuSettingAdapter mListAdapter = null;
    private ListView mListView = null;

    /**
     * Row model read by position in createHolder, updateHolder and itemClickedAction; reloadData
     * rebuilds it in place, so the adapter keeps seeing the same list object.
     */
    private List<LuSettingItem> mDataList = new ArrayList<>();
    /**
     * Maps cell id to display title; filled once in initTitleMap, and split cells have no entry
     * because they show no title.
     */
    private Map<String ,String> mTitleMap = new HashMap<>();

    /**
     * Counts consecutive taps on the server-info row; reset to 0 when 500 ms pass without another
     * tap, or when it reaches 15.
     */
    private int debugClickedCount = 0;
    private static final int g_debug_timer_msg = 110;

    /**
     * Created during field initialisation, so it runs on the thread that constructs the activity,
     * the same one that delivers list clicks; its delayed message is the timeout that clears the
     * tap count.
     */
    Handler mDebugHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            if (message.what == g_debug_timer_msg) {
                debugClickedCount = 0;
            }
            // Returning false lets the Handler's own handleMessage run as well after this
            // callback.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // With a translucent status bar the content draws under it, so a plain view of status-bar
        // height in the top colour is added to the decor view to fill that strip.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        ViewGroup rootView = (ViewGroup)window.getDecorView();
        View statusBarView=new View(this);
        ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LuUtil.getStatusBarHeight(this));
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(getResources().getColor(R.color.color_top_bg));
        rootView.addView(statusBarView);


        setContentView(R.layout.activity_app_general_setting);

        initView();
        reloadData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_camera_setting)).setText(R.string.mine_userinfo_title);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListView = findViewById(R.id.listview);
        mListAdapter = new LuSettingAdapter(mContext);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                itemClickedAction(i);
            }
        });

        // Filled here, before reloadData runs, so titles exist when the adapter first binds rows.
        initTitleMap();

    }

    public void initTitleMap() {
        mTitleMap.put(g_account_cell,getString(R.string.mine_userinfo_account));
        mTitleMap.put(g_modify_pwd_cell,getString(R.string.mine_userinfo_modify_pwd));
        mTitleMap.put(g_serverinfo_cell,getString(R.string.mine_userinfo_server));
        mTitleMap.put(g_logout_cell,getString(R.string.mine_userinfo_logout));
        mTitleMap.put(g_delete_account_cell, getString(R.string.delete_account));
    }

    /**
     * Rebuilds the fixed row list: split, account, modify password, split, server info, split,
     * delete account, two splits, then the logout button. That gives ten rows at positions 0 to 9,
     * with logout at position 9.
     */
    public void reloadData() {

        synchronized (mDataList) {

            mDataList.clear();

            // cell types: 0 = general, 1 = split, 4 = corner button
            mDataList.add(new LuSettingItem(1, g_general_split_cell,false));
            // The third argument is the bottom-line flag later passed to showBottomLint; only the
            // account row turns it on.
            mDataList.add(new LuSettingItem(0, g_account_cell,true));
            mDataList.add(new LuSettingItem(0, g_modify_pwd_cell,false));


            mDataList.add(new LuSettingItem(1, g_general_split_cell,false));
            mDataList.add(new LuSettingItem(0, g_serverinfo_cell,false));
            mDataList.add(new LuSettingItem(1, g_general_split_cell, false));
            mDataList.add(new LuSettingItem(0, g_delete_account_cell, false));

            mDataList.add(new LuSettingItem(1, g_general_split_cell, false));
            mDataList.add(new LuSettingItem(1, g_general_split_cell, false));

            mDataList.add(new LuSettingItem(4, g_logout_cell,false));

            // Passes the same list instance the callbacks read, so positions seen by the adapter
            // match mDataList.
            mListAdapter.setDataList(mDataList);
        }
    }

    /**
     * Builds a holder by row type: type 0 gets a general holder, and type 4 gets a corner-button
     * holder whose button listener reads the cell id from the button tag. Split rows (type 1) and
     * any other type get null.
     */
    @Override
    public Object createHolder(int i, View v) {

        LuSettingItem item = mDataList.get(i);
        if (item.celltype == 0) {
            return new LuGeneralItemViewHolde(v);
        } else if (item.celltype == 4) {
            LuCornerButtonItemViewHolde holde = new LuCornerButtonItemViewHolde(v);
            holde.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is only set in updateHolder, so this relies on the row having been
                    // bound before its button can be clicked.
                    String cellid = (String) v.getTag();
                    if (cellid.equals(g_logout_cell)) {
                        willLogout();
                    }
                }
            });

            return holde;

        }
        return null;
    }

    /**
     * Binds row i into its holder, skipping a null holder as returned for split rows. For type 0
     * the title comes from mTitleMap, and the detail text is cleared first so that only the
     * account and server rows show a detail value.
     */
    @Override
    public void updateHolder(int i, Object holdertarget) {

        if (holdertarget == null) {
            return;
        }

        LuSettingItem item = mDataList.get(i);

        if (item == null) {
            return;
        }

        if (item.celltype == 0) {
            LuGeneralItemViewHolde holde = (LuGeneralItemViewHolde)holdertarget;
            holde.titleTextView.setText(mTitleMap.get(item.cellid));
            holde.showBottomLint(item.bHasBottomLine);
            holde.detailTextView.setText("");

            switch (item.cellid) {
                case g_account_cell:
                    holde.detailTextView.setText(BridgeService.mSelf.getUsername());
                    break;
                case g_serverinfo_cell:
                    //返回服务器描述字串
                    String regLogin = LuDefaultSetting.getLoginRegion(mContext);
                    // Looks up the description for the stored login region in the region map from
                    // BridgeService, keyed by that region string.
                    holde.detailTextView.setText(BridgeService.mSelf.regionMapInfo(mContext).get(regLogin));
                    break;
            }

        } else if (item.celltype == 4) {
            LuCornerButtonItemViewHolde holde = (LuCornerButtonItemViewHolde)holdertarget;

            holde.confirmButton.setText(mTitleMap.get(item.cellid));
            // The tag carries the cell id to the click listener added in createHolder.
            holde.confirmButton.setTag(item.cellid);
        }
    }

    /**
     * Handles row taps by cell id; the account, split and logout rows match no case and do nothing
     * here, since logout goes through its button instead.
     */
    public void itemClickedAction(int i) {

        LuSettingItem item = mDataList.get(i);

        if (item == null) {
            return;
        }

        switch (item.cellid) {
            case g_modify_pwd_cell:
                LuUtil.gotoActivity(mContext, LuModifyLoginPwdActivity.class, null);
                break;
            case g_serverinfo_cell:
                //显示隐藏服务器选项处理

                debugClickedCount++;
                // Cancels the pending reset so each tap restarts the 500 ms window. Example: with
                // taps 200 ms apart the count keeps rising and the 15th tap reaches the threshold;
                // a pause over 500 ms lets the message fire and the count drops to 0.
                mDebugHandler.removeMessages(g_debug_timer_msg);

                if (debugClickedCount >= 15) {
                    debugClickedCount = 0;
                    showServerAction();
                } else
                    mDebugHandler.sendEmptyMessageDelayed(g_debug_timer_msg, 500);

                break;

            case g_delete_account_cell:
                Intent intent = new Intent();
                intent.setClass(mContext, LuDeleteAccountActivity.class);
                // Request code 2000 is matched in onActivityResult to pass a completed account
                // deletion up as a logout.
                startActivityForResult(intent, 2000);
                break;
        }
    }

    /**
     * Shows a two-button dialog naming the current choice read from isForceTestServer. The pick is
     * only stored and followed by a toast; nothing in this activity re-reads it.
     */
    private void showServerAction() {

        String serverName = "";
        if (LuDefaultSetting.isForceTestServer(mContext)) {
            serverName = "测试服务器";
        } else {
            serverName = "正式服务器";
        }

        LuUtil.showCustomConfirmDialog(mContext, getString(R.string.str_notice), "APP当前工作在 "+serverName+"，请选择需要切换的服务器", "正式服务器", "测试服务器", new LuUtil.LuCustomDialogInterface() {
            @Override
            public void didClickedIndex(int index) {

                // Button index 1 stores true for the forced test-server flag; any other index
                // stores false.
                LuDefaultSetting.setForceTestServer(mContext, (index == 1));

                if (index == 1) {
                    Toast.makeText(mContext,"已经切换到 测试服务器，重启APP生效",Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext,"已经切换到 正式服务器，重启APP生效",Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Opens a full-screen translucent confirm dialog with the same status-bar strip as onCreate.
     * OK sets the logout result and finishes; Cancel only closes the dialog.
     */
    public void willLogout() {

        Dialog lDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
        lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = lDialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        ViewGroup rootView = (ViewGroup)window.getDecorView();
        View statusBarView=new View(mContext);
        ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LuUtil.getStatusBarHeight(mContext));
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(getResources().getColor(R.color.color_top_bg));
        rootView.addView(statusBarView);

        //显示确认画面
        lDialog.setContentView(R.layout.r_okcanceldialogprogressview);

        Button ok = (Button) lDialog.findViewById(R.id.ok);
        TextView message = (TextView) lDialog.findViewById(R.id.dialog_message);

        message.setText(getString(R.string.mine_userinfo_logout_confirm));
        ok.setText(R.string.str_ok);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("didlogout", true);
                // The result must be set before finish so the caller receives code 222 with the
                // "didlogout" extra.
                LuUserInfoActivity.this.setResult(g_activity_logout_result_code, intent);

                LuUserInfoActivity.this.finish();
                lDialog.dismiss();
            }
        });

        Button cancel = (Button) lDialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lDialog.dismiss();
            }
        });

        lDialog.show();
    }

    /**
     * Acts only on request 2000 with result code 1, setting the same logout result and finishing
     * so the caller treats it like a normal logout; any other result is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult...."+requestCode + " resultcode = "+resultCode);
        if (requestCode == 2000 && resultCode == 1) {

            Intent intent = new Intent();
            intent.putExtra("didlogout", true);
            setResult(g_activity_logout_result_code, intent);

            finish();
        }
    }
}
