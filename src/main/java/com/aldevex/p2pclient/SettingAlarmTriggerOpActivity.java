/*
 * Edits a camera's alarm trigger settings (snapshot on alarm, recording on alarm, alarm sound) on
 * a private working copy and writes them back only on confirm. getDataFromOther copies the bridge
 * service's current configuration into mAlarmTriggerOperation. initView maps that copy onto
 * toggles and seek bars, and the listeners change only the copy until the ok view copies every
 * field back and finishes with result 100. A press-and-hold button records an AMR clip and sends
 * it to the camera, and the file transfer callback stops the send once progress reaches 100.
 * onCreate registers the service stub and transfer callback, and onDestroy unbinds the stub.
 */
package com.aldevex.p2pclient;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import fenzhi.nativecaller.NativeCaller;

import java.io.File;
import java.io.IOException;

import object.p2pipcam.bean.JSONStructProtocal;
import object.p2pipcam.utils.Cmds;
import object.p2pipcam.utils.ServiceStub;
import object.p2pipcam.utils.TransferFileProgressCallbackInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingAlarmTriggerOpActivity extends Activity implements View.OnClickListener, TransferFileProgressCallbackInterface{
	/**
	 * Log tag used by every Log call here except the ones in getStatusBarHeight and in the OVER
	 * branch of mHandler.
	 */
	private String TAG = "AlarmTriggerOp...";
	/**
	 * Message codes handled by mHandler.
	 */
	private static final int END = 1;
	private static final int OVER = 3;
	private static final int TIMEOUT = 4;
	private String strDID;
	private ImageButton btnCancel;
	private Button btnOk;
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		}
	};
	/**
	 * Closes the progress dialog unless an OVER message has already set successFlag; the isShowing
	 * check makes a run after the dialog is gone do nothing.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if(!successFlag && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
	};
	private ProgressDialog scanDialog;
	/**
	 * Outcome code read by the OVER case of mHandler.
	 */
	private int result;
	private ProgressDialog progressDialog;
	private View alarm_snapshot_lay;
	private View snapshot_num_lay;
	private PopupWindow popupWindow;
	private TextView snapshot_num_tv;
	private SeekBar snapshot_num_sb;
	private View snapshot_interval_lay;
	private SeekBar snapshot_interval_sb;
	private Button alarm_snapshot_btn;
	private Button alarm_record_btn;
	private View rec_len_lay;
	private TextView snapshot_interval_tv;
	private SeekBar rec_len_sb;
	private TextView rec_len_tv;
	private View alarm_record_lay;
	private SeekBar pre_rec_len_sb;
	private TextView pre_rec_len_tv;
	private View pre_rec_len_lay;
    /**
     * Reused across presses: each ACTION_DOWN resets it or creates a new one, and each ACTION_UP
     * or ACTION_CANCEL releases it and sets it back to null.
     */
    private MediaRecorder recorder = null;
	private MediaPlayer player;
	/**
	 * Path of the last recorded clip; it stays null until the record button is first pressed,
	 * which keeps the play button from doing anything before then.
	 */
	private String voicePath = null;
	/**
	 * Wall-clock start of the current recording in milliseconds, compared on release against the
	 * 1000 ms minimum.
	 */
	private long time;
	private View alarm_audio_lay;
	private Button alarm_audio_enable_cbx_btn;
	private Button press_to_record_alarm_audio_btn;
	private Button play_alarm_audio_btn;
	private Button restore_alarm_audio_btn;
	private JSONStructProtocal mJSONStructProtocal = new JSONStructProtocal();
	/**
	 * Working copy edited by this screen; the inner struct needs an enclosing JSONStructProtocal
	 * instance, hence the qualified new on mJSONStructProtocal.
	 */
	JSONStructProtocal.IPCNetAlarmTriggerOperation_st mAlarmTriggerOperation = mJSONStructProtocal.new IPCNetAlarmTriggerOperation_st();
	
	/**
	 * Read once from the static instance when the activity object is constructed, so the service
	 * must already exist by then; onCreate calls into it without a null check.
	 */
	private BridgeService mBridgeService = BridgeService.mSelf;
	/**
	 * Receives device messages for this screen and re-posts each one to P2PMsgHandler. The
	 * Message's what is the message code and its bundle holds the payload under "json", so the
	 * handling runs on the main thread, where that handler was created.
	 */
	private ServiceStub mServiceStub = new ServiceStub(){
		@Override
		public void onMessageRecieve(String did, int msg, String data) {
			Log.d(TAG, "msg:"+msg);
			Bundle bundle = new Bundle();
            Message message = P2PMsgHandler.obtainMessage();
            message.what = msg;
            bundle.putString("json", data);
            message.setData(bundle);
            P2PMsgHandler.sendMessage(message);
		}
	};
	
	/**
	 * Parses the "json" payload. A payload that fails to parse is logged and dropped, and a parsed
	 * one leads to no further action in this handler.
	 */
	private Handler P2PMsgHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {   //处理信息
			Bundle b = msg.getData();
			int p2pType = msg.what;		
			String json = b.getString("json");
			JSONObject jsonObj = null;
			try {
				jsonObj = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}	
			if(jsonObj == null)
				return;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getDataFromOther runs before any view exists; if the shared configuration is missing it
		// calls finish(), but onCreate still goes on and builds the views from the default-valued
		// working copy.
		super.onCreate(savedInstanceState);
		getDataFromOther();
	    // requestWindowFeature has to come before setContentView, otherwise Android throws an
	    // AndroidRuntimeException.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    Window window = this.getWindow(); 
	    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 设置透明状态栏,这样才能让 ContentView 向上  
	    ViewGroup rootLayout = (ViewGroup)window.getDecorView(); // 应用窗口的根布局，包含TitleView和内容布局  
	    // 获取自定义View，并设置高度为状态栏高度  
	    View statusBarTintView = new View(this);  
	    // The tint view is exactly as tall as the status bar, so with the translucent flag it sits
	    // behind the status bar and colours it with color_top_bg.
	    statusBarTintView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,getStatusBarHeight(this)));  
	    statusBarTintView.setBackgroundColor(getResources().getColor(R.color.color_top_bg));  
	    // 添加自定义View到根布局  
	    rootLayout.addView(statusBarTintView);
	    setContentView(R.layout.setting_alarm_trigger_op_activity);
	    
	    // Spinner dialog; its key listener in setListener stops the back key from closing it.
	    progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
		progressDialog.setMessage(getString(R.string.eth_getparams));
		// findView must run first, because setListener and initView dereference the views it looks
		// up.
		findView();
	    setListener();
	    initView();
	    // A single player is reused for every playback and released in onDestroy.
	    player = new MediaPlayer();
	    
		// Routes device messages and file transfer progress for this screen to mServiceStub and
		// TransferFileProgressCallback.
		mBridgeService.setServiceStub(mServiceStub);
		mBridgeService.setTransferFileProgressCallback(this);
	}

	/**
	 * Looks up the platform's status_bar_height dimension by name and returns it in whole pixels;
	 * if the lookup yields id 0, getDimensionPixelOffset throws Resources.NotFoundException.
	 */
	private static int getStatusBarHeight(Activity activity) {  
        Resources resources = activity.getResources();  
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");  
        Log.e("TAG", resourceId + " -> " + resources.getDimensionPixelOffset(resourceId));  
        return resources.getDimensionPixelOffset(resourceId);  
 
	}
	
	/**
	 * Copies the working copy onto the controls; each enable flag picks the button drawable and
	 * shows or hides its detail panel.
	 */
	private void initView() {
		alarm_snapshot_btn.setBackgroundResource(mAlarmTriggerOperation.SnapCfg.Enable ? R.drawable.btn_enable : R.drawable.btn_disable);
		alarm_snapshot_lay.setVisibility(mAlarmTriggerOperation.SnapCfg.Enable ? View.VISIBLE : View.GONE);
		alarm_record_btn.setBackgroundResource(mAlarmTriggerOperation.RecCfg.Enable ? R.drawable.btn_enable : R.drawable.btn_disable);
		alarm_record_lay.setVisibility(mAlarmTriggerOperation.RecCfg.Enable ? View.VISIBLE : View.GONE);
		alarm_audio_enable_cbx_btn.setBackgroundResource(mAlarmTriggerOperation.AlarmAudio.Enable ? R.drawable.btn_enable : R.drawable.btn_disable);
		alarm_audio_lay.setVisibility(mAlarmTriggerOperation.AlarmAudio.Enable ? View.VISIBLE : View.GONE);
		Log.d(TAG, "PicNum:"+mAlarmTriggerOperation.SnapCfg.PicNum);
		// The clamp changes the working copy itself, so a stored PicNum of 0 is saved as 1 on ok
		// even if the bar is never touched; the bar then covers 1 to 5, the same as its listener
		// allows.
		if(mAlarmTriggerOperation.SnapCfg.PicNum < 1) mAlarmTriggerOperation.SnapCfg.PicNum = 1;
		snapshot_num_sb.setMax(5);
		snapshot_num_sb.setProgress(mAlarmTriggerOperation.SnapCfg.PicNum);
		snapshot_num_tv.setText(""+mAlarmTriggerOperation.SnapCfg.PicNum);
		snapshot_interval_sb.setMax(1500);
		// The bar's zero point is 500, so progress = Interval - 500 and the bar covers 500 to
		// 2000; e.g. Interval 800 gives progress 300, while a stored 200 puts the bar at 0 (500)
		// and the label still shows 200.
		int snapInterval = 500;
		snapInterval = mAlarmTriggerOperation.SnapCfg.Interval < 500 ? 500: mAlarmTriggerOperation.SnapCfg.Interval;
		snapshot_interval_sb.setProgress(snapInterval - 500);
		snapshot_interval_tv.setText(""+mAlarmTriggerOperation.SnapCfg.Interval);
		Log.d(TAG, "RecTime:"+mAlarmTriggerOperation.RecCfg.RecTime + " UploadCfg.Local:"+ mAlarmTriggerOperation.RecCfg.UploadCfg.Local);
		// Same kind of clamp for recording length: anything below 5 becomes 5 in the working copy,
		// and the bar spans 0 to 60 with its listener raising values under 5 back to 5.
		if(mAlarmTriggerOperation.RecCfg.RecTime < 5) mAlarmTriggerOperation.RecCfg.RecTime = 5;
		rec_len_sb.setMax(60);
		rec_len_tv.setText(""+mAlarmTriggerOperation.RecCfg.RecTime);
		rec_len_sb.setProgress(mAlarmTriggerOperation.RecCfg.RecTime);
		// Pre-recording length has no lower clamp; the bar and label both take PreRecTime
		// directly, in the range 0 to 15.
		pre_rec_len_sb.setMax(15);
		pre_rec_len_tv.setText(""+mAlarmTriggerOperation.RecCfg.PreRecTime);
		pre_rec_len_sb.setProgress(mAlarmTriggerOperation.RecCfg.PreRecTime);
	}

	@Override
	protected void onPause() {
		// Chooses the out_to_right / in_from_left animation pair for the transition that is
		// pausing this screen.
		overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		super.onPause();
	}

	/**
	 * Reads the camera id from the "cameraid" extra and copies the shared configuration into the
	 * working copy field by field, so edits here leave the shared object untouched until ok is
	 * pressed.
	 */
	private void getDataFromOther(){
		Intent intent = getIntent();
		strDID = intent.getStringExtra("cameraid");
		JSONStructProtocal.IPCNetAlarmTriggerOperation_st ao = BridgeService.mSelf.getCurAlarmTriggerOperation();
		// With no shared configuration there is nothing to edit: the screen finishes and the
		// working copy keeps its defaults.
		if(ao == null){
			Log.e(TAG, "tmcfgArray is null!");
			finish();
			return;
		}
		mAlarmTriggerOperation.SnapCfg.Enable = ao.SnapCfg.Enable;
		mAlarmTriggerOperation.SnapCfg.PicNum = ao.SnapCfg.PicNum;
		mAlarmTriggerOperation.SnapCfg.Interval = ao.SnapCfg.Interval;
		mAlarmTriggerOperation.SnapCfg.UploadCfg.Local = ao.SnapCfg.UploadCfg.Local;
		mAlarmTriggerOperation.SnapCfg.UploadCfg.FTP = ao.SnapCfg.UploadCfg.FTP;
		mAlarmTriggerOperation.SnapCfg.UploadCfg.Email = ao.SnapCfg.UploadCfg.Email;
		mAlarmTriggerOperation.SnapCfg.UploadCfg.Cloud = ao.SnapCfg.UploadCfg.Cloud;
		mAlarmTriggerOperation.SnapCfg.UploadCfg.P2P = ao.SnapCfg.UploadCfg.P2P;

		mAlarmTriggerOperation.RecCfg.Enable = ao.RecCfg.Enable;
		mAlarmTriggerOperation.RecCfg.RecTime = ao.RecCfg.RecTime;
		mAlarmTriggerOperation.RecCfg.PreRecTime = ao.RecCfg.PreRecTime;
		mAlarmTriggerOperation.RecCfg.UploadCfg.Local = ao.RecCfg.UploadCfg.Local;
		mAlarmTriggerOperation.RecCfg.UploadCfg.FTP = ao.RecCfg.UploadCfg.FTP;
		mAlarmTriggerOperation.RecCfg.UploadCfg.Email = ao.RecCfg.UploadCfg.Email;
		mAlarmTriggerOperation.RecCfg.UploadCfg.Cloud = ao.RecCfg.UploadCfg.Cloud;
		mAlarmTriggerOperation.RecCfg.UploadCfg.P2P = ao.RecCfg.UploadCfg.P2P;

		// IOCfg and PresetInfo are not editable on this screen; copying them in here and back out
		// on ok keeps them unchanged in the shared object. AlarmAudio carries only Enable.
		mAlarmTriggerOperation.IOCfg.AlarmLevel = ao.IOCfg.AlarmLevel;
		mAlarmTriggerOperation.IOCfg.Delay = ao.IOCfg.Delay;
		mAlarmTriggerOperation.IOCfg.Enable = ao.IOCfg.Enable;
		mAlarmTriggerOperation.PresetInfo.PresetId = ao.PresetInfo.PresetId;
		mAlarmTriggerOperation.PresetInfo.PresetName = ao.PresetInfo.PresetName;
		mAlarmTriggerOperation.AlarmAudio.Enable = ao.AlarmAudio.Enable;
	}

	/**
	 * Wires every control. The seek bar listeners write to the working copy only in
	 * onStopTrackingTouch, so a value is taken when the finger lifts, and programmatic setProgress
	 * calls never change the working copy.
	 */
	private void setListener() {
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// Consuming KEYCODE_BACK keeps the back key from dismissing the progress dialog; every
		// other key is passed on.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_BACK){  
			    	return true; 
			    }else 	{
			    	return false;
				}
			}
		});
		findViewById(R.id.alarm_snapshot_push_lay).setOnClickListener(this);
		findViewById(R.id.alarm_snapshot_btn).setOnClickListener(this);
		findViewById(R.id.alarm_record_btn).setOnClickListener(this);
		findViewById(R.id.alarm_snapshot_num_lay).setOnClickListener(this);
		snapshot_num_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress 0 is raised to 1, keeping PicNum within 1 to 5; e.g. releasing at 0
				// stores and labels 1 while the thumb stays at 0.
				int num = snapshot_num_sb.getProgress();
				if(num < 1){
					num = 1;
				}
				mAlarmTriggerOperation.SnapCfg.PicNum = num;
				snapshot_num_tv.setText(""+num);		
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {	
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {	
			}
		});
		findViewById(R.id.snapshot_num_ok).setOnClickListener(this);
		findViewById(R.id.snapshot_interval_ok).setOnClickListener(this);
		snapshot_interval_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The progress is offset by 500 to match initView: progress 0 stores 500 and
				// progress 1500 stores 2000.
				int interval = snapshot_interval_sb.getProgress();
				interval += 500;
				snapshot_interval_tv.setText(""+interval);
				mAlarmTriggerOperation.SnapCfg.Interval = interval;			
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		alarm_snapshot_btn.setOnClickListener(this);
		alarm_record_btn.setOnClickListener(this);
		rec_len_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Same floor of 5 as in initView; e.g. releasing at 3 stores and shows 5.
				int recLen = rec_len_sb.getProgress();
				if(recLen < 5){
					recLen = 5;
				}
				mAlarmTriggerOperation.RecCfg.RecTime = recLen;
				rec_len_tv.setText(""+recLen);	
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		findViewById(R.id.rec_len_ok).setOnClickListener(this);
		findViewById(R.id.alarm_record_length_lay).setOnClickListener(this);
		findViewById(R.id.alarm_snapshot_interval_lay).setOnClickListener(this);
		findViewById(R.id.alarm_pre_rec_time_lay).setOnClickListener(this);
		findViewById(R.id.pre_rec_len_ok).setOnClickListener(this);
		pre_rec_len_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Stored as is, in the range 0 to 15.
				int preRecLen = pre_rec_len_sb.getProgress();
				pre_rec_len_tv.setText(""+preRecLen);
				mAlarmTriggerOperation.RecCfg.PreRecTime = preRecLen;	
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		findViewById(R.id.alarm_snapshot_push_lay).setOnClickListener(this);
		findViewById(R.id.alarm_rec_vid_push_setting_lay).setOnClickListener(this);
		alarm_audio_enable_cbx_btn.setOnClickListener(this);
		play_alarm_audio_btn.setOnClickListener(this);
		restore_alarm_audio_btn.setOnClickListener(this);
		// Press-and-hold recording: pressing starts a new clip, and lifting or cancelling stops it
		// and either discards it or sends it to the camera. Returning false leaves the event
		// unconsumed, so the button's own touch handling still runs.
		press_to_record_alarm_audio_btn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {  
		            case MotionEvent.ACTION_DOWN:  
		                Log.d(TAG, "ACTION_DOWN");  
		                // A recorder left from a previous press is reset so it can be configured
		                // again; otherwise a new one is created.
		                if (recorder != null) {
							recorder.reset();
						} else {
							recorder = new MediaRecorder();
						}
		                // MediaRecorder requires the source, then the format, then the encoder to
		                // be set before setOutputFile and prepare; the clip is AMR narrowband at
		                // 8000 Hz.
		                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		                recorder.setAudioSamplingRate(8000);
		                // No separator is added between the cache path and the package name, so
		                // the folder is the package name appended to the cache path string; mkdirs
		                // creates it on first use.
		                String mFileName = getCacheDir().getAbsolutePath()+ 
								SettingAlarmTriggerOpActivity.this.getClass()
							.getPackage().getName() + "/";
						File path = new File(mFileName);
						if (!path.exists()) {
							path.mkdirs();
						}
		                // Every recording overwrites the same file name.
		                voicePath = mFileName + "record_alarm_audio.amr";
		                Log.e(TAG, "voicePath:"+voicePath);
		                recorder.setOutputFile(voicePath);
		                try {
		                    recorder.prepare();
		                } catch (IOException e) {
		                    e.printStackTrace();
		                    // the recorder cannot start (microphone busy, no file), so letting go has nothing to stop
		                    recorder.release();
		                    recorder = null;
		                    break;
		                }
		                recorder.start();
		                time = System.currentTimeMillis();//当前时间就是开始时间
		                break;  
		            case MotionEvent.ACTION_UP:  
		            case MotionEvent.ACTION_CANCEL:
		                Log.d(TAG, "ACTION_UP");
		                if (recorder == null) {
		                    break;
		                }
		                // stop throws a RuntimeException when no valid audio was captured, as on a
		                // very quick tap; it is caught so the recorder is still released.
		                try {
							recorder.stop();
						} catch (Exception e) {
							e.printStackTrace();
						}
		                recorder.release();
						if (recorder != null) {
							recorder.release();
							recorder = null;
							System.gc();
						}
						// Clips shorter than 1000 ms are deleted with a toast instead of being
						// sent; e.g. a 700 ms hold is discarded and a 2500 ms hold is sent.
						if(System.currentTimeMillis()-time<1000){
							File file = new File(voicePath);
							if(file.exists()){
								file.delete();
								Toast.makeText(SettingAlarmTriggerOpActivity.this, "录音时间过短", Toast.LENGTH_SHORT).show();
							}
						}else {
							File amrFile = new File(voicePath);
							long size = amrFile.length();
							Log.e(TAG, "File len "+size);
							// Starts sending the clip to the fixed remote path
							// /rom/config/alarmbell.amr on the camera strDID;
							// TransferFileProgressCallback ends the send.
							NativeCaller.StartSendFile(strDID, voicePath, "/rom/config/alarmbell.amr");
						}
		                break;  
		            default:  
		                break;  
		        } 
				return false;
			}
		});
	}

	/**
	 * Looks up every view used by setListener and initView; each id must exist in
	 * setting_alarm_trigger_op_activity, or the later calls on these fields fail.
	 */
	private void findView() {
		btnOk = (Button)findViewById(R.id.btn_ok);
		btnCancel = (ImageButton)findViewById(R.id.back);
		alarm_snapshot_lay = findViewById(R.id.alarm_snapshot_lay);
		alarm_record_lay = findViewById(R.id.alarm_record_lay);
		snapshot_num_lay = findViewById(R.id.snapshot_num_lay);
		snapshot_num_sb = (SeekBar)findViewById(R.id.snapshot_num_sb);
		snapshot_num_tv = (TextView)findViewById(R.id.snapshot_num_tv);
		snapshot_interval_lay = findViewById(R.id.snapshot_interval_lay);
		snapshot_interval_sb = (SeekBar)findViewById(R.id.snapshot_interval_sb);
		snapshot_interval_tv = (TextView)findViewById(R.id.snapshot_interval_tv);
		alarm_snapshot_btn = (Button)findViewById(R.id.alarm_snapshot_btn);
		alarm_record_btn = (Button)findViewById(R.id.alarm_record_btn);
		rec_len_lay = findViewById(R.id.rec_len_lay);
		rec_len_sb = (SeekBar)findViewById(R.id.rec_len_sb);
		rec_len_tv = (TextView)findViewById(R.id.rec_len_tv);
		pre_rec_len_sb = (SeekBar)findViewById(R.id.pre_rec_len_sb);
		pre_rec_len_tv = (TextView)findViewById(R.id.pre_rec_len_tv);
		pre_rec_len_lay = findViewById(R.id.pre_rec_len_lay);
		
		alarm_audio_lay = findViewById(R.id.alarm_audio_lay);
		alarm_audio_enable_cbx_btn = (Button) findViewById(R.id.alarm_audio_enable_cbx_btn);
		press_to_record_alarm_audio_btn = (Button) findViewById(R.id.press_to_record_alarm_audio_btn);
		play_alarm_audio_btn = (Button) findViewById(R.id.play_alarm_audio_btn);
		restore_alarm_audio_btn = (Button) findViewById(R.id.restore_alarm_audio_btn);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back and cancel finish without copying anything back, so the shared configuration keeps
		// its old values.
		case R.id.back:
		case R.id.cancel_btn:
			finish();
			break;
		// The *_ok views toggle their panel, while the matching row views further down only open
		// it.
		case R.id.snapshot_num_ok:
			if(snapshot_num_lay.getVisibility() == View.VISIBLE){
				snapshot_num_lay.setVisibility(View.GONE);
			}else {
				snapshot_num_lay.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.snapshot_interval_ok:
			if(snapshot_interval_lay.getVisibility() == View.VISIBLE){
				snapshot_interval_lay.setVisibility(View.GONE);
			}else {
				snapshot_interval_lay.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.alarm_snapshot_btn:
			// Turning snapshots on opens the panel and lifts a PicNum of 0 or less to 1, moving
			// the bar to match.
			mAlarmTriggerOperation.SnapCfg.Enable = !mAlarmTriggerOperation.SnapCfg.Enable;
			alarm_snapshot_btn.setBackgroundResource(mAlarmTriggerOperation.SnapCfg.Enable? R.drawable.btn_enable : R.drawable.btn_disable);
			if(mAlarmTriggerOperation.SnapCfg.Enable){
				alarm_snapshot_lay.setVisibility(View.VISIBLE);
				if(mAlarmTriggerOperation.SnapCfg.PicNum <= 0){
					mAlarmTriggerOperation.SnapCfg.PicNum = 1;
					snapshot_num_sb.setProgress(1);
				}
			}else {
				alarm_snapshot_lay.setVisibility(View.GONE);
			}
			break;
		case R.id.alarm_snapshot_interval_lay:
			if(snapshot_interval_lay.getVisibility() != View.VISIBLE){
				snapshot_interval_lay.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.alarm_snapshot_num_lay:
			if(snapshot_num_lay.getVisibility() != View.VISIBLE){
				snapshot_num_lay.setVisibility(View.VISIBLE);
			}
			break;			
		case R.id.alarm_record_btn:	
			// Turning recording on lifts a RecTime of 5 or less to 5 and moves the bar there.
			mAlarmTriggerOperation.RecCfg.Enable = !mAlarmTriggerOperation.RecCfg.Enable;
			alarm_record_btn.setBackgroundResource(mAlarmTriggerOperation.RecCfg.Enable? R.drawable.btn_enable : R.drawable.btn_disable);
			if(mAlarmTriggerOperation.RecCfg.Enable){
				alarm_record_lay.setVisibility(View.VISIBLE);
				if(mAlarmTriggerOperation.RecCfg.RecTime <= 5){
					mAlarmTriggerOperation.RecCfg.RecTime = 5;
					rec_len_sb.setProgress(5);
				}
			}else {
				alarm_record_lay.setVisibility(View.GONE);
			}
			break;
		case R.id.alarm_record_length_lay:
			if(rec_len_lay.getVisibility() != View.VISIBLE){
				rec_len_lay.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.rec_len_ok:
			if(rec_len_lay.getVisibility() == View.VISIBLE){
				rec_len_lay.setVisibility(View.GONE);
			}else {
				rec_len_lay.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.alarm_pre_rec_time_lay:
			if(pre_rec_len_lay.getVisibility() != View.VISIBLE){
				pre_rec_len_lay.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.pre_rec_len_ok:
			if(pre_rec_len_lay.getVisibility() == View.VISIBLE){
				pre_rec_len_lay.setVisibility(View.GONE);
			}else {
				pre_rec_len_lay.setVisibility(View.VISIBLE);
			}
			break;
		// Hands the working copy's snapshot upload settings to the bridge service before opening
		// the upload screen; request code 105 marks the snapshot case, and 106 below marks the
		// recording case.
		case R.id.alarm_snapshot_push_lay:
			Intent intent = new Intent(SettingAlarmTriggerOpActivity.this, SettingAlarmUploadSetting.class);
			intent.putExtra("cameraid", strDID);
			mBridgeService.setIPCNetUploadCfg(mAlarmTriggerOperation.SnapCfg.UploadCfg);
			startActivityForResult(intent, 105);	
			break;
		case R.id.alarm_rec_vid_push_setting_lay:
			Intent recordUploadIntent = new Intent(SettingAlarmTriggerOpActivity.this, SettingAlarmUploadSetting.class);
			recordUploadIntent.putExtra("cameraid", strDID);
			mBridgeService.setIPCNetUploadCfg(mAlarmTriggerOperation.RecCfg.UploadCfg);
			startActivityForResult(recordUploadIntent, 106);	
			break;
		case R.id.alarm_audio_enable_cbx_btn:
			mAlarmTriggerOperation.AlarmAudio.Enable = !mAlarmTriggerOperation.AlarmAudio.Enable;
			alarm_audio_enable_cbx_btn.setBackgroundResource(mAlarmTriggerOperation.AlarmAudio.Enable ? R.drawable.btn_enable : R.drawable.btn_disable);
			if (mAlarmTriggerOperation.AlarmAudio.Enable) {
				alarm_audio_lay.setVisibility(View.VISIBLE);
			} else {
				alarm_audio_lay.setVisibility(View.GONE);
			}
			break;	
		// reset lets the same player take a new data source on every press; nothing plays until a
		// first recording has set voicePath.
		case R.id.play_alarm_audio_btn:
			if (player != null && voicePath != null) {
				player.reset();
				try {
					player.setDataSource(voicePath);
					player.prepare();
					player.start();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.restore_alarm_audio_btn:
			// Sends a remote file operation on the same alarm bell path that recordings are sent
			// to, passing mServiceStub with the request.
			Cmds.RemoteFileOp(mServiceStub, strDID, 0, "/rom/config/alarmbell.amr", 14);		
			break;
		case R.id.ok:
			// The shared object is fetched again here; if it is gone, the edits are dropped with
			// an error toast and the screen closes.
			JSONStructProtocal.IPCNetAlarmTriggerOperation_st mAlarmTriggerOp = BridgeService.mSelf.getCurAlarmTriggerOperation();
			if(mAlarmTriggerOp == null){
				Log.e(TAG, "tmcfgArray is null!");
				Toast.makeText(this, "Error when set timer!", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			mAlarmTriggerOp.SnapCfg.Enable = mAlarmTriggerOperation.SnapCfg.Enable;
			mAlarmTriggerOp.SnapCfg.PicNum = mAlarmTriggerOperation.SnapCfg.PicNum;
			mAlarmTriggerOp.SnapCfg.Interval = mAlarmTriggerOperation.SnapCfg.Interval;
			mAlarmTriggerOp.SnapCfg.UploadCfg.Local = mAlarmTriggerOperation.SnapCfg.UploadCfg.Local;
			mAlarmTriggerOp.SnapCfg.UploadCfg.FTP = mAlarmTriggerOperation.SnapCfg.UploadCfg.FTP;
			mAlarmTriggerOp.SnapCfg.UploadCfg.Email = mAlarmTriggerOperation.SnapCfg.UploadCfg.Email;
			mAlarmTriggerOp.SnapCfg.UploadCfg.Cloud = mAlarmTriggerOperation.SnapCfg.UploadCfg.Cloud;
			mAlarmTriggerOp.SnapCfg.UploadCfg.P2P = mAlarmTriggerOperation.SnapCfg.UploadCfg.P2P;
			
			mAlarmTriggerOp.RecCfg.Enable = mAlarmTriggerOperation.RecCfg.Enable;
			mAlarmTriggerOp.RecCfg.RecTime = mAlarmTriggerOperation.RecCfg.RecTime;
			mAlarmTriggerOp.RecCfg.PreRecTime = mAlarmTriggerOperation.RecCfg.PreRecTime;
			mAlarmTriggerOp.RecCfg.UploadCfg.Local = mAlarmTriggerOperation.RecCfg.UploadCfg.Local;
			mAlarmTriggerOp.RecCfg.UploadCfg.FTP = mAlarmTriggerOperation.RecCfg.UploadCfg.FTP;
			mAlarmTriggerOp.RecCfg.UploadCfg.Email = mAlarmTriggerOperation.RecCfg.UploadCfg.Email;
			mAlarmTriggerOp.RecCfg.UploadCfg.Cloud = mAlarmTriggerOperation.RecCfg.UploadCfg.Cloud;
			mAlarmTriggerOp.RecCfg.UploadCfg.P2P = mAlarmTriggerOperation.RecCfg.UploadCfg.P2P;
			
			mAlarmTriggerOp.IOCfg.AlarmLevel = mAlarmTriggerOperation.IOCfg.AlarmLevel;
			mAlarmTriggerOp.IOCfg.Delay = mAlarmTriggerOperation.IOCfg.Delay;
			mAlarmTriggerOp.IOCfg.Enable = mAlarmTriggerOperation.IOCfg.Enable;
			mAlarmTriggerOp.PresetInfo.PresetId = mAlarmTriggerOperation.PresetInfo.PresetId;
			mAlarmTriggerOp.PresetInfo.PresetName = mAlarmTriggerOperation.PresetInfo.PresetName;
			mAlarmTriggerOp.AlarmAudio.Enable = mAlarmTriggerOperation.AlarmAudio.Enable;

			// Result code 100 is set only on this path; back and cancel finish without setting a
			// result.
			setResult(100, new Intent());
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		// Unbinds this screen's stub from the bridge service and releases the player created in
		// onCreate.
		super.onDestroy();
		mBridgeService.unbindSetNull(mServiceStub);	
		player.release();
	}

	/**
	 * TIMEOUT closes the scan and progress dialogs, END does nothing, and OVER sets successFlag so
	 * the runnable leaves the progress dialog alone.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case TIMEOUT:
				if(scanDialog.isShowing()){
					scanDialog.cancel();
				}
				if(progressDialog!=null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				break;
			case END:
				break;
			case OVER:
				successFlag = true;
				// A result of 1 reports success and closes the screen, 0 reports failure and stays
				// open, and any other value shows nothing.
				if(result == 1){
					Log.d("tag", "over");
					showToast(R.string.wifi_set_success);
					finish();
				}else if(result == 0){
					showToast(R.string.wifi_set_failed);
				}
				break;
			}
		}
	};

	/**
	 * Set by the OVER message; the runnable checks it before dismissing the progress dialog.
	 */
	private boolean successFlag = false;
	
	/**
	 * Short toast for a literal message; the resource-id overload below shows a long toast.
	 */
	public void showToast(String mesg){
		Toast.makeText(SettingAlarmTriggerOpActivity.this, mesg, Toast.LENGTH_SHORT).show();
	}
	public void showToast(int resid){
		Toast.makeText(SettingAlarmTriggerOpActivity.this, getResources().getString(resid),
                Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Logs every progress report. When a report has download_or_upload 0 and progress of at least
	 * 100, it calls StopSendFile with the same camera id and paths given to StartSendFile. The did
	 * argument is only logged, and strDID is used for the stop.
	 */
	@Override
	public void TransferFileProgressCallback(String did, int download_or_upload, int total, String filename,
			int progress, int transferedSize) {
		Log.d(TAG, "uid:"+did+" download_or_upload:"+download_or_upload+" filename:"+filename+" progress:"+progress+" transferedSize:"+transferedSize);
		if (download_or_upload == 0 && progress >= 100) {
			NativeCaller.StopSendFile(strDID, voicePath, "/rom/config/alarmbell.amr");
		}
	}
}
