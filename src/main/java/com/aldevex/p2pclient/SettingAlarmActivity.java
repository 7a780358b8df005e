/*
 * Loads a camera's motion-detection alarm settings and its record settings over the P2P service,
 * shows them, lets the user edit them, and writes the alarm settings back. onCreate registers
 * mServiceStub with BridgeService and sends two "get" commands. Each reply arrives through the
 * stub, is repacked into a Message carrying "json" and "uuid", and is parsed in P2PMsgHandler into
 * mIPCNetMoveAlarmCfg or mIPCNetRecordCfg_st before the views are refreshed. UI actions change
 * mIPCNetMoveAlarmCfg in place, and mSettingType records which button sent a write so that the
 * write reply can choose the dialog or toast that follows. The timer and trigger screens get their
 * data through BridgeService setters, while the area screen gets it through intent extras and
 * onActivityResult.
 */
package com.aldevex.p2pclient;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.bean.IPCNetPeriod_st;
import object.p2pipcam.bean.JSONStructProtocal;
import object.p2pipcam.utils.Cmds;
import object.p2pipcam.utils.LuUtil;
import object.p2pipcam.utils.ServiceStub;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingAlarmActivity extends Activity implements View.OnClickListener,
        GestureDetector.OnGestureListener, View.OnTouchListener, AdapterView.OnItemClickListener {
    private String TAG = "SettingAlermActivity";

    /**
     * Popup listing sensitivity levels 1 to 10. It is built anew on each drop-down tap, so onDown,
     * onTouch and onDestroy check it for null before using it.
     */
    private PopupWindow sensitivePopWindow;
    private Button alarm_more_detail_btn;
    private Button alarm_one_click_btn;
    private ImageView imgSensitiveDrop;
    private Button alarm_cbx_move_btn;
    /**
     * Channel selector whose labels come from mCamChList; picking an item stores the position in
     * md.Vi through CamChItemClickListener.
     */
    private ComboBox mAlarmAreaChannelCb;
    private TextView tvSensitivity;
    private Button btnOk;
    private ImageButton btnCancel;

    /**
     * Camera record found in BridgeService by strDID. onCreate stops before inflating the layout
     * when it is null, and successful writes cache their JSON on it.
     */
    private CameraParamsBean mCameraParamsBean;
    /**
     * Channel labels; getDataFromOther fills this with a single entry, "0".
     */
    private String[] mCamChList;

    private String strDID;
    private String cameraName;
    private TextView tvCameraName;

    /**
     * Read by runnable and settingRunnable before they act; the shown code only ever assigns
     * false.
     */
    private boolean successFlag = false;
    /**
     * Milliseconds the loading spinner may stay up before runnable dismisses it.
     */
    private final int TIMEOUT = 3 * 1000;
    private final int ALERMPARAMS = 3;
    private final int UPLOADTIMETOOLONG = 4;

    private GestureDetector mGestureDetector;
    private ProgressDialog progressDialog;
    /**
     * Read once when the activity object is built, so it refers to whatever BridgeService.mSelf
     * held then; some calls below read BridgeService.mSelf directly instead.
     */
    private BridgeService mBridgeService = BridgeService.mSelf;
    private MyGestureDetector mydetector;

    final private int MINLEN = 100;
    private Button cancel_btn;
    private View alarm_more_detail_lay;

    /**
     * Detector fed by onTouchEvent, with this activity as its listener, so a touch-down on the
     * window background reaches onDown and closes the sensitivity popup.
     */
    private GestureDetector gt = new GestureDetector(this);

    /**
     * The protocol structs are non-static inner classes, so each instance below has to be created
     * through this outer instance.
     */
    private JSONStructProtocal mJSONStructProtocal = new JSONStructProtocal();
    /**
     * Working copy of the motion alarm config: filled from the device reply, edited by the UI, and
     * serialized whole for every write.
     */
    private JSONStructProtocal.IPCNetMdAlarmCfg_st mIPCNetMoveAlarmCfg = mJSONStructProtocal.new IPCNetMdAlarmCfg_st();
    private JSONStructProtocal.IPCNETPrePointList_st mIPCNETPrePointList_st = mJSONStructProtocal.new IPCNETPrePointList_st();
    /**
     * Sent as the request body of getAvRecorderConf.
     */
    private JSONStructProtocal.IPCNetRecordGetCfg_st mIPCNetRecordGetCfg_st = mJSONStructProtocal.new IPCNetRecordGetCfg_st();
    /**
     * Record config read from the device; its Enable flag decides whether the record-type dialog
     * appears after an alarm write, and the dialog may write it back.
     */
    private JSONStructProtocal.IPCNetRecordCfg2_st mIPCNetRecordCfg_st = mJSONStructProtocal.new IPCNetRecordCfg2_st();
    /**
     * Which action sent the last alarm write: 0 is the OK button, 1 is one-click enable, 2 is
     * one-click disable. The write-reply handler branches on it.
     */
    private int mSettingType = 0;

    /**
     * P2PMsgHandler is built on the thread that constructs the activity, which is the UI thread.
     * Posting to it moves JSON parsing and view updates onto that thread, whatever thread the
     * service calls this stub from.
     */
    private ServiceStub mServiceStub = new ServiceStub() {
        @Override
        public void onMessageRecieve(String currentDID, int msgid, String param) {
            Log.d(SettingAlarmActivity.this.TAG, "msg:" + msgid);
            Bundle bd = new Bundle();
            // obtainMessage takes a pooled Message that already targets P2PMsgHandler.
            Message msg = P2PMsgHandler.obtainMessage();
            msg.what = msgid;
            bd.putString("json", param);
            bd.putString("uuid", currentDID);
            msg.setData(bd);
            P2PMsgHandler.sendMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, so this stays ahead of the
        // layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The placeholder view is added straight to the decor view, with the status bar's pixel
        // height, so the top colour fills the area that the translucent flag leaves uncovered.
        ViewGroup contentView = (ViewGroup) this.getWindow().getDecorView();
        int statusBarHeight = getStatusBarHeight(this);
        //状态栏占位
        View statusBarView = new View(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarView.setLayoutParams(layoutParams);
        statusBarView.setBackgroundColor(getResources().getColor(R.color.color_top_bg));
        contentView.addView(statusBarView);
        // When the camera is unknown, getDataFromOther shows an error and calls finish. finish
        // only schedules closing, so this return is what stops the layout and the commands from
        // running.
        getDataFromOther();
        if (mCameraParamsBean == null) {
            return;
        }
        setContentView(R.layout.settingalarm);

        // The spinner stays up until the alarm config reply dismisses it or runnable fires after
        // TIMEOUT. The back key cannot close it because of the key listener set in setListener.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.alerm_getparams));
        progressDialog.show();
        // onDestroy removes this runnable, so it cannot fire after the activity is gone.
        mHandler.postDelayed(runnable, TIMEOUT);
        // Views have to be bound and wired before the commands go out, because the replies call
        // updateDataToUI, which uses these fields.
        findView();
        setListener();
        tvCameraName.setText(cameraName + "  "
                + this.getResources().getString(R.string.setting_alarm));
        mydetector = new MyGestureDetector();
        mGestureDetector = new GestureDetector(this, mydetector);


        // The stub is registered before any command is sent, so no reply is missed; onDestroy
        // unregisters it.
        mBridgeService.setServiceStub(mServiceStub);
        Log.d(TAG, "onServiceConnected -> getMoveAlarmSetting");
        // Two reads are requested in turn: the motion alarm config, then the record config. The
        // results come back through mServiceStub into P2PMsgHandler.
        Cmds.getMoveAlarmSetting(mServiceStub, strDID);
        Cmds.getAvRecorderConf(mServiceStub, mCameraParamsBean.oldProtocal, strDID, mIPCNetRecordGetCfg_st.toJSONString());
    }

    /**
     * Looks up the platform's "status_bar_height" dimension by name; getDimensionPixelOffset turns
     * it into whole pixels.
     */
    private static int getStatusBarHeight(Activity context){
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height","dimen","android");
        return resources.getDimensionPixelOffset(id);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch passes through mGestureDetector before normal dispatch. Its result is
        // ignored, so child views still receive every event.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Needs findView to have run first, since every field used here has to be bound already.
     */
    private void setListener() {
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        alarm_more_detail_btn.setOnClickListener(this);
        alarm_one_click_btn.setOnClickListener(this);
        // The one-click disable button, the schedule row and the trigger row are wired by id
        // without fields; onClick tells them apart by id.
        this.findViewById(R.id.alarm_one_click_disable_btn).setOnClickListener(this);
        imgSensitiveDrop.setOnClickListener(this);

        this.findViewById(R.id.alarm_time_setting_lay).setOnClickListener(this);
        this.findViewById(R.id.trigger_op_lay).setOnClickListener(this);
        mAlarmAreaSelectionBtn.setOnClickListener(this);
        alarm_cbx_move_btn.setOnClickListener(this);
        mAlarmAreaChannelCb.setListViewOnClickListener(new CamChItemClickListener());
        // Returning true for BACK marks that key as handled, so the user cannot cancel the loading
        // spinner; other keys pass through.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });


    }

    /**
     * Offers a choice when recording is enabled in both the alarm config and the general record
     * config. Choice index 0 turns the general record config off and writes it. After any choice,
     * if bNeedLogin is set and the user is not logged in, a confirm dialog appears, and its OK
     * sets result 110 and closes the screen.
     */
    public void noticeCloseVideoRecord(final boolean bNeedLogin) {
        LuUtil.showThreeButtonDialog(SettingAlarmActivity.this,
            getString(R.string.str_notice),
            getString(R.string.device_list_enable_alarm_ok_record_type),
            getString(R.string.device_list_enable_alarm_ok_record_by_motion),
            getString(R.string.device_list_enable_alarm_ok_record_allday),
            new LuUtil.LuMultiDialogInterface() {
                @Override
                public void didClicked(int n) {
                    if(n == 0) {
                        mIPCNetRecordCfg_st.Enable = false;
                        Cmds.setAvRecorderConf(mServiceStub, strDID, mIPCNetRecordCfg_st.toJSONString());
                    }


                    // bNeedLogin is true only on the one-click enable path.
                    if(bNeedLogin && !BridgeService.mSelf.getUserStatus()) {
                        LuUtil.showConfirmDialog(SettingAlarmActivity.this,
                            getString(R.string.str_notice),
                            getString(R.string.device_list_enable_alarm_ok_need_login),
                            new LuUtil.LuConfirmDialogInterface() {
                                @Override
                                public void didClickedOK() {
                                    setResult(110);
                                    finish();
                                }
                            });
                    }
                }
            });
    }

    @Override
    public void onClick(View v) {
        // One listener serves the main buttons and the popup's sensitivity items, so every case is
        // chosen by view id.
        switch (v.getId()) {
            case R.id.alarm_more_detail_btn:
                // Shows or hides the extra settings and swaps the button text to match.
                if (alarm_more_detail_lay.getVisibility() == View.VISIBLE) {
                    alarm_more_detail_lay.setVisibility(View.GONE);
                    alarm_more_detail_btn.setText(R.string.str_more_setting);
                } else {
                    alarm_more_detail_lay.setVisibility(View.VISIBLE);
                    alarm_more_detail_btn.setText(R.string.str_shrink_up);
                }
                break;
            case R.id.alarm_time_setting_lay:
                Intent timer = new Intent(this,
                        com.aldevex.p2pclient.SettingTimerActivity.class);
                timer.putExtra("cameraid", strDID);
                // The week schedule goes to the timer screen through the service, not in the
                // intent; request code 100 gets no handling in onActivityResult.
                mBridgeService.setCurTimerSetting(mIPCNetMoveAlarmCfg.Week);
                startActivityForResult(timer, 100);
                break;
            // Both cancel views close without writing, so any edits not sent with OK are lost.
            case R.id.alerm_cancel:
            case R.id.cancel_btn:
                finish();
                break;

            // Each level item closes the popup, shows the number and stores it in md.Sensitive;
            // the device sees it only after OK.
            case R.id.sensitive_1:
                sensitivePopWindow.dismiss();
                tvSensitivity.setText(String.valueOf(1));
                mIPCNetMoveAlarmCfg.md.Sensitive = 1;
                break;
            case R.id.sensitive_2:
                sensitivePopWindow.dismiss();
                tvSensitivity.setText(String.valueOf(2));
                mIPCNetMoveAlarmCfg.md.Sensitive = 2;
                break;
            case R.id.sensitive_3:
                sensitivePopWindow.dismiss();
                tvSensitivity.setText(String.valueOf(3));
                mIPCNetMoveAlarmCfg.md.Sensitive = 3;
                break;
            case R.id.sensitive_4:
                sensitivePopWindow.dismiss();
                tvSensitivity.setText(String.valueOf(4));
                mIPCNetMoveAlarmCfg.md.Sensitive = 4;
                break;
            case R.id.sensitive_5:
                sensitivePopWindow.dismiss();
                tvSensitivity.setText(String.valueOf(5));
                mIPCNetMoveAlarmCfg.md.Sensitive = 5;
                break;
            case R.id.sensitive_6:
                sensitivePopWindow.dismiss();
                tvSensitivity.setText(String.valueOf(6));
                mIPCNetMoveAlarmCfg.md.Sensitive = 6;
                break;
            case R.id.sensitive_7:
                sensitivePopWindow.dismiss();
                tvSensitivity.setText(String.valueOf(7));
                mIPCNetMoveAlarmCfg.md.Sensitive = 7;
                break;
            case R.id.sensitive_8:
                sensitivePopWindow.dismiss();
                tvSensitivity.setText(String.valueOf(8));
                mIPCNetMoveAlarmCfg.md.Sensitive = 8;
                break;
            case R.id.sensitive_9:
                sensitivePopWindow.dismiss();
                tvSensitivity.setText(String.valueOf(9));
                mIPCNetMoveAlarmCfg.md.Sensitive = 9;
                break;
            case R.id.sensitive_10:
                Log.d(TAG, "10");
                sensitivePopWindow.dismiss();
                tvSensitivity.setText(String.valueOf(10));
                mIPCNetMoveAlarmCfg.md.Sensitive = 10;
                break;
            case R.id.alarm_area_selection_btn:
                // Unpacks six 32-bit mask words into Area, one int per cell, at index i * 32 +
                // bit. For example, BitMask[1] = 0x8 has bit 3 set, so Area[35] = 1. Only cells 0
                // to 191 of the 256 are written, and for bit 31 the mask 1 << 31 is negative,
                // which the != 0 test still handles.
                for(int i = 0; i < 6; i++) {
                    for (int bit = 0; bit < 32; bit++) {
                        if ((mIPCNetMoveAlarmCfg.md.Area.BitMask[i] & (1 << bit)) != 0) {
                            Area[i * 32 + bit] = 1;
                        } else {
                            Area[i * 32 + bit] = 0;
                        }
                    }
                }

                // Request code 200 is handled in onActivityResult, which rebuilds the mask from
                // the returned grid.
                Intent alarm_area_selection = new Intent(this, AlarmAreaSelectionActivity.class);
                alarm_area_selection.putExtra("cameraid", strDID);
                alarm_area_selection.putExtra("camera_alarm_area", Area);
                alarm_area_selection.putExtra("camera_alarm_sen", mIPCNetMoveAlarmCfg.md.Sensitive);
                startActivityForResult(alarm_area_selection, 200);
                break;

            case R.id.alerm_img_sensitive_drop:
                // A second tap while the popup is open is ignored, so popups never stack.
                if (sensitivePopWindow != null && sensitivePopWindow.isShowing()) {
                    return;
                }
                LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
                        .inflate(R.layout.alermsensitivepopwindow, null);
                TextView tvSensitive10 = (TextView) layout
                        .findViewById(R.id.sensitive_10);
                TextView tvSensitive9 = (TextView) layout
                        .findViewById(R.id.sensitive_9);
                TextView tvSensitive8 = (TextView) layout
                        .findViewById(R.id.sensitive_8);
                TextView tvSensitive7 = (TextView) layout
                        .findViewById(R.id.sensitive_7);
                TextView tvSensitive6 = (TextView) layout
                        .findViewById(R.id.sensitive_6);
                TextView tvSensitive5 = (TextView) layout
                        .findViewById(R.id.sensitive_5);
                TextView tvSensitive4 = (TextView) layout
                        .findViewById(R.id.sensitive_4);
                TextView tvSensitive3 = (TextView) layout
                        .findViewById(R.id.sensitive_3);
                TextView tvSensitive2 = (TextView) layout
                        .findViewById(R.id.sensitive_2);
                TextView tvSensitive1 = (TextView) layout
                        .findViewById(R.id.sensitive_1);

                tvSensitive10.setOnClickListener(this);
                tvSensitive9.setOnClickListener(this);
                tvSensitive8.setOnClickListener(this);
                tvSensitive7.setOnClickListener(this);
                tvSensitive6.setOnClickListener(this);
                tvSensitive5.setOnClickListener(this);
                tvSensitive4.setOnClickListener(this);
                tvSensitive3.setOnClickListener(this);
                tvSensitive2.setOnClickListener(this);
                tvSensitive1.setOnClickListener(this);

                // The popup is 160 px wide and as tall as its content, anchored below the
                // sensitivity label and shifted 120 px left and 10 px down.
                sensitivePopWindow = new PopupWindow(layout, 160,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                sensitivePopWindow.showAsDropDown(tvSensitivity, -120, 10);

                break;
            case R.id.alarm_ok:
                Log.e(TAG, "alarm Enable:" + mIPCNetMoveAlarmCfg.Enable + " alarm rec enable:" + mIPCNetMoveAlarmCfg.Operation.RecCfg.Enable + " rec enable:" + mIPCNetRecordCfg_st.Enable);

                // The OK button writes the whole struct with type 0. The reply then either shows a
                // plain success toast or asks about the record mode.
                mSettingType = 0;
                Cmds.setMoveAlarmSetting(mServiceStub, strDID, mIPCNetMoveAlarmCfg.toJSONString());

                break;
            case R.id.trigger_op_lay:
                Intent intent = new Intent(SettingAlarmActivity.this, SettingAlarmTriggerOpActivity.class);
                intent.putExtra("cameraid", strDID);
                // Trigger operations go to the next screen through the service; request code 105
                // gets no handling in onActivityResult.
                mBridgeService.setAlarmTriggerOperation(mIPCNetMoveAlarmCfg.Operation);
                startActivityForResult(intent, 105);
                break;
            case R.id.alarm_one_click_btn: {
                // One-click enable overwrites the config with fixed values: type "md", every Week
                // slot replaced with Day set to its index, and only Week[0] enabled with one
                // period from Start 0 to End 235959. It also sets every area bit, sensitivity 1
                // and channel 0, recording of 60 and pre-recording of 15 with local upload, and
                // one snapshot at interval 50 uploaded locally and over P2P.
                mIPCNetMoveAlarmCfg.Enable = true;
                mIPCNetMoveAlarmCfg.Type = "md";
                for(int i = 0; i < mIPCNetMoveAlarmCfg.Week.length; i++) {
                    // Replacing each entry throws away any periods loaded from the device.
                    mIPCNetMoveAlarmCfg.Week[i] = mJSONStructProtocal.new IPCNetTimerCfg_st();
                    mIPCNetMoveAlarmCfg.Week[i].Day = i;
                }
                mIPCNetMoveAlarmCfg.Week[0].Enable = true;
                mIPCNetMoveAlarmCfg.Week[0].Day = 0;
                IPCNetPeriod_st tmp = new IPCNetPeriod_st();
                tmp.End = 235959;
                tmp.Start = 0;
                mIPCNetMoveAlarmCfg.Week[0].Period.add(tmp);

                for(int i = 0; i < mIPCNetMoveAlarmCfg.md.Area.BitMask.length; i++) {
                    // 0xffffffff is -1 as an int, which sets all 32 bits of each word.
                    mIPCNetMoveAlarmCfg.md.Area.BitMask[i] = 0xffffffff;
                }
                mIPCNetMoveAlarmCfg.md.Sensitive = 1;
                mIPCNetMoveAlarmCfg.md.Vi = 0;

                mIPCNetMoveAlarmCfg.Operation.RecCfg.Enable = true;
                mIPCNetMoveAlarmCfg.Operation.RecCfg.RecTime = 60;
                mIPCNetMoveAlarmCfg.Operation.RecCfg.PreRecTime = 15;
                mIPCNetMoveAlarmCfg.Operation.RecCfg.UploadCfg.Local = true;

                mIPCNetMoveAlarmCfg.Operation.SnapCfg.Enable = true;
                mIPCNetMoveAlarmCfg.Operation.SnapCfg.PicNum = 1;
                mIPCNetMoveAlarmCfg.Operation.SnapCfg.Interval = 50;
                mIPCNetMoveAlarmCfg.Operation.SnapCfg.UploadCfg.Local = true;
                mIPCNetMoveAlarmCfg.Operation.SnapCfg.UploadCfg.P2P = true;
                mSettingType = 1;
                Cmds.setMoveAlarmSetting(mServiceStub, strDID, mIPCNetMoveAlarmCfg.toJSONString());
            }
            break;
            case R.id.alarm_one_click_disable_btn: {
                // Only the Enable flag changes; every other field is sent as last loaded or
                // edited.
                mIPCNetMoveAlarmCfg.Enable = false;
                mSettingType = 2;
                Cmds.setMoveAlarmSetting(mServiceStub, strDID, mIPCNetMoveAlarmCfg.toJSONString());
            }
            break;
            case R.id.alarm_cbx_move_btn:
                // Changes the local copy and the visibility of the settings block only; nothing is
                // sent until OK.
                mIPCNetMoveAlarmCfg.Enable = !mIPCNetMoveAlarmCfg.Enable;
                if (mIPCNetMoveAlarmCfg.Enable) {
                    findViewById(R.id.alarm_setting_lay).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.alarm_setting_lay).setVisibility(View.GONE);
                }
                alarm_cbx_move_btn.setBackgroundResource(mIPCNetMoveAlarmCfg.Enable ? R.drawable.btn_enable
                        : R.drawable.btn_disable);

                break;
            default:
                break;
        }
    }

    private void setTimeOut() {
        successFlag = false;
        mHandler.postAtTime(settingRunnable, TIMEOUT);
    }

    private Runnable settingRunnable = new Runnable() {
        @Override
        public void run() {
            if (!SettingAlarmActivity.this.successFlag) {
                SettingAlarmActivity.this.successFlag = false;
                SettingAlarmActivity.this.showToast(R.string.alerm_set_failed);
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Receives only touches that no child view consumed, and forwards them to gt.
        return gt.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Any touch-down on the background closes the sensitivity popup. Returning false leaves
        // the event otherwise unhandled.
        if (sensitivePopWindow != null && sensitivePopWindow.isShowing()) {
            sensitivePopWindow.dismiss();
        }
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Needs setContentView to have run first. The channel list is given to the combo box here,
     * before setListener attaches its click listener.
     */
    private void findView() {
        alarm_more_detail_btn = (Button) findViewById(R.id.alarm_more_detail_btn);
        alarm_one_click_btn = (Button) findViewById(R.id.alarm_one_click_btn);

        alarm_more_detail_lay = findViewById(R.id.alarm_more_detail_lay);
        alarm_cbx_move_btn = (Button) findViewById(R.id.alarm_cbx_move_btn);
        mAlarmAreaChannelCb = (ComboBox) findViewById(R.id.alarm_area_channel);
        mAlarmAreaChannelCb.setData(mCamChList);
        tvSensitivity = (TextView) findViewById(R.id.alerm_tv_sensitivity);
        mAlarmAreaSelectionBtn = findViewById(R.id.alarm_area_selection_btn);
        imgSensitiveDrop = (ImageView) findViewById(R.id.alerm_img_sensitive_drop);

        btnOk = (Button) findViewById(R.id.alarm_ok);
        cancel_btn = (Button) findViewById(R.id.cancel_btn);
        btnCancel = (ImageButton) findViewById(R.id.alerm_cancel);
        tvCameraName = (TextView) findViewById(R.id.tv_camera_setting);

    }

    /**
     * Reads the "cameraid" and "camera_name" extras and looks up the camera. When it is missing,
     * finish is called but the method still runs to the end, and the caller checks for null.
     */
    private void getDataFromOther() {
        Intent intent = this.getIntent();
        strDID = intent.getStringExtra("cameraid");
        cameraName = intent.getStringExtra("camera_name");
        mCameraParamsBean = BridgeService.mSelf.getCamera(strDID);
        if(mCameraParamsBean == null) {
            Toast.makeText(this, R.string.unknow_error, Toast.LENGTH_LONG).show();
            finish();
        }
        // A channel list of length 1 gives the single label "0", so the combo box position maps
        // straight onto md.Vi.
        mCamChList = new String[1];
        for(int i = 0; i < mCamChList.length; i++) {
            mCamChList[i] = "" + i;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the stub so the service stops calling into this activity. The popup and the
        // dialog are then dismissed, because windows still showing on a destroyed activity are
        // leaked, and the pending spinner timeout is removed.
        mBridgeService.unbindSetNull(mServiceStub);
        if (sensitivePopWindow != null && sensitivePopWindow.isShowing()) {
            sensitivePopWindow.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        mHandler.removeCallbacks(runnable);
    }

    /**
     * The String overload shows a short toast, while the resource-id overload shows a long one.
     */
    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int Content) {
        Toast.makeText(this, this.getResources().getString(Content),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Message 0 shows the failure toast, message 1 closes the screen, and UPLOADTIMETOOLONG is
     * ignored. The same handler also runs the delayed spinner timeout.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case UPLOADTIMETOOLONG:
                    break;

                case 0:
                    SettingAlarmActivity.this.showToast(R.string.alerm_set_failed);
                    break;
                case 1:
                    SettingAlarmActivity.this.finish();
                    break;

                default:
                    break;
            }
        }

        ;
    };

    /**
     * Runs TIMEOUT after onCreate and dismisses the spinner when successFlag is false; dismissing
     * a dialog that is already closed does nothing.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!successFlag) {
                progressDialog.dismiss();
            }
        }
    };

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // velocityX是手指离开屏幕时水平方向速率 ,velocityY是手指离开屏幕时垂直方向速率，单位：像数/秒。
            float startX = e1.getX();
            float endX = e2.getX();
            int x1 = (startX - endX > 0) ? 1 : (startX - endX == 0 ? 0 : -1);
            int y1 = startX < endX ? -1 : (startX == endX ? 0 : 1);

            // Leaves the fling to the superclass, which returns false, so dispatchTouchEvent
            // behaves the same whatever the gesture.
            return super.onFling(e1, e2, velocityX, velocityY);
        }

    }

    public class CamChItemClickListener implements ComboBox.ListViewItemClickListener {
        @Override
        public void onItemClick(int pos) {
            // The list position is used directly as the channel number, matching the index
            // updateDataToUI passes to setCurPos.
            mIPCNetMoveAlarmCfg.md.Vi = pos;
        }
    }

    private Handler P2PMsgHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Bundle bd = msg.getData();
            int messageType = msg.what;
            String strJSON = bd.getString("json");
            String did = bd.getString("uuid");
            JSONObject reqParam = null;
            try {
                reqParam = new JSONObject(strJSON);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // A payload that fails to parse is logged and dropped, so no case below runs for it.
            if(reqParam == null) {
                return;
            }
            switch (messageType) {
                // record config read back from the device
                case 1073:
                    // Kept so that the write-reply branch can check whether general recording is
                    // on.
                    mIPCNetRecordCfg_st.parseJSON(reqParam);
                    break;
                // record config written to the device
                case 1071:
                    // Caches the local struct as serialized after the write, not the reply
                    // payload, on the camera bean.
                    String recordJson = mIPCNetRecordCfg_st.toJSONString();
                    try {
                        mCameraParamsBean.mRecordCfgJson = new JSONObject(recordJson);
                    } catch (JSONException jsone) {
                        jsone.printStackTrace();
                    }
                    break;
                // motion alarm config read back from the device
                case 1069:
                    // The first config reply replaces the spinner, then fills the struct and the
                    // views.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    mIPCNetMoveAlarmCfg.parseJSON(reqParam);
                    updateDataToUI();
                    break;
                // result of writing the motion alarm config
                case 1067:
                    try {
                        // ret 0 means success. The struct is cached on the bean before the reply
                        // is parsed into it, so the cache holds what was sent.
                        int ret = reqParam.getInt("ret");
                        if (ret == 0) {
                            String motionJson = mIPCNetMoveAlarmCfg.toJSONString();
                            mCameraParamsBean.mMotionAlarmJson = new JSONObject(motionJson);
                            mIPCNetMoveAlarmCfg.parseJSON(reqParam);
                            updateDataToUI();

                            // Type 0 asks about the record mode when alarm, alarm recording and
                            // general recording are all on, and otherwise shows a success toast.
                            // Type 1 asks the same question with a login check, or else prompts
                            // for login when logged out, or else confirms. Type 2 only confirms.
                            if(mSettingType == 0) {
                                if(mIPCNetMoveAlarmCfg.Enable && mIPCNetMoveAlarmCfg.Operation.RecCfg.Enable && mIPCNetRecordCfg_st.Enable) {
                                    noticeCloseVideoRecord(false);
                                } else {
                                    showToast(R.string.eth_setparams_ok);
                                }

                            } else if(mSettingType == 1) {
                                if(mIPCNetMoveAlarmCfg.Enable && mIPCNetMoveAlarmCfg.Operation.RecCfg.Enable && mIPCNetRecordCfg_st.Enable) {
                                    noticeCloseVideoRecord(true);
                                } else {
                                    if(!BridgeService.mSelf.getUserStatus()) {
                                        LuUtil.showConfirmDialog(SettingAlarmActivity.this,
                                            getString(R.string.str_notice),
                                            getString(R.string.device_list_enable_alarm_ok_need_login),
                                            new LuUtil.LuConfirmDialogInterface() {
                                                @Override
                                                public void didClickedOK() {
                                                    setResult(110);
                                                    finish();
                                                }
                                            });
                                    } else {
                                        showToast(getString(R.string.device_list_enable_alarm_ok));
                                    }
                                }

                            } else if(mSettingType == 2) {
                                showToast(getString(R.string.device_list_disable_alarm_ok));
                            }
                        } else {
                            // A nonzero ret shows the failure toast; a reply with no "ret" key
                            // throws, and the exception is only logged.
                            showToast(R.string.eth_setparams_failed);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // preset point list
                case 1477:
                    // Rebuilds the list holder if it is ever null before parsing into it.
                    if(mIPCNETPrePointList_st == null) {
                        mIPCNETPrePointList_st = mJSONStructProtocal.new IPCNETPrePointList_st();
                    }
                    mIPCNETPrePointList_st.parseJSON(reqParam);
                    break;
            }
        }
    };

    /**
     * Refreshes the toggle, channel and sensitivity, raising a sensitivity below 1 to 1 so that
     * later writes send at least 1. It then looks for a usable schedule period and adds a default
     * one to Week[0] if none is found; that change reaches the device only with the next write.
     */
    private void updateDataToUI() {
        alarm_cbx_move_btn.setBackgroundResource(mIPCNetMoveAlarmCfg.Enable ? R.drawable.btn_enable : R.drawable.btn_disable);
        mAlarmAreaChannelCb.setCurPos(mIPCNetMoveAlarmCfg.md.Vi);
        if(mIPCNetMoveAlarmCfg.md.Sensitive < 1) {
            mIPCNetMoveAlarmCfg.md.Sensitive = 1;
        }
        tvSensitivity.setText("" + mIPCNetMoveAlarmCfg.md.Sensitive);

        boolean tmcfgIsValid = false;
        for(int i = 0; i < mIPCNetMoveAlarmCfg.Week.length; i++) {
            if(mIPCNetMoveAlarmCfg.Week[i] != null) {
                for(IPCNetPeriod_st tmp : mIPCNetMoveAlarmCfg.Week[i].Period) {
                    Log.d(TAG,"week"+i+" "+tmp.Start +"-"+tmp.End);
                    // A period counts only if it is not 0 to 0 and Start differs from End. For
                    // example, 0 to 0 and 80000 to 80000 are skipped, while 0 to 120000 counts and
                    // ends the search.
                    if(tmp.Start > 0 || tmp.End > 0) {
                        if(tmp.Start != tmp.End) {
                            tmcfgIsValid = true;
                            break;
                        }
                    }
                }
                if(tmcfgIsValid) {
                    break;
                }
            }
        }
        Log.e(TAG, "------------tmcfgIsValid:" + tmcfgIsValid);
        if(!tmcfgIsValid) {
            mIPCNetMoveAlarmCfg.Week[0].Enable = true;
            mIPCNetMoveAlarmCfg.Week[0].Day = 0;
            IPCNetPeriod_st tmp = new IPCNetPeriod_st();
            tmp.End = 235959;
            tmp.Start = 0;
            mIPCNetMoveAlarmCfg.Week[0].Period.add(tmp);
        }
    }

    /**
     * Grid of 256 cells handed to the area screen; only the first 192 map onto the six 32-bit mask
     * words.
     */
    int Area[] = new int[256];
    private View mAlarmAreaSelectionBtn;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 from the area screen carries the edited grid. Every mask word is cleared
        // first, then cells equal to 1 set their bits again, so cells that were turned off drop
        // out.
        if(requestCode == 200 && resultCode == 2) {
            int camera_alarm_area[] = data.getIntArrayExtra("camera_alarm_area");
            if(camera_alarm_area != null) {
                for(int i=0; i<mIPCNetMoveAlarmCfg.md.Area.BitMask.length; i++) {
                    mIPCNetMoveAlarmCfg.md.Area.BitMask[i] = 0;
                }

                for(int i = 0; i < 6; i++) {
                    for (int bit = 0; bit < 32; bit++) {
                        if(camera_alarm_area[i * 32 + bit] == 1) {
                            // For example, cell 37 gives i = 1 and bit = 5, so BitMask[1] |= 0x20.
                            mIPCNetMoveAlarmCfg.md.Area.BitMask[i] |= (1 << bit);
                        }
                    }
                }
            }

            int camera_alarm_ch = data.getIntExtra("camera_alarm_ch", -1);
            int camera_alarm_sen = data.getIntExtra("camera_alarm_sen", -1);

            // -1 is the default when the extra is absent, so only a returned sensitivity replaces
            // the current one and its label.
            if(camera_alarm_sen >= 0) {
                mIPCNetMoveAlarmCfg.md.Sensitive = camera_alarm_sen;
                tvSensitivity.setText("" + camera_alarm_sen);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int pos,long id) {
    }

    @Override
    protected void onPause() {
        // Sets the transition animation as the screen is left, before the superclass pause runs.
        overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
        super.onPause();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch on a view with this listener closes an open sensitivity popup; returning false
        // lets the view still handle the touch.
        if (sensitivePopWindow != null && sensitivePopWindow.isShowing()) {
            sensitivePopWindow.dismiss();
            Log.d(TAG, "onTouchEvent 2");
        }

        return false;
    }
}
