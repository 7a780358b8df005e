/*
 * Plays back a camera's recordings for one day at a time, with a time axis that marks recorded
 * periods and a player for the video and audio sent back by the device. The camera id comes from
 * the launching intent, and this activity registers itself with the shared BridgeService as the
 * receiver for P2P messages, video frames and audio frames. P2P replies arrive through
 * mServiceStub and are re-posted to P2PMsgHandler, which parses them and fills a per-day cache of
 * DatePeriodBean for the time axis. Video frames pass through setVideoData to the decoder view and
 * to mHandler, which moves the clock, seek bar and axis position; audio frames queue in
 * AudioBuffer for AudioPlayer. The day controls and the date picker move mCalendar and request
 * periods only for days not already cached.
 */
package com.aldevex.p2pclient;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import fenzhi.nativecaller.NativeCaller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.bean.DatePeriodBean;
import object.p2pipcam.bean.JSONStructProtocal;
import object.p2pipcam.bean.JSONStructProtocal.IPCNetRecordCfg2_st;
import object.p2pipcam.bean.JSONStructProtocal.IPCNetRecordGetCfg_st;
import object.p2pipcam.dialog.MessageDialog;
import object.p2pipcam.utils.AudioPlayer;
import object.p2pipcam.utils.Cmds;
import object.p2pipcam.utils.CustomAudioRecorder;
import object.p2pipcam.utils.CustomBuffer;
import object.p2pipcam.utils.CustomBufferData;
import object.p2pipcam.utils.CustomBufferHead;
import object.p2pipcam.utils.DatabaseUtil;
import object.p2pipcam.utils.DragImageView;
import object.p2pipcam.utils.HttpUtils;
import object.p2pipcam.utils.LiveStreamVideoView;
import object.p2pipcam.utils.OnTimeAxisViewListener;
import object.p2pipcam.utils.RomUtil;
import object.p2pipcam.utils.ServiceStub;
import object.p2pipcam.utils.TimeAxisView;
import object.p2pipcam.utils.VideoAudioDataCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own touch, click and gesture listener and as the VideoAudioDataCallback that
 * BridgeService pushes decoded-stream data into.
 */
public class CloudStoragePlayBackActivity extends Activity implements OnTouchListener,
        OnClickListener, OnGestureListener, VideoAudioDataCallback {
    private final String TAG = "CloudStoragePlayBack";
    private TimeAxisView time_axis_view_id;
    /**
     * Holds whatever instance BridgeService.mSelf refers to when this object is constructed; every
     * registration and server request in this class goes through it.
     */
    private BridgeService mBridgeService = BridgeService.mSelf;
    private CameraParamsBean mCameraParamsBean;
    private View prev_day_lay, next_day_lay, center_calendar_lay;
    /**
     * strFilePath starts as "/", so the title set in findView shows the text after that slash,
     * which is empty, and the seek request sends "/" as the file path.
     */
    private String strDID, videotime, strName, strFilePath = "/";
    /**
     * Pads hour, minute and second values to two digits for the time labels, so 7 prints as "07".
     */
    private DecimalFormat df = new DecimalFormat("00");
    private Button btn_play, btn_left, btn_right, browse_record_files_btn;
    private SeekBar playSeekBar;
    private ImageButton snapshot_btn, record_btn, listen_btn;
    private LinearLayout fl_playback;
    private ImageButton btnBack;
    private RelativeLayout top, bottom;
    private LinearLayout layoutConnPrompt;
    private LiveStreamVideoView playback_img;
    private DragImageView dragImageView;
    private ImageView img_pause;

    private TextView currenttime, sumtime, showtftime;
    private TextView playback_title;
    private TextView datetime_tv;
    private TextView cur_time_tv;
    private Calendar mCalendar;
    private final int VIDEO = 0;
    private byte[] videodata = null;// 网络解码需要的字节buf
    private int videoDataLen = 0;// 网络解码需要的字节buf有效长度
    private GestureDetector gt = new GestureDetector(this);

    private int nVideoWidth = 0;// 网络解码需要的视频画面宽高
    private int nVideoHeight = 0;

    private boolean isPlaySeekBar = false;
    private boolean isPortrait = true;
    private boolean is_speaker_out = true;// 设置耳机和扬声器输出 true扬声器，false耳机
    /**
     * Channel index passed to every Cmds request; nothing in this class assigns it, so requests go
     * out for index 0.
     */
    private int mVi = 0;
    private DatabaseUtil dbUtil = null;
    private CustomBuffer AudioBuffer = null;
    private AudioPlayer audioPlayer = null;
    private CustomAudioRecorder customAudioRecorder = null;
    /**
     * While true, setVideoData drops incoming frames; stopPlayBack sets it and startPlayBack,
     * onResume and the speed buttons clear it.
     */
    private boolean mPause = false;
    /**
     * Speed step shared by fastForward and fastBackward; it cycles through 0 to 4 and is sent with
     * each media request.
     */
    private int mPlayForwardOrBackward = 0;
    /**
     * True selects hardware decoding through playback_img; false selects software decoding shown
     * in dragImageView.
     */
    private boolean mHWDecode = true;

    /**
     * Stamped into the head of every audio chunk that setAudioData queues.
     */
    private static final int AUDIO_BUFFER_START_CODE = 0x00FF00FF;

    /**
     * Cache of one DatePeriodBean per day already requested; a day's bean must be in this list
     * before its periods arrive, because AddDatePeriodBeanList only fills beans it finds here.
     */
    private ArrayList<DatePeriodBean> mDatePeriodBeanList = new ArrayList<DatePeriodBean>();

    private JSONStructProtocal mJSONStructProtocal = new JSONStructProtocal();
    /**
     * Request body serialized in onCreate to ask the device for its recording configuration.
     */
    private IPCNetRecordGetCfg_st mIPCNetRecordGetCfg_st = mJSONStructProtocal.new IPCNetRecordGetCfg_st();
    /**
     * Filled from the device reply in P2PMsgHandler; its DiskInfo.Path is the root used when
     * opening the recorded-file list.
     */
    private IPCNetRecordCfg2_st mIPCNetRecordCfg_st = mJSONStructProtocal.new IPCNetRecordCfg2_st();

    private ServiceStub mServiceStub = new ServiceStub() {
        // May be called off the main thread, so the message id and JSON text are copied into a
        // Message and handled by P2PMsgHandler on the thread that created it.
        public void onMessageRecieve(String did, int what, String msgObj) {
            Log.d(TAG, "msg:" + what);
            Bundle data = new Bundle();
            Message msg = P2PMsgHandler.obtainMessage();
            msg.what = what;
            data.putString("json", msgObj);
            msg.setData(data);
            P2PMsgHandler.sendMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: strDID and mCameraParamsBean are read by every later step, including the
        // configuration request below.
        getDataFromOther();
        /*
         * to keep the screen lighted all the time.
         */
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.cloud_storage_playback);
        mCalendar = Calendar.getInstance();
        findView();
        setListener();
        initView();
        // The stub is registered before the configuration request so the device's reply is routed
        // back into P2PMsgHandler.
        mBridgeService.setServiceStub(mServiceStub);
        Cmds.getAvRecorderConf(mServiceStub, mCameraParamsBean.oldProtocal, strDID, mIPCNetRecordGetCfg_st.toJSONString());
        mBridgeService.setPlayBackVideo(this);
        mBridgeService.setMediaStreamReciver(this);
        // The audio buffer and player must exist before startPlayBack, which clears the buffer and
        // starts the player.
        AudioBuffer = new CustomBuffer();
        audioPlayer = new AudioPlayer(AudioBuffer);
        startPlayBack(strDID, strFilePath);
        Log.d(TAG, " playback onCreate d");
    }

    /**
     * Shows today's date and time, seeds the period cache with today's bean so today's periods
     * have a place to land, and sets up the decoder view for the chosen decode mode.
     */
    private void initView() {
        datetime_tv.setText((mCalendar.get(mCalendar.YEAR)) + "/" +
                (mCalendar.get(mCalendar.MONTH) + 1) + "/" +
                (mCalendar.get(mCalendar.DAY_OF_MONTH)));
        String timeNow = String.format("%d:%02d:%02d",
                mCalendar.get(mCalendar.HOUR_OF_DAY),
                mCalendar.get(mCalendar.MINUTE),
                mCalendar.get(mCalendar.SECOND));
        cur_time_tv.setText(timeNow);
        DatePeriodBean bean = new DatePeriodBean(mCalendar.get(mCalendar.YEAR),
                mCalendar.get(mCalendar.MONTH) + 1,
                mCalendar.get(mCalendar.DAY_OF_MONTH));
        // Adding today's bean here lets the reply to the GetRemoteRecordInfo request sent from
        // P2PMsgHandler fill it without creating a second bean.
        mDatePeriodBeanList.add(bean);
        time_axis_view_id.SetDatePeriodBean(bean);
        time_axis_view_id.RedrawAllPeriod();

        String sysVer = Build.VERSION.RELEASE;
        // Software decoding is forced when RomUtil.isEmui() is true and the Android release string
        // is exactly "10"; otherwise the mode stored in BridgeService decides.
        if (RomUtil.isEmui() && sysVer.contentEquals("10"))
            mHWDecode = false;
        else
            mHWDecode = BridgeService.mSelf.getDecodeMode();
        Log.e(TAG, "set decode mode to hw mHWDecode:" + mHWDecode);
        // The native layer takes 0 for hardware decoding and 1 for software decoding.
        NativeCaller.SetSoftDecode(strDID, mHWDecode ? 0 : 1);
        playback_img.setUUID(strDID);
        playback_img.mViIndex = 0;
        playback_img.setDecodeMode(mHWDecode);
        playback_img.startDecode();

        Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.new_header_icon);
        // Only one of the two views is shown; each gets the header icon as a placeholder until the
        // first frame is decoded.
        if (mHWDecode) {
            playback_img.setVisibility(View.VISIBLE);
            playback_img.drawBitmap(bmp);
            if (null != dragImageView) {
                dragImageView.setVisibility(View.GONE);
            }
        } else {
            playback_img.setVisibility(View.GONE);
            if (null != dragImageView) {
                dragImageView.setImage(bmp);
                dragImageView.setVisibility(View.VISIBLE);
                dragImageView.setOnClickListener(this);
                dragImageView.setActivity(this);
                dragImageView.setViewTreeObserver();
            }
        }
        // The hardware view keeps a reference to the software view in either mode.
        if (null != dragImageView)
            playback_img.mVideoViewSoft = dragImageView;
        playback_img.setActivity(this);
        playback_img.setViewTreeObserver();
    }

    /**
     * Resets pause and audio state, then builds a server query covering the current day up to now,
     * in seconds, and sends it through BridgeService.
     */
    private void startPlayBack(String did, String filePath) {
        mPause = false;
        AudioBuffer.ClearAll();
        audioPlayer.AudioPlayStart();
        btn_play.setBackgroundResource(R.drawable.video_play_play_pressed);
        String URL = "http://push-api-test.cloud.example" + "/device/data/video/list";
        /* 1.1.1 获取时区 */
        Calendar cal = Calendar.getInstance();
        // ZONE_OFFSET is the raw offset in milliseconds and excludes daylight saving; for a UTC+8
        // zone it is 28800000, giving time_zone 28800.
        int gmtOffset = cal.get(Calendar.ZONE_OFFSET);// 时区毫秒数
        int time_zone = gmtOffset / 1000;// 时区秒数
        Log.w(TAG, "zoneOffset:" + time_zone);
        /* 1.2.1 获取当前时间戳 */
        TimeZone tz = TimeZone.getTimeZone("UTC");
        cal.setTimeZone(tz);
        Date date = cal.getTime();
        long utc_cur = date.getTime() / 1000;
        /* 1.3.1 获取当天0:0:0的utc */
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        date = cal.getTime();
        long utc_0clock = date.getTime() / 1000;

        // Subtracting the offset shifts UTC midnight to local midnight: with UTC midnight T and
        // time_zone 28800, the window starts at T - 28800.
        long utc_start = utc_0clock - time_zone;
        long utc_end = utc_cur;
        String params = "?did=" + did + "&label=0&startTime=" + utc_start + "&endTime=" + utc_end;
        URL += params;
        // The query goes to the service; this method does not read the reply itself.
        mBridgeService.pushServerGet(URL);

    }

    /**
     * Tells the device to stop the remote file, marks playback paused so late frames are dropped,
     * and stops local audio.
     */
    private void stopPlayBack(String did) {
        Cmds.RemoteFileOp(mServiceStub, strDID, mVi, "null", 6);
        mPause = true;
        audioPlayer.AudioPlayStop();
        AudioBuffer.ClearAll();
        NativeCaller.P2PStopAudio(did);
    }

    /**
     * Sends the pause request each time and flips mPause, with the play button icon showing the
     * new state.
     */
    private void pausePlayBack(String did) {
        Cmds.RemoteFileOp(mServiceStub, strDID, mVi, "null", 20);
        if (mPause) {
            mPause = false;
            btn_play.setBackgroundResource(R.drawable.video_play_play_pressed);
        } else {
            mPause = true;
            btn_play.setBackgroundResource(R.drawable.video_play_play_normal);
        }
    }

    /**
     * Bound to btn_left; when paused it resumes at speed step 0, otherwise it advances the step 1,
     * 2, 3, 4 and wraps to 0 (step 4 goes to 5, then back to 0), and a negative step resets to 0.
     */
    private void fastForward(String did) {
        if (mPause) {
            mPause = false;
            btn_play.setBackgroundResource(R.drawable.video_play_play_pressed);
            mPlayForwardOrBackward = 0;
        } else {
            if (mPlayForwardOrBackward >= 0) {
                if (++mPlayForwardOrBackward > 4)
                    mPlayForwardOrBackward = 0;
            } else if (mPlayForwardOrBackward < 0) {
                mPlayForwardOrBackward = 0;
            }
        }
        Cmds.RemoteMediaOp(mServiceStub, strDID, mVi, "null",
                4, mPlayForwardOrBackward);
    }

    /**
     * Bound to btn_right and stepped exactly like fastForward; it differs only in the operation
     * value 2 sent with the step.
     */
    private void fastBackward(String did) {
        if (mPause) {
            mPause = false;
            btn_play.setBackgroundResource(R.drawable.video_play_play_pressed);
            mPlayForwardOrBackward = 0;
        } else {
            if (mPlayForwardOrBackward >= 0) {
                if (++mPlayForwardOrBackward > 4)
                    mPlayForwardOrBackward = 0;
            } else if (mPlayForwardOrBackward < 0) {
                mPlayForwardOrBackward = 0;
            }
        }
        Cmds.RemoteMediaOp(mServiceStub, strDID, mVi, "null",
                2, mPlayForwardOrBackward);
    }

    private void setListener() {
        snapshot_btn.setOnClickListener(this);
        record_btn.setOnClickListener(this);
        listen_btn.setOnClickListener(this);
        browse_record_files_btn.setOnClickListener(this);

        // Seeking works in seconds: the drag start is saved in mSeekCur, and on release a seek is
        // sent unless the bar moved less than two seconds forward.
        playSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                Log.d(TAG, "onStopTrackingTouch progress:" + progress);
                long cur = progress;
                // With mSeekCur 30, releasing at 30 or 31 returns early, while 32, or any value
                // below 30, sends a seek.
                if (cur >= mSeekCur && cur < mSeekCur + 2)
                    return;
                layoutConnPrompt.setVisibility(View.VISIBLE);
                // mSeek marks a seek in flight; setVideoData uses it and mSeekCur to drop frames
                // until the stream reaches the new position.
                mSeek = cur;

                // The position in seconds is multiplied by 1,000,000 before being sent.
                Cmds.RemoteFileSeek(mServiceStub, strDID, mVi, strFilePath, progress * 1000 * 1000);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mSeekCur = seekBar.getProgress();
                Log.d(TAG, "onStartTrackingTouch progress:" + seekBar.getProgress());
            }

            @Override
            public void onProgressChanged(SeekBar seekBar,
                                          int progress, boolean fromUser) {
            }
        });
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
                finish();
            }
        });
        btn_play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pausePlayBack(strDID);
            }
        });
        btn_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fastForward(strDID);
            }
        });
        btn_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fastBackward(strDID);
            }
        });
        time_axis_view_id.setOnTouchListener(time_axis_view_id);
        // Dragging the axis turns the chosen moment into two packed numbers: date as
        // y*10000+M*100+d and time as h*10000+m*100+s, so 13:05:09 is sent as 130509.
        time_axis_view_id.setOnTimeAxisViewListener(new OnTimeAxisViewListener() {
            @Override
            public void OnTimeAxisChanged(int y, int M, int d, int h, int m, int s) {
                String timeNow = String.format("%d:%02d:%02d",
                        h, m, s);
                Log.d(TAG, "set " + timeNow);
                cur_time_tv.setText(timeNow);
                // Hides the pause overlay and shows the loading prompt; mHandler hides the prompt
                // again when the first frame arrives.
                if (img_pause.getVisibility() == View.VISIBLE) {
                    img_pause.setVisibility(View.GONE);
                }
                if (layoutConnPrompt.getVisibility() != View.VISIBLE) {
                    layoutConnPrompt.setVisibility(View.VISIBLE);
                }
                // mPlayPos counts seconds since midnight; 13:05:09 gives 13*3600+5*60+9 = 47109.
                mPlayPos = h * 3600 + m * 60 + s;
                Cmds.DevRecOp(mServiceStub, strDID, mVi,
                        y * 10000 + M * 100 + d,
                        h * 10000 + m * 100 + s, 0);
            }
        });

        // Stops the current remote file, moves one day forward and shows that day's periods,
        // requesting them from the device if the day is not yet cached.
        next_day_lay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Cmds.RemoteFileOp(mServiceStub, strDID, mVi, "null", 6);
                Calendar cal = Calendar.getInstance();
                // Calendar.add rolls month and year over, so the last day of a month advances to
                // the first of the next.
                mCalendar.add(mCalendar.DAY_OF_MONTH, 1);
                // Dates are compared as yyyyMMdd integers; once the shown day reaches today the
                // next-day control is hidden, so the user cannot move past today.
                if (mCalendar.get(mCalendar.YEAR) * 10000 +
                        (mCalendar.get(mCalendar.MONTH) + 1) * 100 +
                        (mCalendar.get(mCalendar.DAY_OF_MONTH)) >=
                        cal.get(Calendar.YEAR) * 10000 +
                                (cal.get(Calendar.MONTH) + 1) * 100 +
                                cal.get(Calendar.DAY_OF_MONTH)
                ) {
                    next_day_lay.setVisibility(View.GONE);
                }
                datetime_tv.setText((mCalendar.get(mCalendar.YEAR)) + "/" +
                        (mCalendar.get(mCalendar.MONTH) + 1) + "/" +
                        (mCalendar.get(mCalendar.DAY_OF_MONTH)));
                DatePeriodBean bean = GetDatePeriodBeanFromList(
                        mCalendar.get(mCalendar.YEAR),
                        mCalendar.get(mCalendar.MONTH) + 1,
                        mCalendar.get(mCalendar.DAY_OF_MONTH));
                // The bean is added to the cache before the request so the device's reply finds it
                // in AddDatePeriodBeanList.
                if (bean == null) {
                    int date_num;
                    bean = new DatePeriodBean(mCalendar.get(mCalendar.YEAR),
                            mCalendar.get(mCalendar.MONTH) + 1,
                            mCalendar.get(mCalendar.DAY_OF_MONTH));
                    date_num = bean.GetDateNum();
                    mDatePeriodBeanList.add(bean);
                    Cmds.GetRemoteRecordInfo(mServiceStub, strDID, mVi, date_num);
                }
                time_axis_view_id.SetDatePeriodBean(bean);
                time_axis_view_id.RedrawAllPeriod();
            }
        });

        // Moves one day back; since the shown day is then before today, the next-day control is
        // shown again.
        prev_day_lay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Cmds.RemoteFileOp(mServiceStub, strDID, mVi, "null", 6);
                mCalendar.add(mCalendar.DAY_OF_MONTH, -1);
                if (next_day_lay.getVisibility() != View.VISIBLE)
                    next_day_lay.setVisibility(View.VISIBLE);
                datetime_tv.setText((mCalendar.get(mCalendar.YEAR)) + "/" +
                        (mCalendar.get(mCalendar.MONTH) + 1) + "/" +
                        (mCalendar.get(mCalendar.DAY_OF_MONTH)));
                DatePeriodBean bean = GetDatePeriodBeanFromList(
                        mCalendar.get(mCalendar.YEAR),
                        mCalendar.get(mCalendar.MONTH) + 1,
                        mCalendar.get(mCalendar.DAY_OF_MONTH));
                if (bean == null) {
                    int date_num;
                    bean = new DatePeriodBean(mCalendar.get(mCalendar.YEAR),
                            mCalendar.get(mCalendar.MONTH) + 1,
                            mCalendar.get(mCalendar.DAY_OF_MONTH));
                    date_num = bean.GetDateNum();
                    mDatePeriodBeanList.add(bean);
                    Cmds.GetRemoteRecordInfo(mServiceStub, strDID, mVi, date_num);
                }
                time_axis_view_id.SetDatePeriodBean(bean);
                time_axis_view_id.RedrawAllPeriod();
            }
        });
        // Opens a date picker starting at the shown day; a picked date after today is ignored and
        // the view stays unchanged.
        center_calendar_lay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int iyear = mCalendar.get(mCalendar.YEAR);
                int imonth = mCalendar.get(mCalendar.MONTH);
                int iday = mCalendar.get(mCalendar.DAY_OF_MONTH);
                // date指定日期控件
                DatePickerDialog dateDialog = new DatePickerDialog(
                        CloudStoragePlayBackActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker dp, int year,
                                                  int month, int dayOfMonth) {
                                // 修改日期
                                Calendar cal = Calendar.getInstance();
                                // DatePicker months are zero-based, hence month + 1 in the
                                // yyyyMMdd comparison.
                                if (year * 10000 + (month + 1) * 100 + dayOfMonth <=
                                        cal.get(Calendar.YEAR) * 10000 +
                                                (cal.get(Calendar.MONTH) + 1) * 100 +
                                                cal.get(Calendar.DAY_OF_MONTH)) {
                                    mCalendar.set(mCalendar.YEAR, year);
                                    mCalendar.set(mCalendar.MONTH, month);
                                    mCalendar.set(mCalendar.DAY_OF_MONTH, dayOfMonth);
                                    // The next-day control is shown only for days strictly before
                                    // today. Picking today hides it.
                                    if (year * 10000 + (month + 1) * 100 + dayOfMonth <
                                            cal.get(Calendar.YEAR) * 10000 +
                                                    (cal.get(Calendar.MONTH) + 1) * 100 +
                                                    cal.get(Calendar.DAY_OF_MONTH)) {
                                        if (next_day_lay.getVisibility() != View.VISIBLE)
                                            next_day_lay.setVisibility(View.VISIBLE);
                                    } else {
                                        next_day_lay.setVisibility(View.GONE);
                                    }
                                    datetime_tv.setText((year) + "/" +
                                            (month + 1) + "/" +
                                            (dayOfMonth));
                                    DatePeriodBean bean = GetDatePeriodBeanFromList(
                                            year,
                                            month + 1,
                                            dayOfMonth);
                                    if (bean == null) {
                                        int date_num;
                                        bean = new DatePeriodBean(year,
                                                month + 1,
                                                dayOfMonth);
                                        date_num = bean.GetDateNum();
                                        mDatePeriodBeanList.add(bean);
                                        Cmds.GetRemoteRecordInfo(mServiceStub, strDID, mVi, date_num);
                                    }
                                    time_axis_view_id.SetDatePeriodBean(bean);
                                    time_axis_view_id.RedrawAllPeriod();
                                }
                            }
                        }, iyear, imonth, iday);
                dateDialog.show();
            }
        });
    }

    /**
     * Splits seconds since midnight into h:mm:ss for the label and moves the axis cursor; 3725
     * seconds shows as 1:02:05.
     */
    private void SetPlayPos(int pos_sec) {
        Log.d(TAG, "pos_sec:" + pos_sec);
        mPlayPos = pos_sec;
        int h = mPlayPos / 3600;
        int m = (mPlayPos % 3600) / 60;
        int s = (mPlayPos % 3600) % 60;
        String timeNow = String.format("%d:%02d:%02d",
                h, m, s);
        Log.d(TAG, "set " + timeNow);
        cur_time_tv.setText(timeNow);
        time_axis_view_id.SetCurPos(mPlayPos);
    }

    /**
     * Stops playback and clears pending frame messages on a background thread, then finishes the
     * activity.
     */
    private void exit() {
        new Thread(new Runnable() {
            public void run() {
                stopPlayBack(strDID);
                mHandler.removeCallbacksAndMessages(null);
            }
        }).start();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.snapshot_btn: {
                // The flag is set and then cleared before the save is posted, so one tap triggers
                // at most one save.
                shouldSnapshot = true;
                //快照
                final Bitmap bmpbak = playback_img.getBitmapFromKeyFrame(mHWDecode);
                if (null != bmpbak) {
                    if (shouldSnapshot) {
                        shouldSnapshot = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                savePicToSDcard(bmpbak);
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CloudStoragePlayBackActivity.this,
                                    getResources().getString(R.string.ptz_takepic_fail),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            }
            case R.id.record_btn: {
                // Toggles isRecording and the button icon.
                isRecording = !isRecording;
                record_btn.setBackgroundResource(isRecording ? R.mipmap.takevideo_press : R.mipmap.takevideo_grey);
                break;
            }
            case R.id.listen_btn: {
                // When is_speaker_out is false, setAudioData drops every audio chunk.
                is_speaker_out = !is_speaker_out;
                listen_btn.setBackgroundResource(is_speaker_out ? R.drawable.ear_phone_press : R.drawable.ear_phone);
                break;
            }
            // Stops playback and decoding, then opens the recorded-file list for the shown day
            // under the device's disk path.
            case R.id.settimg_iv: {
                stopPlayBack(strDID);
                playback_img.stop();
                int iyear = mCalendar.get(mCalendar.YEAR);
                int imonth = mCalendar.get(mCalendar.MONTH);
                int iday = mCalendar.get(mCalendar.DAY_OF_MONTH);
                // Builds a four-digit year and two-digit month joined together, then a slash and a
                // two-digit day, for example "YYYYMM/DD".
                String strDate = String.format("%04d%02d/%02d", iyear, imonth + 1, iday);
                Intent intent = new Intent(this, RemoteVideoListActivity.class);
                intent.putExtra("cameraid", mCameraParamsBean.getDid());
                intent.putExtra("path", mIPCNetRecordCfg_st.DiskInfo.Path + "/" + strDate);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // exit already calls finish; super.onBackPressed then finishes through the normal back
        // path.
        exit();
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The bars toggle only in landscape. isPortrait flips on every configuration change.
        if (isPortrait) {
            return false;
        } else
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each press in landscape flips the top and bottom bars between shown and
                    // hidden, with isShow holding the current state.
                    if (isShow) {
                        isShow = false;
                        top.setVisibility(View.GONE);
                        bottom.setVisibility(View.GONE);
                    } else {
                        isShow = true;
                        top.setVisibility(View.VISIBLE);
                        bottom.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }

        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        Log.e(TAG, "onDown-------------");
        if (isShow) {
            isShow = false;
            top.setVisibility(View.GONE);
            bottom.setVisibility(View.GONE);
        } else {
            isShow = true;
            top.setVisibility(View.VISIBLE);
            bottom.setVisibility(View.VISIBLE);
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

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets touch events continue to the view's own handling.
        return false;
    }

    /**
     * Reads the camera name and id from the launching intent and looks up that camera's
     * parameters, whose oldProtocal flag shapes the configuration request in onCreate.
     */
    private void getDataFromOther() {
        Intent intent = getIntent();
        strName = intent.getStringExtra("camera_name");
        strDID = intent.getStringExtra("cameraid");
        mCameraParamsBean = BridgeService.getCameraBean(strDID);
    }

    /**
     * Binds the views and fills the static labels; the duration label and seek-bar maximum come
     * from mDuration, so the default 10 gives "00:00:10" and a range of 0 to 10.
     */
    private void findView() {
        playback_img = (LiveStreamVideoView) findViewById(R.id.playback_img);
        dragImageView = (DragImageView) findViewById(R.id.showimageview1);
        img_pause = (ImageView) findViewById(R.id.img_pause);
        layoutConnPrompt = (LinearLayout) findViewById(R.id.layout_connect_prompt);
        playSeekBar = (SeekBar) findViewById(R.id.playback_seekbar);
        currenttime = (TextView) findViewById(R.id.currenttime);
        sumtime = (TextView) findViewById(R.id.sumtime);
        showtftime = (TextView) findViewById(R.id.showvideotimetf);
        showtftime.setText(getTime(videotime));
        btnBack = (ImageButton) findViewById(R.id.back);
        btn_play = (Button) findViewById(R.id.btn_play);
        btn_right = (Button) findViewById(R.id.btn_right);
        btn_left = (Button) findViewById(R.id.btn_left);
        playback_title = (TextView) findViewById(R.id.playback_title);
        datetime_tv = (TextView) findViewById(R.id.datetime_tv);
        cur_time_tv = (TextView) findViewById(R.id.cur_time_tv);
        next_day_lay = findViewById(R.id.next_day_lay);
        prev_day_lay = findViewById(R.id.prev_day_lay);
        center_calendar_lay = findViewById(R.id.center_calendar_lay);
        browse_record_files_btn = (Button) findViewById(R.id.settimg_iv);
        snapshot_btn = (ImageButton) findViewById(R.id.snapshot_btn);
        record_btn = (ImageButton) findViewById(R.id.record_btn);
        listen_btn = (ImageButton) findViewById(R.id.listen_btn);
        time_axis_view_id = (TimeAxisView) findViewById(R.id.time_axis_view_id);

        fl_playback = (LinearLayout) findViewById(R.id.fl_playback);
        // Shows the text after the last slash of the path as the title.
        if (strFilePath != null)
            playback_title.setText(
                    strFilePath.substring(
                            strFilePath.lastIndexOf("/") + 1));
        int h = mDuration / 3600;
        int m = (mDuration / 60) % 60;
        int s = mDuration % 60;
        String timeNow = df.format(h) + ":" + df.format(m) + ":" + df.format(s);
        sumtime.setText(timeNow);
        playSeekBar.setMax(mDuration);
        top = (RelativeLayout) findViewById(R.id.top);
        bottom = (RelativeLayout) findViewById(R.id.bottom);
    }

    /**
     * Returns its argument unchanged.
     */
    private String getTime(String videotime) {
        return videotime;
    }

    /**
     * isPortrait is flipped on every configuration change rather than read from newConfig, so it
     * stays correct only if each change really alternates orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isPortrait = !isPortrait;
        // Landscape goes full screen; portrait clears full screen and no-limits layout, restores
        // the playback area to fill its parent and makes sure both bars are visible again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            fl_playback.setLayoutParams(params);

            if (top.getVisibility() != View.VISIBLE)
                top.setVisibility(View.VISIBLE);
            if (bottom.getVisibility() != View.VISIBLE)
                bottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs each P2P reply on the thread that created it; text that is not valid JSON is logged and
     * dropped.
     */
    private Handler P2PMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            int msgId = msg.what;
            String jsonStr = data.getString("json");
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject == null)
                return;
            switch (msgId) {
                case 0:
                    break;
                case 1073: {
                    // When the device configuration parses, the shown day's periods are requested
                    // and the reply counter is reset.
                    if (mIPCNetRecordCfg_st.parseJSON(jsonObject)) {
                        Calendar cal = mCalendar;
                        int date = cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
                        Cmds.GetRemoteRecordInfo(mServiceStub, strDID, mVi, date);
                        cnt = 0;
                    }
                    break;
                }
                case 1075: {
                    try {
                        // The reply holds RecInfo with a channel, a yyyyMMdd date and a period
                        // array; each entry's start, end and type go into the cached bean for that
                        // date.
                        JSONObject RecInfo = jsonObject.getJSONObject("RecInfo");
                        int vi = RecInfo.getInt("vi");
                        int date = RecInfo.getInt("date");
                        JSONArray period = RecInfo.getJSONArray("period");
                        // cnt only counts period replies since the last configuration reply and is
                        // used in the log.
                        cnt++;
                        Log.d(TAG, "vi" + vi + " date:" + date + " cnt:" + cnt);
                        for (int i = 0; i < period.length(); i++) {
                            JSONObject obj = period.getJSONObject(i);
                            int start = obj.getInt("start");
                            int end = obj.getInt("end");
                            int type = obj.getInt("type");
                            AddDatePeriodBeanList(date, type, start, end);
                        }
                        // Replies for days other than the one on the axis are cached without a
                        // redraw, so switching to that day later shows them right away.
                        if (time_axis_view_id.GetCurPeriodDate() == date)
                            time_axis_view_id.RedrawAllPeriod();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * The incoming frame type goes into setVideoData's type parameter, while 0 goes into its
     * h264type parameter and so becomes the message's what value.
     */
    @Override
    public void callBackH264Data(String did, byte[] h264, int h264type, int h264len, int width, int height, long nType) {
        Log.i(TAG, "callBackH264Data len:" + h264len + " buflen:" + h264.length + " width:" + width + " height:" + height + " type:" + h264type + " time:" + nType);
        setVideoData(did, h264, 0, h264len, width, height, h264type, nType);
    }

    /**
     * Drops frames while paused or while a seek is settling, then sends frame details to mHandler
     * for the clock and hands the frame to the decoder view.
     */
    @Override
    public void setVideoData(String did, byte[] h264, int h264type, int h264len, final int width, final int height, final int type, final long nType) {
        Log.i(TAG, "setVideoData len:" + h264len + " buflen:" + h264.length + " width:" + width + " height:" + height + " type:" + type + " time:" + nType);
        if (mPause)
            return;
        // After a forward seek from mSeekCur 30, frames timed below 35 are dropped; after a
        // backward seek, frames above 25 are dropped. The first frame that passes clears mSeek,
        // and a seek to second 0 never enters this check.
        if (mSeek > 0) {
            if (mSeek > mSeekCur) {
                if (nType < mSeekCur + 5)
                    return;
            } else {
                if (nType > mSeekCur - 5)
                    return;
            }
            mSeek = -1L;
        }
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt("height", height);
        data.putInt("width", width);
        data.putInt("len", h264len);
        // The timestamp is cast to int before being stored as a long.
        data.putLong("time", (int) nType);
        data.putInt("type", type);
        msg.obj = h264;
        msg.setData(data);
        msg.what = h264type;
        mHandler.sendMessage(msg);
        playback_img.setVideoData(did, h264, 1, h264len, width, height, type);
    }

    @Override
    public void setAudioData(byte[] pcm, int len, int type) {
        // Audio is queued only while speaker output is selected and the player is running.
        if (!is_speaker_out)
            return;
        if (audioPlayer.isAudioPlaying() == false)
            return;
        // Each chunk gets a head carrying its length and the start code, then joins the buffer
        // that AudioPlayer drains.
        CustomBufferHead head = new CustomBufferHead();
        CustomBufferData data = new CustomBufferData();

        head.length = len;
        head.startcode = AUDIO_BUFFER_START_CODE;

        data.head = head;
        data.type = type;
        data.data = pcm;

        AudioBuffer.addData(data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Native stop calls run on a background thread so onDestroy does not block on them.
        new Thread(new Runnable() {
            public void run() {
                NativeCaller.StopPlayBack(strDID);
                NativeCaller.P2PStopAudio(strDID);
            }
        }).start();
        playback_img.stop();

        // The database is opened lazily by savePicToSDcard, so it may still be null here.
        if (dbUtil != null) {
            dbUtil.close();
            dbUtil = null;
        }

        audioPlayer.AudioPlayStop();
        AudioBuffer.ClearAll();

        // Both registrations are removed so the service stops calling into this destroyed
        // activity.
        mBridgeService.unbindSetNull(mServiceStub);
        mBridgeService.unbindSetNull("PlayBackActivity");
        Log.d(TAG, "PlayBackActivity  onDestroy()");
    }

    private int cnt = 0;
    /**
     * Last timestamp passed to SetPlayPos; several frames share a second, and only a change of
     * second moves the axis.
     */
    private long mPlayedTimePos = 0;
    /**
     * Handles frame messages on the thread that created it: hides the loading prompt on the first
     * frame after it was shown, stores the frame details and updates the clock and seek bar.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (layoutConnPrompt.getVisibility() == View.VISIBLE) {
                layoutConnPrompt.setVisibility(View.GONE);
                if (img_pause.getVisibility() == View.VISIBLE)
                    img_pause.setVisibility(View.GONE);
            }
            Bundle data = msg.getData();
            videodata = (byte[]) msg.obj;
            nVideoWidth = data.getInt("width");
            nVideoHeight = data.getInt("height");
            videoDataLen = data.getInt("len");
            long time = data.getLong("time");
            data.getInt("type");
            // Splits the timestamp in seconds, so 125 shows as 00:02:05.
            int h = (int) (time / 3600);
            int m = (int) ((time / 60) % 60);
            int s = (int) (time % 60);
            if (mPlayedTimePos != time) {
                SetPlayPos((int) time);
                mPlayedTimePos = time;
            }

            String strCurTime = df.format(h) + ":" + df.format(m) + ":" + df.format(s);
            currenttime.setText(strCurTime);
            playSeekBar.setProgress((int) time);
        }
    };

    /**
     * -1 means no seek is in flight; otherwise it holds the target second until the stream reaches
     * it.
     */
    private long mSeek = -1;
    /**
     * Seek-bar position when the user started dragging; both the release check and the frame
     * filter compare against it.
     */
    private long mSeekCur = -1;

    /**
     * Fetches a URL with HttpUtils off the main thread and classifies the reply by the URL's last
     * path segments; an empty or null reply shows a fixed message dialog.
     */
    private class NewsGetAsyncTask extends AsyncTask<String, Void, String> {
        private String mUrl;

        public NewsGetAsyncTask(String url) {
            this.mUrl = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            Log.d(TAG, "mUrl:" + mUrl);
            Log.d(TAG, "params[0]=" + params[0]);
            // params[0] is passed as the request data along with the URL, with utf-8 as the
            // encoding.
            return HttpUtils.getData(mUrl, params[0], null, "utf-8");

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && !result.equals("")) {
                // The operation name is the last path segment; when the segment before it is
                // "report" and the last one starts with "list", it becomes "report_list", so a URL
                // ending in "/report/list" yields "report_list".
                int idx = mUrl.lastIndexOf('/');
                String operateStr = "";
                operateStr = mUrl.substring(mUrl.
                        lastIndexOf('/') + 1);
                String masterOperateStr = "null";
                if (idx > 0) {
                    int idx2 = mUrl.lastIndexOf('/', idx - 2);
                    masterOperateStr = mUrl.substring(idx2 + 1, idx);
                    if (masterOperateStr.contentEquals("report")
                            && operateStr.startsWith("list"))
                        operateStr = "report_list";
                }
                Log.e(TAG, "operateStr:" + operateStr + " jsonstr:" + result + " masterOperateStr:" + masterOperateStr);
                // Parse failures here only print a stack trace.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    jsonObject.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else
                MessageDialog.showCustomMessageOKNoTitle(
                        CloudStoragePlayBackActivity.this,
                        "\u670d\u52a1\u5668\u7e41\u5fd9,\u8bf7\u91cd\u8bd5");
        }
    }

    /**
     * Adds one period to every cached bean whose date matches; if no bean for that date is cached,
     * the period is discarded.
     */
    private void AddDatePeriodBeanList(int date_num, int type, int start, int end) {
        for (DatePeriodBean bean : mDatePeriodBeanList) {
            if (bean.GetDateNum() == date_num) {
                // A period whose start is after its end is kept only when end is below 560, in
                // which case end becomes 240000; for example 235500 to 30 becomes 235500 to
                // 240000, while 235500 to 600 is dropped.
                if (start > end) {
                    Log.e(TAG, "period error! fix it:" + start + "-" + end);
                    if (end / 10000 == 0 && end < 560) {
                        end = 240 * 1000;
                        Log.e(TAG, "fix end to " + end);
                    } else {
                        Log.e(TAG, "drop this period!");
                        // Returning here skips the remaining beans as well.
                        return;
                    }
                }
                // Type 0 goes to the common record list, 1 to the motion alarm list and any other
                // value to the sound alarm list.
                if (type == 0) {
                    bean.AddCommonRecordTimePeriod(start, end);
                } else if (type == 1) {
                    bean.AddMoveAlarmRecordTimePeriod(start, end);
                } else {
                    bean.AddSoundAlarmRecordTimePeriod(start, end);
                }
            }
        }
    }

    /**
     * Returns the first cached bean with this yyyyMMdd date, or null when the day has not been
     * requested.
     */
    private DatePeriodBean GetDatePeriodBeanFromList(int date_num) {
        for (DatePeriodBean bean : mDatePeriodBeanList) {
            if (bean.GetDateNum() == date_num)
                return bean;
        }
        return null;
    }

    /**
     * Packs the parts as y*10000+M*100+d with M counted from 1, matching GetDateNum, and returns
     * the first match or null.
     */
    private DatePeriodBean GetDatePeriodBeanFromList(int y, int M, int d) {
        int date_num = y * 10000 + M * 100 + d;
        for (DatePeriodBean bean : mDatePeriodBeanList) {
            if (bean.GetDateNum() == date_num)
                return bean;
        }
        return null;
    }

    private int mPlayPos = 0;
    /**
     * Sets the seek-bar maximum and the total-time label in findView.
     */
    private int mDuration = 10;// in seconds
    private boolean isShow = true;
    private boolean isRecording = false;
    Bitmap snapshotBmp = null;
    private boolean shouldSnapshot = false;
    Bitmap bitmap = null;
    Bitmap bmp = null;

    /**
     * Formats the current time as yyyy-MM-dd_HH_mm_ss; it names the picture file and is the key
     * for counting pictures taken in the same second.
     */
    private static String getStrDate() {

        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
        return formatter.format(date);

    }


    /**
     * Saves the bitmap as a JPEG in the app's external files directory, records it through
     * BridgeService and broadcasts a media-change intent; synchronized so two saves cannot
     * interleave their count and write.
     */
    private synchronized void savePicToSDcard(Bitmap bitmap) {
        String strDate = getStrDate();
        if (dbUtil == null)
            dbUtil = new DatabaseUtil(this);
        dbUtil.open();
        Cursor cursor = dbUtil.queryVideoOrPictureByDate(strDID,
                strDate,
                "picture");
        Log.d(TAG, "takepicture cursor.size:" + cursor.getCount());
        // The serial is one more than the pictures already stored for this camera under the same
        // timestamp, so with two existing the file is named strDate + "_3" + strDID + ".jpg".
        int seri = cursor.getCount() + 1;
        Log.d(TAG, "takepicture seri:" + seri);
        Log.d(TAG, "takepicture strDate:" + strDate);
        cursor.close();
        FileOutputStream fos = null;
        try {
            File videofile = getExternalFilesDir("/ipcam/takepic");
            if (!videofile.exists())
                videofile.mkdirs();
            File file = new File(videofile, strDate + "_" + seri + strDID + ".jpg");
            fos = new FileOutputStream(file);
            // Quality 100 keeps the most detail; the record, broadcast and success toast happen
            // only when compress reports success.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                fos.flush();
                Log.d(TAG, "takepicture success");
                mBridgeService.createVideoOrPic(strDID,
                        "picture",
                        file.getAbsolutePath(), strDate);
                Intent intent = new Intent("camera_media_change");
                intent.putExtra("cameraid", strDID);
                sendBroadcast(intent);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CloudStoragePlayBackActivity.this,
                                getResources().getString(R.string.ptz_takepic_ok),
                                Toast.LENGTH_SHORT).show();
                    }
                });

            }
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CloudStoragePlayBackActivity.this,
                            getResources().getString(R.string.ptz_takepic_fail),
                            Toast.LENGTH_SHORT).show();
                }
            });
            Log.d(TAG, "exception:" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Decoding stops while the activity is not visible; onResume starts it again.
        playback_img.stopDecoder();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is repeated because another screen may have made itself the service's
        // receiver while this one was paused.
        if (mBridgeService != null) {
            mBridgeService.setPlayBackVideo(this);
            mBridgeService.setMediaStreamReciver(this);
            playback_img.startDecode();
            // startPlayBack does not read its filePath argument, so the empty string only fills
            // the parameter.
            startPlayBack(strDID, "");
        }
        mPause = false;
    }

}
