/*
 * Acts as one process-wide hub between the native P2P camera library, the account and cloud HTTP
 * server, and the app's screens. The native side calls public methods such as StatusMsgNotify,
 * JavaCallBackProcessCommand, VideoData and CallBack_Snapshot; these update per-camera
 * CameraParamsBean objects and the device state center, then pass data on to whichever listener
 * objects are registered. Cameras are kept in two maps keyed by did: a local one loaded from the
 * database and a server one filled from the account's device list. getUserStatus picks which map
 * every lookup and loop uses. initBridgeService must run before most other methods, because it
 * sets the context, database helper, stub list and network receiver they rely on.
 */
package com.aldevex.p2pclient;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import fenzhi.nativecaller.NativeCaller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.bean.JSONStructProtocal;
import object.p2pipcam.bean.SearchResultHandler;
import object.p2pipcam.dialog.MessageDialog;
import object.p2pipcam.utils.DatabaseUtil;
import object.p2pipcam.utils.DateUtil;
import object.p2pipcam.utils.HttpUtils;
import object.p2pipcam.utils.LuDefaultSetting;
import object.p2pipcam.utils.LuUtil;
import object.p2pipcam.utils.PhoneFormatCheckUtils;
import object.p2pipcam.utils.PrefUtils;
import object.p2pipcam.utils.ServiceStub;
import object.p2pipcam.utils.SnapshotCallback;
import object.p2pipcam.utils.TransferFileProgressCallbackInterface;
import object.p2pipcam.utils.VideoAudioDataCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BridgeService {

	private static String TAG = "BridgeService";
	
	public static final int g_max_message_count = 100;//每个设备最多只收集这么多条报警
	public static final int g_server_result_succeed = 200;//服务器prc返回成功
	
	public static final int _alipay_error_ok = 9000;//支付宝错误码
	public static final int _alipay_error_paying = 8000;//支付宝错误码
	public static final int _alipay_error_payfailed = 4000;//支付宝错误码
	public static final int _alipay_error_canceled = 6001;//支付宝错误码
	public static final int _alipay_error_neterror = 6002;//支付宝错误码
	public static final int _alipay_error_repeat = 5000;//支付宝错误码
	public static final int _alipay_error_unknow = 6004;//支付宝错误码

	// 登录服务器返回的错误码(不等于服务器的错误码)
	public static final int LuSMServerErrorType_netError = -1009;
	/**
	 * Same value as g_server_result_succeed, so callers may compare a checkServerResult result
	 * against either constant.
	 */
	public static final int LuSMServerErrorType_succeed = 200;
	public static final int LuSMServerErrorType_systemError = 1;
	public static final int LuSMServerErrorType_invalid_pwd_or_account = 2;
	public static final int LuSMServerErrorType_need_login = 3;
	public static final int LuSMServerErrorType_get_verify_code_later = 4;
	public static final int LuSMServerErrorType_invalid_email = 5;
	public static final int LuSMServerErrorType_invalid_mobile = 6;
	public static final int LuSMServerErrorType_account_did_regist = 7;
	public static final int LuSMServerErrorType_invalid_verify_code = 8;
	public static final int LuSMServerErrorType_devid_not_exist = 9;
	public static final int LuSMServerErrorType_devid_did_exist = 10;
	
	// 云存储的录像类型
	public static final int LuCloudServiceRECType_alarm = 1;
	public static final int LuCloudServiceRECType_allday = 2;
	
	// 云存储的包月类型
	public static final int LuOrderType_unused = 1;
	public static final int LuOrderType_valid = 2;
	public static final int LuOrderType_invalid = 3;

	/** 支付方式 1 人民币 2 美元 3欧元*/
	public static int paytype = 1;
	
	public static final int UPDATE_UI_ALL = 0;
	public static final int UPDATE_UI_IMG = 1;
	public static final int UPDATE_UI_STATUS = 1;
	/**
	 * Only deInitBridgeService touches this static map here: it clears it and sets it to null.
	 */
	public static Map<String, Long> map;
	/**
	 * Eager singleton built when the class loads. deInitBridgeService sets it to null, so after
	 * that getInstance returns null and getCameraBean throws a NullPointerException until a new
	 * instance is assigned.
	 */
	public static BridgeService mSelf = new BridgeService();

	/**
	 * Receives every decoded snapshot bitmap from CallBack_Snapshot's worker thread. While it is
	 * null, snapshots are still saved to disk but no page is updated.
	 */
	private DeviceFragmentPage deviceFragmentPage;
	public void setDeviceFragmentPage(DeviceFragmentPage d){
		deviceFragmentPage = d;
	}
	
	/**
	 * Receiver for playback frames from CallBack_PlaybackVideoData and CallBack_PalybackH264Data.
	 * It is kept apart from mVideoAudioDataCallback, so live and playback streams can go to
	 * different screens.
	 */
	private VideoAudioDataCallback playBackActivity;
	public void setPlayBackVideo(VideoAudioDataCallback playBackActivity) {
		this.playBackActivity = playBackActivity;
	}

	/**
	 * Gets downloaded file chunks from CallBack_DownloadFileData. Chunks that arrive while it is
	 * null are dropped.
	 */
	private RemoteVideoListActivity remoteVideoListActivity;
	public void setRemoteVideoListActivity(RemoteVideoListActivity remoteVideoListActivity) {
		this.remoteVideoListActivity = remoteVideoListActivity;
	}
	
	/**
	 * Progress reports from TransferFileProgressCallback are forwarded here only while it is set.
	 */
	private TransferFileProgressCallbackInterface mTransferFileProgressCallbackInterface;
	public void setTransferFileProgressCallback(TransferFileProgressCallbackInterface mTransferFileProgressCallbackInterface) {
		this.mTransferFileProgressCallbackInterface = mTransferFileProgressCallbackInterface;
	}
	
	/**
	 * Created in initBridgeService. Every method here opens it just before its queries and closes
	 * it right after, rather than keeping it open.
	 */
	private DatabaseUtil camDBbUtil = null;

	private Notification mNotify2;

	/**
	 * Static slot that only setRootStub and getRootStub touch. It is separate from
	 * mServiceStubList and receives no device messages from this class.
	 */
	private static ServiceStub mRootStub = null;
	/**
	 * Created in initBridgeService as a CopyOnWriteArrayList. JavaCallBackProcessCommand can
	 * therefore loop over it on a native callback thread while screens add or remove stubs,
	 * without a ConcurrentModificationException. It is null until initialization, so
	 * setServiceStub must not be called before that.
	 */
	private List<ServiceStub> mServiceStubList;

	/**
	 * initBridgeService resets this to true. setDecodeMode writes a changed value to the default
	 * shared preferences under "hw_decode", but that preference is not read back in this class.
	 */
	private boolean mHWDecode = true;

	/**
	 * Single receiver for live audio and video. Each setter overwrites it, so only the screen that
	 * registered last gets frames.
	 */
	private VideoAudioDataCallback mVideoAudioDataCallback;
	/**
	 * Set by startSearch and cleared by stopSearch or unbindSetNull("AddDeviceActivity").
	 * SearchResult drops results while it is null.
	 */
	private SearchResultHandler mSearchResultHandler;
	/**
	 * Used to request snapshots in refreshAllCamera and as the dialog context when an async server
	 * request gets an empty reply.
	 */
	private MainActivity mMainActivity;
	private SnapshotCallback mSnapshotCallback = null;
	
    private String mUserName = null;
    /**
     * Starts as the four-letter string "null", not a null reference. uploadFCMToken,
     * uploadUMengToken and testPushNotification treat both forms as "not logged in"; logout
     * switches it to a real null.
     */
    private String mUserLoginToken = "null";
    private int mUserLoginUID = 0;
    /**
     * Stored in milliseconds. getUserAuthStr sends it divided by 1000, so a value of 123456 is
     * sent as ts 123.
     */
    private long mUserLoginTime = 0L;
        
    /**
     * Chooses between mServerCameraMap (true) and mLocalCameraMap (false) in getCamera and
     * getCameraList, which are used throughout the class.
     */
    private boolean mLogined = false; // 是否登录成功服务器
    
    private Context mContext = null;
    /**
     * Filled from the database by getCameraListFromDB and by addCameraWithoutServer. Keys are
     * device ids, so adding an id twice replaces the earlier bean.
     */
    private Map<String, CameraParamsBean> mLocalCameraMap = new HashMap<String, CameraParamsBean>();
    /**
     * Filled by loadServerCameraList and addCamera, and emptied by logout. Keys are device ids.
     */
    private Map<String, CameraParamsBean> mServerCameraMap = new HashMap<String, CameraParamsBean>();

	// 初始化服务器通用接口
	private JSONStructProtocal mJSONStructProtocal = new JSONStructProtocal();
	private JSONStructProtocal.MSG_LOGIN_t mMSG_LOGIN_t = mJSONStructProtocal.new MSG_LOGIN_t();
	private JSONStructProtocal.IPCNetAlarmMsgReport_st mIPCNetAlarmMsgReport_st = mJSONStructProtocal.new IPCNetAlarmMsgReport_st();
	/**
	 * Shared slot with mAlarmTriggerOperation and mIPCNetUploadCfg. Screens store these objects
	 * through the setters and read them back through the getters; nothing else in this class reads
	 * them.
	 */
	private JSONStructProtocal.IPCNetTimerCfg_st[] mTimerSetting = null;
	private JSONStructProtocal.IPCNetAlarmTriggerOperation_st mAlarmTriggerOperation = null;;
	private JSONStructProtocal.IPCNetUploadCfg_st mIPCNetUploadCfg = null;

	// 处理设备状态消息
	private Handler StatusMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages posted by StatusMsgNotify are handled here, on the looper of the thread
			// that created this object, because the no-argument Handler constructor binds to that
			// looper. Bean updates from native callbacks therefore run one at a time.
			Bundle bd = msg.getData();
			int msgParam = bd.getInt("msgparam");
			int msgType = msg.what;
			final String did = bd.getString("did");
			Log.d(TAG, "StatusMsgHandler did:" + did + " status:" + msgParam);
			// This is null when the did is unknown, or when it belongs to the map that the current
			// login state does not select.
			final CameraParamsBean cpb = getCamera(did);
			switch (msgType) {
			// On STATE_INVALID_ID, StopP2P runs on its own thread so the handler's looper is not
			// held while the native call returns; the two log lines around it measure how long it
			// took. p2p_mode is then set to -1 to mark that there is no current link.
			case 0: // 连接状态
				if (msgParam == LuDeviceStateCenter.STATE_INVALID_ID) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							Log.e(TAG, "step in " + System.currentTimeMillis());
							NativeCaller.StopP2P(did);
							Log.e(TAG, "step out " + System.currentTimeMillis());
							if (cpb != null) {
								cpb.p2p_mode = -1;
								// The session is restarted only when the bean is marked
								// isUpdateing and its status is offline. Otherwise it stays
								// stopped until something calls ConnectTo again.
								if (cpb.isUpdateing && cpb.getStatus() == LuDeviceStateCenter.STATE_DEVICE_OFFLINE) {
									NativeCaller.StartP2P(cpb.did, cpb.user, cpb.pwd, 1);
								}
							}
						}
					}).start();
				}
				break;
			// The mode number means different things depending on the did prefix. For dids
			// starting with "FIRST", 1 means P2P and 2 means RELAY. For other dids, 1 means LAN, 2
			// means P2P and 3 means RELAY. For example, a param of 2 gives "RELAY" for a FIRST did
			// and "P2P" for any other did; any unlisted value stays "UNKNOWN".
			case 1: { // P2P模式
				String modeStr = "UNKNOWN";
				if (did.startsWith("FIRST")) {
					if (msgParam == 1) {
						modeStr = "P2P";
					} else if (msgParam == 2) {
						modeStr = "RELAY";
					}
				} else if (msgParam == 1) {
					modeStr = "LAN";
				} else if (msgParam == 2) {
					modeStr = "P2P";
				} else if (msgParam == 3) {
					modeStr = "RELAY";
				}
				if (cpb != null) {
					cpb.p2p_mode = msgParam;
					cpb.p2pModeName = modeStr;
					Log.e(TAG, "P2P_MSG_TYPE_P2P_MODE:" + modeStr);
					// The devType value stored by case 4 decides what happens next. Type 3 only
					// logs. Type 2 starts the first login step with tick 0 and the stored
					// password; the tick reply is handled under command 4003. Other types do not
					// log in here.
					if (cpb.devType == 3) {
						Log.d(TAG, "Connected!");
					} else if (cpb.devType == 2) {
						cpb.getUser();
						String pwdName = cpb.getPwd();
						Log.d(TAG, cpb.did + " LoginToIPC now...");
						cpb.isLogining = true;
						NativeCaller.LoginToIPC(did, "admin", pwdName, 0);
					}
				} else {
					// An unknown did still gets a login attempt, using the literal admin/admin
					// pair, because there is no bean to supply a password.
					NativeCaller.LoginToIPC(did, "admin", "admin", 0);
				}
				break;
			}
			// Stores the reported type for case 1 to read when it decides whether to log in.
			case 4: // 设备类型
				Log.d(TAG, "P2P_MSG_TYPE_P2P_DEV_TYPE:" + msgParam);
				if (cpb != null) {
					cpb.devType = msgParam;
				}
				break;
			default:
				break;
			}
		}
	};

    /**
     * errorStr and errorCode are set by checkServerResult and read by screens after a server call.
     * They are shared by all calls, so only the most recent result is kept.
     */
    public String errorStr = null;
    public int errorCode = 0;

	/**
	 * Does the same as removeServiceStub: the stub stops receiving device messages from
	 * JavaCallBackProcessCommand.
	 */
	public void unbindSetNull(ServiceStub mService){
		this.mServiceStubList.remove(mService);
	}

	/**
	 * Only the two exact tag strings checked below clear a field; any other tag has no effect.
	 */
	public void unbindSetNull(String tag){
		if("AddDeviceActivity".equals(tag)){
			this.mSearchResultHandler = null;
		}else if("MainActivity".equals(tag)){
			this.mMainActivity = null;
        }
    }
	
	public void setCurTimerSetting(JSONStructProtocal.IPCNetTimerCfg_st[] mTimerSetting){
		this.mTimerSetting = mTimerSetting;
	}
	public JSONStructProtocal.IPCNetTimerCfg_st[] getCurTimerSetting(){
		return this.mTimerSetting;
	}

	public void setAlarmTriggerOperation(JSONStructProtocal.IPCNetAlarmTriggerOperation_st mAlarmTriggerOperation){
		this.mAlarmTriggerOperation = mAlarmTriggerOperation;
	}
	public JSONStructProtocal.IPCNetAlarmTriggerOperation_st getCurAlarmTriggerOperation(){
			return this.mAlarmTriggerOperation ;
		}
	public void setIPCNetUploadCfg(JSONStructProtocal.IPCNetUploadCfg_st mIPCNetUploadCfg){
		this.mIPCNetUploadCfg = mIPCNetUploadCfg;
	}
	public JSONStructProtocal.IPCNetUploadCfg_st getCurIPCNetUploadCfg(){
			return this.mIPCNetUploadCfg;
	}

	public static BridgeService getInstance() {
		return mSelf;
	}
	private NotificationManager ntfManager;
	private NotificationManager mCustomMgr;
	private static final int MENU_ID_ADD = 100;
	private static final int MENU_ID_SEARCH = 101;
	private static final int MENU_ID_ABOUT = 102;
	private static final int MENU_ID_EXIT = 103;
	private static final String STR_DEVINFO = "devinfo";
	private static final String STR_DID = "did";
	private static final String STR_MSG_PARAM = "msgparam";

	/**
	 * The order of the steps matters. mContext must be set before updateServerAddress, which reads
	 * it. The database helper must exist before getCameraListFromDB. The receiver is registered
	 * before startin's background thread runs. paytype becomes 1 only for language "zh" with
	 * country "CN"; every other locale, including other Chinese regions, gets 3.
	 */
	public void initBridgeService(Context context) {
		Locale locale = Locale.getDefault();
		Log.d(TAG, "langeuage: " + locale.getLanguage() + " country: " + locale.getCountry());
		if (locale.getLanguage().equals("zh") && locale.getCountry().equals("CN")) {
			paytype = 1;
		}else{
			paytype = 3;
		}
		
		this.mContext = context;
		LuDeviceStateCenter.getInstance().initDeviceStateCenter(context);
		// updateServerAddress calls isForceTestServer on mContext rather than on its argument, so
		// it only works after the assignment above.
		updateServerAddress(mContext);
		mServiceStubList = new CopyOnWriteArrayList<ServiceStub>();
		mCustomMgr = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		camDBbUtil = new DatabaseUtil(mContext);
		NativeCaller.P2PSetCallbackContext(mContext);
		// Fills mLocalCameraMap before the user logs in, so refreshAllCamera and getCamera have
		// local cameras to work with.
		getCameraListFromDB();
		mHWDecode = true;
		myreceiver = new MyBroadCast();
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// From here on, the receiver keeps mNetworkConnected current. refreshAllCamera and
		// StatusMsgNotify both read it.
		mContext.registerReceiver(myreceiver, localIntentFilter);
		startin();
	}
	private MyBroadCast myreceiver ;
	/**
	 * Must be paired with a single earlier initBridgeService, because Android throws
	 * IllegalArgumentException when unregistering a receiver that is not registered. It also
	 * cancels the notification posted under the launcher icon id and drops the singleton.
	 */
	public void deInitBridgeService(){
		
		mContext.unregisterReceiver(myreceiver);
		
		mCustomMgr.cancel(R.mipmap.ic_launcher);
		mSelf = null;
		if(map != null){
			map.clear();
			map = null;
		}
	}

	private String strDate;

	/**
	 * Native setup runs on a background thread in this order: area, then other, then Init. The two
	 * string arguments are passed through exactly as written. Any exception is swallowed, which
	 * leaves mNetworkConnected at its default of true.
	 */
	private void startin() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					getCameraList();

					Log.i("info", "startin()");
					NativeCaller
							.P2PInitialArea(
									"QRHKQLLJDUDTNHGPHRQQLJEHPVMUKWROIHSSIRGOSPGROJPOKQQPDTMUDJGOMJSVLRRUEKRTQSQLMLLKDX",
									"China");
					NativeCaller
							.P2PInitialOther("EFGHFDBELCIKGMJGFMHKFCFAGFNBHDMFHMFMAPDPADJDKDKLDNAPDJPIGAKOIELBBJNKKKCOPONEBCDM:43edb22827");
					NativeCaller.Init();
					
					// The first real network reading. After this, only MyBroadCast changes the
					// flag.
					mNetworkConnected = isNetworkConnected(mContext);
				} catch (Exception e) {

				}
			}
		}).start();
	}

    /**
     * Read from preferences under "show_p2p_mode" on every call, defaulting to false; the overload
     * below writes the same key.
     */
    public boolean showP2PMode() {
        return PrefUtils.getBoolean(mContext, "show_p2p_mode", false);
    }

    public void showP2PMode(boolean b) {
        PrefUtils.setBoolean(mContext, "show_p2p_mode", b);
	}

	/**
	 * Starts as true, so refreshAllCamera is not blocked before startin or the receiver has set a
	 * real value.
	 */
	private boolean mNetworkConnected = true;
	/**
	 * Walks the active camera list. A camera that is not online is marked CONNECTING, has
	 * isLogining cleared and is connected on a new thread. An online camera only gets a fresh
	 * snapshot. The 50 ms sleep before each reconnect blocks the caller, so ten offline cameras
	 * add about half a second.
	 */
	public void refreshAllCamera() {
		if (!mNetworkConnected) {
			Log.e(TAG, "refreshAllCamera:no networks, return directly");
			return;
		}

		List<CameraParamsBean> cameralist = getCameraList();
		for (CameraParamsBean cpb : cameralist) {
			if(cpb.getStatus() != LuDeviceStateCenter.STATE_ONLINE){
				Log.i(TAG, "will connect to did:" + cpb.did);
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				LuDeviceStateCenter.getInstance().updateState(LuDeviceStateCenter.STATE_CONNECTING, cpb.did);
				cpb.isLogining = false;
				ConnectTo(cpb);
			} else {
				NativeCaller.StartSnapshot(cpb.did);
				if(mMainActivity != null){
					mMainActivity.getSnapshot(cpb.did);
				}
			}
		}
	}

	/**
	 * Stops and resets every camera in the list the current login state selects. logout relies on
	 * calling this while still in server mode.
	 */
	public void disconnectAllCamera() {
		List<CameraParamsBean> cameralist = getCameraList();
		for (CameraParamsBean cpb : cameralist) {
			NativeCaller.StopP2P(cpb.did);
			LuDeviceStateCenter.getInstance().resetState(cpb.did);
		}
	}
    
    /**
     * Acts on the did directly, so it also works for a did that is in neither map.
     */
    public void disConnectCamera(String uuid) {
		NativeCaller.StopP2P(uuid);
		LuDeviceStateCenter.getInstance().resetState(uuid);
        
    }
	
	// 获取服务器支持的服务器地址
	public List<String> regionDescriptionArr(Context context) {
		// The order here is China, Asia, Europe, Africa, Australia, America, which matches the
		// keys of regionMapInfo.
		List<String> regionArr = new ArrayList<String>();
		regionArr.add(context.getString(R.string.global_location_china));
		regionArr.add(context.getString(R.string.global_location_asia));
		regionArr.add(context.getString(R.string.global_location_europe));
		regionArr.add(context.getString(R.string.global_location_africa));
		regionArr.add(context.getString(R.string.global_location_australia));
		regionArr.add(context.getString(R.string.global_location_america));
		return regionArr;
	}
	/**
	 * Keys are the region ids used by updateServerAddress and LuDefaultSetting; values are the
	 * localized display strings.
	 */
	public Map<String, String> regionMapInfo(Context context) {
		Map<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("China", context.getString(R.string.global_location_china));
		infoMap.put("Asia",	context.getString(R.string.global_location_asia));
		infoMap.put("Europe", context.getString(R.string.global_location_europe));
		infoMap.put("Africa", context.getString(R.string.global_location_africa));
		infoMap.put("Australia", context.getString(R.string.global_location_australia));
		infoMap.put("America", context.getString(R.string.global_location_america));
		return infoMap;
	}
	/**
	 * Reverse lookup by linear scan over regionMapInfo. For example, the localized Europe string
	 * returns "Europe", and any string that matches nothing returns "China".
	 */
	public String regionForDescription(Context context, String desc) {
		Map<String, String> map = regionMapInfo(context);
		for (String region : map.keySet()) {
			String descFormap = map.get(region);
			if (descFormap.equals(desc))
				return region;
		}
		
		return "China";
	}
	/**
	 * Maps the saved login region to its server address. A missing or unknown region falls back to
	 * the China address, and the force-test setting overrides everything. The result goes into the
	 * static g_serverAddress, which each request reads when it is built, so requests made after
	 * this call go to the new host.
	 */
	public void updateServerAddress(Context context) {
		Map<String, String> serverMap = new HashMap<String, String>();
		serverMap.put("China", "http://push-api.camera-cloud.example");
		serverMap.put("Asia", "http://api.asia.camera-cloud.example");
		serverMap.put("Europe", "http://api.europe.camera-cloud.example");
		serverMap.put("Africa", "http://api.africa.camera-cloud.example");
		serverMap.put("Australia", "http://api.australia.camera-cloud.example");
		serverMap.put("America", "http://api.america.camera-cloud.example");

		
		String region = LuDefaultSetting.getLoginRegion(context);
		String serverAdress = serverMap.get(region);
		if (serverAdress == null)
			serverAdress = "http://push-api.camera-cloud.example";
		
		if (LuDefaultSetting.isForceTestServer(mContext))
			serverAdress = "http://push-api-test.camera-cloud.example";
		
		g_serverAddress = serverAdress;
	}
	
	public static void setRootStub(ServiceStub mRoot) {
		mRootStub = mRoot;
	}

	public static ServiceStub getRootStub() {
		return mRootStub;
	}

	public void setUserStatus(boolean status) {
		this.mLogined = status;
	}
	
	public boolean getUserStatus() {
		return this.mLogined;
	}

	/**
	 * Starts with the same value as the China default, so requests made before updateServerAddress
	 * still have a host.
	 */
	public static String g_serverAddress = "http://push-api.camera-cloud.example";

	// 获取本地摄像头
	public ArrayList<CameraParamsBean> getLocalCameraList() {
		// Returns a new list each time, so adding or removing items does not change the map. The
		// beans themselves are shared, so changes to them are seen everywhere.
		return new ArrayList<CameraParamsBean>(mLocalCameraMap.values());
	}
	
	// 获取服务器摄像头
	public ArrayList<CameraParamsBean> getServerCameraList() {
		return new ArrayList<CameraParamsBean>(mServerCameraMap.values());
	}
	
	/**
	 * The empty list created first is always replaced. Which map is copied depends only on
	 * getUserStatus at the moment of the call.
	 */
	public ArrayList<CameraParamsBean> getCameraList() {
		ArrayList<CameraParamsBean> cameraList = new ArrayList<CameraParamsBean>();
		if (getUserStatus() == true) {
			Log.i(TAG, "get server camera list");
			cameraList = new ArrayList<CameraParamsBean>(mServerCameraMap.values());
		}else{
			Log.i(TAG, "get local camera list");
			cameraList = new ArrayList<CameraParamsBean>(mLocalCameraMap.values());
		}
		
		return cameraList;
	}

	/**
	 * Rebuilds the local map from scratch. Columns 1 to 4 are read as name, did, user and
	 * password, and video and picture counts come from one extra query each. The getCamera check
	 * skips a did that the active map already holds: when logged in, a did already in the server
	 * map is left out; when logged out, only the first row of a duplicated did is kept.
	 */
	public void getCameraListFromDB() {
		mLocalCameraMap.clear();
		camDBbUtil.open();
		Cursor cs = camDBbUtil.fetchAllCameras();
		// A null cursor leaves the map empty, but the database is still closed below.
		if (cs == null) {
		} else {
			while (cs.moveToNext()) {
				CameraParamsBean cpb = new CameraParamsBean(this);
				cpb.setName(cs.getString(1));
				cpb.setDid(cs.getString(2));
				cpb.setUser(cs.getString(3));
				cpb.setPwd(cs.getString(4));
				Cursor cursor = camDBbUtil.queryAllVideo(cpb.did);
				cpb.mVideoNum = cursor.getCount();
				cursor.close();
				cursor = camDBbUtil.queryAllPicture(cpb.did);
				cpb.mPicNum = cursor.getCount();
				cursor.close();
				if (getCamera(cpb.getDid()) == null) {
					mLocalCameraMap.put(cpb.did, cpb);
				}
			}
			cs.close();
		}
		camDBbUtil.close();
	}
	
	/**
	 * A null or empty did returns null. Otherwise only the map selected by login state is
	 * searched, so a local-only camera is not found while logged in.
	 */
	public CameraParamsBean getCamera(String uuid) {
		if (uuid == null || uuid.length() == 0) {
			return null;
		}
		
		if (getUserStatus() == true) {
			return mServerCameraMap.get(uuid);
		}else{
			return mLocalCameraMap.get(uuid);
		}
	}
	
	/**
	 * Static shortcut for native-facing or other static code. It depends on mSelf still being set.
	 */
	public static CameraParamsBean getCameraBean(String did){
		return mSelf.getCamera(did);
	}

	/**
	 * The bean goes into the map before ConnectTo, so status callbacks for this did can find it.
	 * ConnectTo returns at once and the database row is written after. Reusing a did replaces the
	 * earlier bean in the map.
	 */
	public void addCameraWithoutServer(String name, String uuid, String user, String pwd) {
		CameraParamsBean cpb = new CameraParamsBean(this);
        cpb.setName(name);
        cpb.setDid(uuid);
		cpb.setUser(user);
		cpb.setPwd(pwd);
		mLocalCameraMap.put(cpb.did, cpb);
		
		// 登录设备
		cpb.isLogining = false;
		ConnectTo(cpb);
		
		// 添加到本地数据库
		camDBbUtil.open();
		camDBbUtil.createCamera(name, uuid, user, pwd);
		camDBbUtil.close();
	}
	
	/**
	 * In local mode this saves the camera and returns 200 without any network call. When logged
	 * in, it binds the did on the server and returns the bind code, or -1 when the reply is not
	 * JSON. After a successful bind, it reloads one device-list page and connects new entries. If
	 * the bound did is still missing after that, it builds a bean from the arguments.
	 */
	public int addCamera(String name, String uuid, String user, String pwd) {
		Log.d(TAG, "add " + uuid + " name:" + name + " user:" + user);

		// 本地登录模式
		if (!getUserStatus()) {
			addCameraWithoutServer(name, uuid, user, pwd);
			return g_server_result_succeed;
		}
		
		int iRet = 0;
		// bind: 参数：
		String jsonstr = "{\"did\":" + JSONObject.quote(uuid) + ",\"password\":" + JSONObject.quote(pwd) + ",\"name\":" + JSONObject.quote(name) + "}";
		String tempurl = g_serverAddress + "/device/bind";
		String temp = getUserAuthStr();
		// NO_WRAP keeps the encoded auth text on a single line with no trailing newline, so it can
		// be sent as one value.
		String authStrFromServer = Base64.encodeToString(temp.getBytes(),Base64.NO_WRAP);
		String jsonStrFromServer = HttpUtils.submitPostData(tempurl, authStrFromServer, jsonstr, "utf-8");
		Log.d(TAG, "/device/bind result: " + jsonStrFromServer);
		
		try {
			JSONObject json = new JSONObject(jsonStrFromServer);
			iRet = json.getInt("code");
			Log.d(TAG, "iRet:" + iRet);
			if (iRet == g_server_result_succeed) {
				Log.d(TAG, "Bind success!");
				// 刷新设备列表
				String baseUrl = g_serverAddress + "/device/list";
				int currentPage = 1;
				// Only the first page of up to 100 devices is read here. loadServerCameraList is
				// the method that walks every page.
				int pageSize = 100;

				String urlstr = baseUrl
						+ String.format("?page=%d&pageSize=%d", currentPage,
								pageSize);
				jsonStrFromServer = HttpUtils.getData(urlstr,
						authStrFromServer, null, "utf-8");
				Log.d(TAG, "----loadServerCameraList: " + jsonStrFromServer);
				try {
					JSONObject listJson = new JSONObject(jsonStrFromServer);
					if (listJson.getInt("code") == g_server_result_succeed) {
						JSONArray jadevlist = listJson.getJSONArray("data");
						for (int i = 0; i < jadevlist.length(); i++) {
							JSONObject jaCurDevicejson = jadevlist.getJSONObject(i);
                            String newDid = jaCurDevicejson.getString("did");
                            // The bound did always gets a fresh bean built from the server entry.
                            // Any other did is added only if it is not already known, so existing
                            // beans and their connections are left alone.
                            if (uuid.equals(newDid) || (!mServerCameraMap.containsKey(newDid))){
    							CameraParamsBean cpb = new CameraParamsBean(jaCurDevicejson);
                                mServerCameraMap.put(cpb.did, cpb);
                                // 连接设备
                                cpb.isLogining = false;
                                ConnectTo(cpb);
                            }
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
                // Used when the list request failed or did not yet include the new did, so the
                // camera still appears and connects.
                if(!mServerCameraMap.containsKey(uuid)){
                    CameraParamsBean cpb = new CameraParamsBean(name, uuid, user, pwd);
                    mServerCameraMap.put(uuid, cpb);
                    // 连接设备
                    cpb.isLogining = false;
                    ConnectTo(cpb);
                }
                
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return -1;
		}

		return iRet;
	}

	// 修改设备信息
	public int updataCamera(String oldUuid, String newName, String newUuid,String newUser, String newPwd) {
        // 数据库修改信息(h)
		Log.v(TAG,String.format("oldDID %s, name %s, did %s, user %s",oldUuid, newName, newUuid, newUser));
		// The database row is changed first, whatever the server later answers. newUuid reaches
		// only the database; the bean keeps its old did and its map key stays oldUuid.
		camDBbUtil.open();
		camDBbUtil.updateCamera(oldUuid, newName, newUuid, newUser, newPwd);
		camDBbUtil.close();
		
		// 修改本地数据，注意：因为参数可能为空，所以单独写区分NULL
		CameraParamsBean cameraParamsBean = mLocalCameraMap.get(oldUuid);
		if (cameraParamsBean != null)
		{
			cameraParamsBean.updateCamera(newName, newUser, newPwd);
		}
		
		// 如果不是服务器模式，则不需要网络请求
        cameraParamsBean = mServerCameraMap.get(oldUuid);
		// Returns 200 with no request when logged out or when the did is not in the server map.
		if (cameraParamsBean == null || getUserStatus() == false){
			return g_server_result_succeed;
		}
		
		// Null name or password fields are left out of the body, so only the values actually
		// supplied are sent.
		JSONObject json = new JSONObject();
		try {
			json.put("did", oldUuid);
			if (newPwd != null) {
				json.put("password", newPwd);
			}

			if (newName != null) {
				json.put("name", newName);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonstr = json.toString();
		String tempurl = g_serverAddress + "/device/modify";
		String temp = getUserAuthStr();
		String authStrFromServer = Base64.encodeToString(temp.getBytes(),Base64.NO_WRAP);
		String jsonStrFromServer = HttpUtils.submitPostData(tempurl, authStrFromServer, jsonstr, "utf-8");

		try {
			JSONObject resultJson = new JSONObject(jsonStrFromServer);
			int ret = resultJson.getInt("code");
			if (ret == g_server_result_succeed) {
                // The server bean is updated only after a 200. Any other code is returned as is,
                // and an unreadable reply returns -1.
                cameraParamsBean.updateCamera(newName, newUser, newPwd);
            }
			
			return ret;
        } catch (JSONException e) {
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * Returns -1 without sending anything when logged out or when the did is not a server camera.
	 * Otherwise it returns the server's code, or -1 when the reply cannot be parsed.
	 */
	public int updateUserCustomInfo(String did, JSONObject userCustomJson) {
		Log.v(TAG,					"updateUserCustomInfo did = "								+ did + " userCustomJson = "													+ userCustomJson);
		int jsonResult = - 1;
		CameraParamsBean cameraParamsBean = mServerCameraMap.get(did);
		if ( cameraParamsBean != null && getUserStatus( ) == true )
		{
			JSONObject json = new JSONObject( );
			try 
			{
				json.put( "did", did );
				json.put( "userCustomJson", userCustomJson );
			} 
			catch ( JSONException e ) 
			{
							e.printStackTrace( );
			}
			String jsonstr = json.toString( );
			String tempurl = g_serverAddress + "/device/modify";
			String temp = getUserAuthStr( );
			Log.d( TAG, "jsonStr:" + jsonstr );
			String authStrFromServer = Base64.encodeToString( temp.getBytes( ), Base64.NO_WRAP );
			String result = HttpUtils.submitPostData( tempurl, authStrFromServer, jsonstr, "utf-8" );
			
			try 
			{
				JSONObject resultJson = new JSONObject( result );
				jsonResult  = resultJson.getInt( "code" );
			}
			catch ( JSONException e ) 
			{
				e.printStackTrace( );
			}
		}
		return jsonResult;
	}

    
    /*
     * 注册
     */
	public int registAccount(String account, String pwd, String code){
        /*
        {
            "code": 200 | 400 | 401 | 500, //
                    "message": "", //error messages
                    "data": {

            }
        }
         */
        
		JSONObject json = new JSONObject();
		try {
				json.put("passportType", account.contains("@") ? 2 : 3);
				json.put("mapValue", account);
				json.put("passport", account);
				json.put("password", RegisterActivity.md5(pwd));
				json.put("code", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonstr = json.toString();
		String tempurl = g_serverAddress + "/passport/register";
		String temp = getUserAuthStr();
		String authStrFromServer = Base64.encodeToString(temp.getBytes(),Base64.NO_WRAP);
		String jsonStrFromServer = HttpUtils.submitPostData(tempurl, authStrFromServer, jsonstr, "utf-8");
		
		try {
			JSONObject jsonObj = new JSONObject(jsonStrFromServer);
			// The result is a LuSMServerErrorType value, and errorStr/errorCode are filled in for
			// the screen to show.
			return checkServerResult(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
		return -1;
	}
	
	
    
    /*
     * 重置密码
     */
	public int resetPassword(String account, String pwd, String code){
        /*
         {
         "code": 200 | 400 | 401 | 500, //
         "message": "", //error messages
         "data": {
         
         }
         }
         */
        
		JSONObject json = new JSONObject();
		try {
            // Uses the same "@" test as registAccount, but sends the hashed password as
            // newPassword and has no passport field.
            json.put("passportType", account.contains("@") ? 2 : 3);
            json.put("mapValue", account);
            json.put("newPassword", RegisterActivity.md5(pwd));
            json.put("code", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonstr = json.toString();
		String tempurl = g_serverAddress + "/passport/resetPassword";
		String temp = getUserAuthStr();
		String authStrFromServer = Base64.encodeToString(temp.getBytes(),Base64.NO_WRAP);
		String jsonStrFromServer = HttpUtils.submitPostData(tempurl, authStrFromServer, jsonstr, "utf-8");
		
		try {
			JSONObject jsonObj = new JSONObject(jsonStrFromServer);
			return checkServerResult(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
		return -1;
	}

    /*
     * 注册用户的验证码
     */
	public int getVerifyCodeByAccount(String account, boolean isRegister){
        
		JSONObject json = new JSONObject();
		try {
			// The account type is chosen by the "@" test. isRegister below picks between the
			// register-code endpoint and the reset-code endpoint.
			json.put("passportType", account.contains("@") ? 2 : 3);
			json.put("mapValue", account);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonstr = json.toString();
		String tempurl = g_serverAddress + (isRegister ? "/passport/registerCode" : "/passport/resetCode");
		String temp = getUserAuthStr();
		Log.d(TAG, "jsonStr:" + jsonstr);
		String authStrFromServer = Base64.encodeToString(temp.getBytes(),Base64.NO_WRAP);
		String jsonStrFromServer = HttpUtils.submitPostData(tempurl, authStrFromServer, jsonstr, "utf-8");
		
		try {
			JSONObject jsonObj = new JSONObject(jsonStrFromServer);
			return checkServerResult(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
		return -1;
	}
	
	// 获取设备抓拍图片个数
	public int getPicCnt(String uuid) {
		// Counts picture rows stored for this did. The database is opened and closed around the
		// single query.
		camDBbUtil.open();
		int picCnt = camDBbUtil.queryAllPicture(uuid).getCount();
		camDBbUtil.close();
		return picCnt;
	}

	/**
	 * name is the cache name under which saveBmpToSDcard stored the file path. Returns null for a
	 * null name, when no row exists, or when BitmapFactory cannot decode the file at the stored
	 * path.
	 */
	public Bitmap getFristPic(String name) {
		Log.d(TAG, "getFristPic:" + name);
		if (name == null)
			return null;

		Bitmap b = null;
		camDBbUtil.open();
		Cursor cursor = camDBbUtil.queryFirstpic(name);
		cursor.getCount();
		if (cursor.moveToNext()) {
			b = BitmapFactory.decodeFile(cursor.getString(cursor
					.getColumnIndex("filepath")));
		}
		camDBbUtil.close();
		return b;
	}

	// 获取设备录像个数
	public int getVideoCnt(String uuid) {
		camDBbUtil.open();
		int videoCnt = camDBbUtil.queryAllVideo(uuid).getCount();
		camDBbUtil.close();
		return videoCnt;
	}

	public void createVideoOrPic(String name, String type, String path,
			String time) {
		// Returns without writing anything if any argument is null.
		if (name == null || type == null || path == null || time == null) {
			return;
		}

		camDBbUtil.open();
		// The database helper takes the path before the type, so the order differs from this
		// method's parameters.
		camDBbUtil.createVideoOrPic(name, path, type, time);
		camDBbUtil.close();
		
		// 刷新设备录像个数
		CameraParamsBean camera = getCamera(name);
		// Only the exact strings "picture" and "video" bump the in-memory counters; any other type
		// still gets its database row.
		if (type.contentEquals("picture"))
		{
			camera.mPicNum++;
		}
		else if (type.contentEquals("video"))
		{
			camera.mVideoNum++;
		}
	}
	/**
	 * Stops the P2P session and removes the local bean even when the database delete reports
	 * failure. Only the database result is returned.
	 */
	private boolean delCameraFromdb(String uuid) {
		camDBbUtil.open();
		boolean isSuccess = camDBbUtil.deleteCamera(uuid);
		camDBbUtil.close();
		NativeCaller.StopP2P(uuid);
		mLocalCameraMap.remove(uuid);
		return isSuccess;
	}
	
	/**
	 * When logged in, the device is unbound on the server and removed locally only after a 200;
	 * the server's code is returned, or -1 for a reply that is not JSON. In local mode it deletes
	 * from the database and returns 200 whatever the delete reported.
	 */
	public int deleteCamera(String uuid){
		int result = 0;
		if (getUserStatus() == true) {
			// 参数： did
			String jsonstr = "{\"did\":\"" + uuid + "\"" + "}";
			String strUrl = g_serverAddress + "/device/unbind";
			String authStr = getUserAuthStr();
			Log.d(TAG, "jsonStr:" + jsonstr);
			String authStrFromServer = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
			String jsonStrFromServer = HttpUtils.submitPostData(strUrl, authStrFromServer, jsonstr, "utf-8");
			
			try {
				JSONObject json = new JSONObject(jsonStrFromServer);
				result = json.getInt("code");
				if (result == g_server_result_succeed) {
					LuDeviceStateCenter.getInstance().resetState(uuid);
					
					NativeCaller.StopP2P(uuid);
					mServerCameraMap.remove(uuid);
				}
				return result;
			} catch (JSONException e) {
				e.printStackTrace();
				return -1;
			}
		} else {
			delCameraFromdb(uuid);
		}
		
		return g_server_result_succeed;
	}
	
	// 设置用户链接令牌
	public void setUserLoginToken(String name, String token, int uid, long ts) {
		this.mUserName = name;
		this.mUserLoginToken = token;
		this.mUserLoginUID = uid;
		this.mUserLoginTime = ts;
	}
	
	// 登出时调用/
	public void logout() {
		this.mUserName = null;
		this.mUserLoginToken = null;
		this.mUserLoginUID = 0;
		this.mUserLoginTime = 0;
        disconnectAllCamera();
        
		mServerCameraMap.clear();
		setUserStatus(false);
		
		LuDefaultSetting.setLoginState(mContext, 0);
	}

	public String getUsername() {
		return mUserName;
	}
	
	/**
	 * Builds the JSON identity that callers Base64-encode for each request. After logout the token
	 * is a real null, and org.json's put removes a key whose value is null, so the token field is
	 * left out. Before any login, the literal string "null" is sent instead.
	 */
	public String getUserAuthStr() {
		JSONObject json = new JSONObject();
		try {
			json.put("app", "YOUR_APP_ID");
			json.put("platform", 2);
			json.put("token", mUserLoginToken);
			json.put("ts", mUserLoginTime / 1000);
			json.put("uid", mUserLoginUID);
			json.put("version", LuUtil.getAppVersionName(mContext));
			json.put("packageName", "com.aldevex.p2pclient");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
    /*
     * 上传服务器其他信息
     */
	public void pushServerPost(String url, String postargs){
		String authStr = getUserAuthStr();
		Log.d(TAG, "jsonStr:" + postargs);
		String temp = Base64.encodeToString(authStr.getBytes(),Base64.NO_WRAP);
		
		NewsPostAsyncTask readTask = new NewsPostAsyncTask(url);
		readTask.execute(temp, postargs);
	}
	
	/**
	 * Same as the two-argument form, but arg0 reaches processPushServerResult with the reply.
	 */
	public void pushServerPost(String url, String postargs,String arg0){
		String authStr = getUserAuthStr();
		Log.d(TAG, "jsonStr:" + postargs);
		String temp = Base64.encodeToString(authStr.getBytes(),Base64.NO_WRAP);
		
		NewsPostAsyncTask readTask = new NewsPostAsyncTask(url, arg0);
		readTask.execute(temp, postargs);
	}
	
	/**
	 * Sends a GET whose second task parameter carries postargs as request data.
	 */
	public void pushServerGet(String url, String postargs){
		String authStr = getUserAuthStr();
		String temp = Base64.encodeToString(authStr.getBytes(),Base64.NO_WRAP);
		
		NewsGetAsyncTask readTask = new NewsGetAsyncTask(url);
		readTask.execute(temp, postargs);
	}
	
	/**
	 * Sends a GET with only the auth parameter. NewsGetAsyncTask then passes null as the request
	 * data.
	 */
	public void pushServerGet(String url){
		String authStr = getUserAuthStr();
		String temp = Base64.encodeToString(authStr.getBytes(),Base64.NO_WRAP);
		
		NewsGetAsyncTask readTask = new NewsGetAsyncTask(url);
		readTask.execute(temp);
	}

	/**
	 * Task parameters are the Base64 auth string at index 0 and the JSON body at index 1. The HTTP
	 * call runs in doInBackground, and the reply is handled on the main thread in onPostExecute.
	 */
	private class NewsPostAsyncTask extends AsyncTask<String, Void, String> {
		private String mUrl;
		private String mArg0;

		public NewsPostAsyncTask(String url) {
			mUrl = url;
		}
		public NewsPostAsyncTask(String url,String arg0) {
			mUrl = url;
			mArg0 = arg0;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			Log.d(TAG, "mUrl:" + mUrl);
			return HttpUtils.submitPostData(mUrl, params[0], params[1], "utf-8");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null && !result.equals("")){
				// The operation name is the last path segment. For example,
				// ".../passport/deviceToken" gives "deviceToken".
				String operateStr = mUrl.substring(mUrl.lastIndexOf('/') + 1);
				Log.e(TAG, "operateStr:" + operateStr+ " jsonstr:" + result);
				try {
					JSONObject json = new JSONObject(result);
					
					int code = json.getInt("code");
					processPushServerResult(operateStr, code, result, mArg0);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}else{
				// A null or empty reply shows a "server busy, please retry" dialog instead of
				// calling processPushServerResult.
				MessageDialog.showCustomMessageOKNoTitle(mMainActivity, "服务器繁忙,请重试");
			}
		}
	}
	
	/**
	 * With one parameter, only the auth string is sent. With two, the second is passed as request
	 * data to HttpUtils.getData.
	 */
	private class NewsGetAsyncTask extends AsyncTask<String, Void, String> {
		private String mUrl;
		
		public NewsGetAsyncTask(String url) {
			mUrl = url;;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			Log.d(TAG, "mUrl:" + mUrl);
			String jsonstr;
			if (params.length > 1){
				Log.d(TAG, "params[1]=" + params[1]);
				jsonstr = HttpUtils.getData(mUrl, params[0], params[1], "utf-8");
			}
			else
				jsonstr = HttpUtils.getData(mUrl, params[0], null, "utf-8");
			return jsonstr;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null && !result.equals("")){
				// operateStr is the text after the last '/', including any query string.
				// masterOperateStr is the segment before it, searched from two characters before
				// that slash. For example, ".../report/listAll" gives master "report", and because
				// the tail starts with "list", operateStr becomes "report_list".
				int pos1= mUrl.lastIndexOf('/');
				String operateStr = mUrl.substring(mUrl.lastIndexOf('/') + 1);
				String masterOperateStr = "null";
				if (pos1 > 0) {
					int pos2 = mUrl.lastIndexOf('/', pos1 - 2);
					masterOperateStr = mUrl.substring(pos2+1, pos1);
					if (masterOperateStr.contentEquals("report") && operateStr.startsWith("list")) {
						operateStr = "report_list";
					}
				}
				
				Log.e(TAG, "operateStr:" + operateStr+ " jsonstr:" + result + " masterOperateStr:" + masterOperateStr);
				try {
					JSONObject json = new JSONObject(result);
					
					int code = json.getInt("code");
					processPushServerResult(operateStr, code, result,"");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else {
				MessageDialog.showCustomMessageOKNoTitle(mMainActivity, "服务器繁忙,请重试");
			}
		}
	}
	
	private void processPushServerResult(String operateStr, int code, String result, String arg0) {
	}
	
	// 保存logo 
	public boolean saveBmpToSDcard(String cacheName, Bitmap logo){
		// Files go under the app's external files directory in "/ipcam/pic", named cacheName plus
		// ".jpg", which overwrites any earlier file with that name.
		File sddir = mContext.getExternalFilesDir( "/ipcam/pic");
		if (!sddir.exists()) { 
				// 不存在则创建文件夹
				sddir.mkdirs(); 
		}
		
		try
		{
			File file = new File(sddir, cacheName + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			// JPEG quality is 80. The database row is inserted the first time and updated after
			// that, so getFristPic reads the newest path for this name.
			if(logo.compress(Bitmap.CompressFormat.JPEG, 80, out))
			{
				out.flush();
				camDBbUtil.open();
				Log.i("saveBmpToSDcard", "beforequery");
				if(camDBbUtil.queryFirstpic(cacheName).getCount()<=0)
				{	
					camDBbUtil.addFirstpic(cacheName, file.getAbsolutePath());
					Log.i("saveBmpToSDcard", "insert");
				}
				else
				{
					camDBbUtil.updateFirstpic(cacheName, file.getAbsolutePath());
					Log.i("saveBmpToSDcard", "update");
				}
				camDBbUtil.close();
			}
			out.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		Log.i("saveBmpToSDcard", "done");
		return true;
	}
	
	/**
	 * Returns the in-memory flag, not the stored preference.
	 */
	public boolean getDecodeMode() {
		return mHWDecode;
	}

	/**
	 * The preference is written only when the value changes. commit() writes synchronously, so the
	 * call blocks until the data is saved.
	 */
	public void setDecodeMode(boolean mode) {
		if(mode != mHWDecode){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor e = sp.edit();
			e.putBoolean("hw_decode", mode);
			e.commit();
			
			mHWDecode = mode;
		}
	}
    
    
	/**
	 * The receiver is set before any stream starts, so early frames are delivered. Each did starts
	 * on its own thread. The method returns 1 at once, without waiting for the native calls.
	 */
	public int startMultiLivestream(
			VideoAudioDataCallback videoAudioDataCallback,
			final ArrayList<String> uuidList, final int streamid,
			final int substreamid) {
		mVideoAudioDataCallback = videoAudioDataCallback;
		for (int i = 0; i < uuidList.size(); i++) {
			final String did = uuidList.get(i);
			new Thread(new Runnable() {

				@Override
				public void run() {
					Log.d(TAG, "StartPPPPLivestream:" + did + " streamid:"
							+ streamid + " substreamid:" + substreamid);
					NativeCaller.StartP2PLivestream(did, streamid, substreamid);
				}
			}).start();
		}
		return 1;
	}

	public void setMediaStreamReciver(
			VideoAudioDataCallback videoAudioDataCallback) {
		mVideoAudioDataCallback = videoAudioDataCallback;
	}

	/**
	 * The timestamp is built as time * 1000L + usec, so time 12 and usec 345 give 12345. The long
	 * literal keeps the multiplication in long arithmetic, so large time values do not overflow
	 * int.
	 */
	public void VideoData(String did, byte[] videobuf, int type, int len, int width, int height,
			int time, short usec, int reserved1, int reserved2, int reserved3) {
		Log.d(TAG, "BridgeService Call VideoData...type: " + type + " len: " + len + " videobuf len: " + len
				+ "width: " + width + "height: " + height + "--time:" + time + "--videobuf" + videobuf);
		if (mVideoAudioDataCallback != null) {
			mVideoAudioDataCallback.setVideoData(did, videobuf, type, len, width, height, 0, time * 1000L + usec);
		}
	}

	/**
	 * Passes the fixed codec value 20 with the PCM data. AudioData2 passes the codec reported by
	 * the native side instead.
	 */
	public void AudioData(byte[] pcm, int len) {
		if (mVideoAudioDataCallback != null) {
			mVideoAudioDataCallback.setAudioData(pcm, len, 20);
		}
	}

	public void AudioData2(byte[] data, int len, int codec) {
		Log.d(TAG, "AudioData2: len :+ " + len + "---aac:" + data);
		if (mVideoAudioDataCallback != null) {
			mVideoAudioDataCallback.setAudioData(data, len, codec);
		}
	}

	/**
	 * The handler is stored before the search thread starts, so results that arrive right away
	 * reach it.
	 */
	public void startSearch(SearchResultHandler handler) {
		Log.d(TAG, "startSearch()");
		mSearchResultHandler = handler;
		new Thread(new SearchThread()).start();
	}

	/**
	 * Clearing the handler makes SearchResult drop any results that arrive after the native stop.
	 */
	public void stopSearch() {
		NativeCaller.StopSearch();
		mSearchResultHandler = null;
	}
	
	/**
	 * Starts a search that reports to whatever handler is already set; the boolean argument has no
	 * effect on it.
	 */
	public void startSearch(boolean d){
		new Thread(new SearchThread()).start();
	}
    
	/**
	 * StartSearch runs on its own thread so the caller is not blocked.
	 */
	class SearchThread implements Runnable {
		@Override
		public void run() {
			NativeCaller.StartSearch();
		}
	}

	public void MainActivityInitNativeCaller(MainActivity mainActivity) {
		mMainActivity = mainActivity;
	}

	/**
	 * For type 0, the state center is updated at once on the calling thread. If the phone has no
	 * network, the reported state is replaced with STATE_NO_NETWORK, and the handler sees that
	 * replaced value too. So, for example, an invalid-id report while offline does not trigger the
	 * StopP2P path. The bean updates for every type then run later on the handler.
	 */
	public void StatusMsgNotify(String uuid, int msgType, int msgParam) {
		Log.d(TAG, "StatusMsgNotify did:" + uuid + " type:" + msgType+ " param:" + msgParam);
		if(msgType == 0){
			if (mNetworkConnected == false) {
				msgParam = LuDeviceStateCenter.STATE_NO_NETWORK;
			}
			LuDeviceStateCenter.getInstance().updateState(msgParam, uuid);
		}
		
		Bundle b = new Bundle();
		Message m = StatusMsgHandler.obtainMessage();
		m.what = msgType;
		b.putInt("msgparam", msgParam);
		b.putString("did", uuid);
		m.setData(b);
		StatusMsgHandler.sendMessage(m);
	}

	public void SearchResult(int cameraType, String name, String model, String did, String ip, int port, int reserve){
		// Results with an empty did are ignored, and so are all results while no handler is set.
		if(did.length() == 0) return;
		if(mSearchResultHandler != null){
			mSearchResultHandler.setSearchResultData(cameraType,name, model, did, ip, port, reserve);
		}
	}

	// 读取assets中的文本文件
	public String getJson(String fileName) {
		StringBuilder stringBuilder = new StringBuilder();
		try {
			AssetManager assetManager = mContext.getAssets();
			BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)));
			String line;
			while ((line = bf.readLine()) != null) {
				stringBuilder.append(line);
			}
			bf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stringBuilder.toString();
	}

	// 连接
	public synchronized void ConnectTo(final CameraParamsBean cpb) {
		if (cpb == null) {
			return;
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					LuDeviceStateCenter.getInstance().updateState(LuDeviceStateCenter.STATE_CONNECTING, cpb.did);
					NativeCaller.StartP2P(cpb.did, cpb.user, cpb.pwd,1);
				}
			}).start();
		}
	}
    
    /**
     * Unlike the bean overload, this does not set CONNECTING, and it does nothing for a did the
     * active map does not hold. Command 1023 uses it to reconnect.
     */
    public synchronized void ConnectTo(String did) {
        final CameraParamsBean cpb = getCamera(did);
        if (cpb != null) {
            new Thread(new Runnable() {
    
                @Override
                public void run() {
                    NativeCaller.StartP2P(cpb.did, cpb.user, cpb.pwd,1);
                }
            }).start();
        }
    }
	/**
	 * Connects with explicit credentials, so it works for a device that has no bean.
	 */
	public synchronized void ConnectTo(String did, String user, String pwd) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				NativeCaller.StartP2P(did, user, pwd,1);
			}
		}).start();
	}

	/**
	 * Decodes the whole payload as UTF-8, applies per-command updates to the bean, then forwards
	 * the text to every registered stub. Several branches return early and skip the forwarding
	 * step: the "Logined", "Login.info" and "ret" login replies, a login reply without dev_info,
	 * and commands 1047, 1069 and 1073 when the bean is unknown.
	 */
	public void JavaCallBackProcessCommand(String did, int cmd, byte[] data, int length, long timestamp) {
		Log.i(TAG, "JavaCallBackProcessCommand uuid:" + did + " MSG:"+ cmd + "  len:" + length + " timestamp:"+ timestamp);
		String jsonstr = "fail";
		try {
			jsonstr = new String(data, "UTF-8");
			// The payload of command 1516 is never logged.
			if (cmd != 1516) //此条不输出
				Log.d(TAG, "Response:" + jsonstr);
		}
		catch(UnsupportedEncodingException ex) {
			ex.printStackTrace();
			return;
		}
		
		CameraParamsBean cpb = getCamera(did);
		
		switch (cmd) {
			case 1023:
				// ret为0时重新连接设备
				try {
				// The reply must hold an integer "ret". A value of 0 reconnects through
				// ConnectTo(did), and any other value changes nothing.
				JSONObject response = new JSONObject(jsonstr);
				int ret = response.getInt("ret");
				if (ret == 0)
				{
					ConnectTo(did);
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 4003:
				// 登录设备的应答
				try {
					JSONObject login_info = new JSONObject(jsonstr);

					Log.d(TAG, "REMOTE_MSG_RESP_LOGIN: " + login_info);
					// Login replies are tested in this order: a "Logined" flag, a "Login.info"
					// tick challenge, a "ret" failure code, and otherwise a "dev_info"
					// description.
					if ( login_info.has( "Logined" ) )
					{
						try
						{
							// Only true marks the camera online. false changes nothing, and
							// because of the return below, neither case is forwarded to the stubs.
							if (login_info.getBoolean("Logined") == true) {
								LuDeviceStateCenter.getInstance().updateState(LuDeviceStateCenter.STATE_ONLINE, did);
								if (cpb != null) {
									cpb.isLogining = false;
								}
							}
						}
						catch ( JSONException e )
						{
							e.printStackTrace( );
						}
						return;
					}
					else if ( login_info.has( "Login.info" ) )
					{
						try
						{
							JSONObject jsonobj = login_info.getJSONObject( "Login.info" );
							// The device's Tick is fed back into LoginToIPC as the second login
							// step. Without a bean, the literal admin pair is used, as in the
							// handler's mode case.
							int tick = jsonobj.getInt( "Tick");
							if (cpb != null) {
								cpb.getUser();
								String pwdName = cpb.getPwd();
								Log.d(TAG, "LoginToIPC now...");
								cpb.isLogining = true;
								NativeCaller.LoginToIPC(did, "admin", pwdName, tick);
							}
							else
							{
								NativeCaller.LoginToIPC( did, "admin", "admin", tick);
							}
						}
						catch ( JSONException e )
						{
							e.printStackTrace( );
						}
						return;
					}
					else if ( login_info.has( "ret" ) )
					{
						try
						{
							// Every "ret" reply is treated as a wrong password: the state becomes
							// STATE_WRONG_PWD and the P2P session stops. A ret of 106 also resets
							// mLoginTryTimes to 0.
							int ret = login_info.getInt( "ret" );
							if (cpb != null)
							{
								if ( ret == 106)
								{
										cpb.mLoginTryTimes = 0;
								}
								cpb.isLogining = false;
							}
							LuDeviceStateCenter.getInstance().updateState(LuDeviceStateCenter.STATE_WRONG_PWD, did);
							NativeCaller.StopP2P(did);

						}
						catch ( JSONException e )
						{
							e.printStackTrace( );
						}
						return;
					}
					else
					{
						JSONObject devInfo;
						try
						{
							// Without "dev_info", the method returns here and the reply is not
							// forwarded.
							devInfo = login_info.getJSONObject( "dev_info" );
						}
						catch (JSONException e1)
						{
							e1.printStackTrace();
							return;
						}
						
						if (cpb != null)
						{
							try
							{
								// Builds one resolution array for each video input. The key
								// "height" sets oldProtocal to false, while the spelling "heigh"
								// sets it to true. So {"width":1920,"heigh":1080} marks the device
								// as old-protocol. A parse error part way through leaves null
								// slots, which CallBack_Snapshot guards against only at index 0.
								JSONArray videoInputArray = devInfo.getJSONArray("video_input");
		                        cpb.mVideoInputInfo = new CameraParamsBean.VideoInputInfo[videoInputArray.length()];
		                        for (int ii = 0; ii < videoInputArray.length(); ii++) {
		                            cpb.mVideoInputInfo[ii] = cpb.new VideoInputInfo();
		                            
		                            JSONArray reslArray = videoInputArray.getJSONObject(ii).getJSONArray("Resl");
									cpb.mVideoInputInfo[ii].mResInfo = new CameraParamsBean.ResolutionInfo[reslArray.length()];
		                            
		                            for (int jj = 0; jj < reslArray.length(); jj++) {
		                                cpb.mVideoInputInfo[ii].mResInfo[jj] = cpb.new ResolutionInfo();
		                                JSONObject resl = reslArray.getJSONObject(jj);
		                                cpb.mVideoInputInfo[ii].mResInfo[jj].width = resl.getInt("width");
		                                
		                                if (resl.has("height")) {
		                                    cpb.mVideoInputInfo[ii].mResInfo[jj].height = resl.getInt("height");
		                                    cpb.oldProtocal = false;
		                                } else {
		                                    cpb.mVideoInputInfo[ii].mResInfo[jj].height= resl.getInt("heigh");
		                                    cpb.oldProtocal = true;
		                                }
		                               
		                            }
		                        }
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
						

						String dev_uuid = null;
						try
						{
							// Each field is read in its own try, so one missing key does not block
							// the others. The defaults are null, "00", "", "" and "".
							dev_uuid = devInfo.getString("p2p_uuid");
						}
						catch(JSONException e2)
						{
							e2.printStackTrace();
						}
						
						
                        String dev_ver = "00";
						try
						{
							dev_ver = devInfo.getString("dev_ver");
						}
						catch(JSONException e2)
						{
							e2.printStackTrace();
						}
						
						
                        String pid = "";
						try
						{
							pid= devInfo.getString("pid");
						}
						catch(JSONException e2)
						{
							e2.printStackTrace();
						}
						
                        String app_ver = "";
						try
						{
							app_ver= devInfo.getString("app_ver");
						}
						catch(JSONException e2)
						{
							e2.printStackTrace();
						}
						
                        String sys_ver = "";
						try
						{
							sys_ver = devInfo.getString("sys_ver");
						}
						catch(JSONException e2)
						{
							e2.printStackTrace();
						}
						
						
						if (cpb != null) {
							try
							{
								// A missing area becomes null here and is replaced with "ChinaDef"
								// further down, without any command being sent to the device.
								cpb.area = devInfo.getString("area");
							}
							catch(JSONException e2)
							{
								e2.printStackTrace();
								cpb.area = null;
							}
							
						}
						
						if (cpb != null) {
							try
							{
								// Hot keys are merged by Name. A known name only has its Value
								// updated, keeping its old Max and Min, while a new name is
								// appended. For example, a second login that reports the same key
								// with Val 5 changes only that entry's value.
								JSONArray hotKeyArray = devInfo.getJSONArray("HotKey");
								for (int i=0; i<hotKeyArray.length(); i++)
								{
									CameraParamsBean.AppHotKey appHotKey = cpb.new AppHotKey();
									JSONObject hotkeyObject = hotKeyArray.getJSONObject(i);
									appHotKey.Name = hotkeyObject.getString("Name");
									appHotKey.Max = hotkeyObject.getInt("Max");
									appHotKey.Min = hotkeyObject.getInt("Min");
									appHotKey.Value = hotkeyObject.getInt("Val");
									
									Log.d(TAG, "HotKey" + i + ":" + appHotKey.Name);
									boolean hasSame = false;
									for(CameraParamsBean.AppHotKey mKey : cpb.HotKeyList) {
										if (mKey.Name.contentEquals(appHotKey.Name)) {
											mKey.Value = appHotKey.Value;
											hasSame = true;
											break;
										}
									}
									
									if  (hasSame == false) {
										cpb.HotKeyList.add(appHotKey);
									}
								}
							}
							catch(JSONException e2)
							{
								e2.printStackTrace();
							}
						}
						
						if (cpb != null) {
							try
							{
								// If "FuncList" is missing, getJSONArray throws before clear()
								// runs, so the previous list survives. Otherwise the list is
								// rebuilt from the reply with duplicates removed.
								JSONArray funcArray = devInfo.getJSONArray("FuncList");
								cpb.FuncList.clear();
								for (int i=0; i<funcArray.length(); i++)
								{
									String  val = funcArray.getString(i);
									Log.d(TAG, "func" + i + ":" + val);
									if(!cpb.FuncList.contains(val))
									{
										cpb.FuncList.add(val);
									}
								}
									
							}
							catch(JSONException e2)
							{
								e2.printStackTrace();
							}
						}
					
						if(cpb != null){
							Log.e(TAG, "set " + dev_uuid + " to online!");
							cpb.app_ver = dev_ver;
							cpb.pid = pid;
							cpb.app_ver = app_ver;
							cpb.sys_ver = sys_ver;
							cpb.isLogining = false;
						}
						
						// Command 1046 is sent only in server mode. The next two commands are sent
						// for every camera, with the JSON payloads shown.
						if (getUserStatus())
							NativeCaller.sendJsonCmd(did, 1046, "null");
		                NativeCaller.sendJsonCmd(did, 1068, "{\"Type\":\"md\"}");
		                NativeCaller.sendJsonCmd(did, 1072, mJSONStructProtocal.new IPCNetRecordGetCfg_st().toJSONString());

                        // Uses the p2p_uuid the device reported, not the local did, so this
                        // receives null if that key was missing.
                        NativeCaller.StartSnapshot(dev_uuid);
						// The camera is marked online only after the follow-up commands have been
						// queued.
						LuDeviceStateCenter.getInstance().updateState(LuDeviceStateCenter.STATE_ONLINE, did);
						
						if (cpb != null) {
								NativeCaller.sendJsonCmd(cpb.did, 1547, "{\"op\":\"list_all\"}");
								// 如果设备的area和app设置的area不同，更改设备的area
								String appRegion = LuDefaultSetting.getLoginRegion(mContext);
								Log.d(TAG, "device area " + cpb.area + " app region " + appRegion);
								// An area that differs from the app's region is overwritten and
								// pushed to the device. For example, a device reporting "Europe"
								// while the app region is "China" is sent
								// {"Dev.Info":{"WorkArea":"China"}}.
								if (cpb.area == null) {
									cpb.area = "ChinaDef";
								}
								else if (!cpb.area.equals(appRegion)) {
									cpb.area = appRegion;
									Log.d(TAG, "......will set region " + cpb.area);
									NativeCaller.sendJsonCmd(cpb.did, 1096, "{\"Dev.Info\":{\"WorkArea\":\"" + cpb.area +"\"}}");
								}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1047:{
				// 设备自定义数据(移动网络信息)
				if (cpb == null) {
					return;
				}
				
				Log.i(TAG, cpb.did + " mobile info is " + jsonstr);
				JSONObject jsonobj;
				try
				{
					jsonobj = new JSONObject(jsonstr);
					JSONStructProtocal.IPCNetMobileNetworkInfo_st mobileInfo = mJSONStructProtocal.new IPCNetMobileNetworkInfo_st();
					mobileInfo.parseJSON(jsonobj);
					Log.i(TAG, cpb.did + " iccid is " + mobileInfo.ICCID);
					if (mobileInfo.ICCID != null) // 如果iCCid不为空，则保存到本地和后台
					{
						// 判断是否改变过,如果iccid不一样，或者之前没有则更新
						if ( getUserStatus() == true && ( cpb.getCustomICCID() == null || !cpb.getCustomICCID().equals(mobileInfo.ICCID ) ) )
						{
							// The bean's custom ICCID is updated first, so userCustomJson already
							// holds the new value when the worker thread sends it. The request
							// runs on its own thread because updateUserCustomInfo makes a blocking
							// HTTP call.
							cpb.updateCustomICCID(mobileInfo.ICCID);
							
							new Thread( new Runnable( )
							{
								public void run()
								{
									// 调用服务器设备自定义字段上报接口
									updateUserCustomInfo(cpb.did, cpb.userCustomJson);
								}
							}).start( );
						}
					}
				}
				catch ( JSONException e )
				{
					e.printStackTrace();
				}
				break;
			}
			case 1069:
					// 移动侦测报警配置
					if (cpb == null) {
						return;
					}
					
					try {
						// After storing the config, the bean's current status is re-sent to the
						// state center unchanged.
						cpb.mMotionAlarmJson = new JSONObject(jsonstr);
						LuDeviceStateCenter.getInstance().updateState(cpb.getStatus(), cpb.did);
					}
					catch (JSONException ex)
					{
						ex.printStackTrace();
					}
				
				break;
			case 1073:{
				// 录像配置
				if (cpb == null) {
					return;
				}
				else {
					Log.d(TAG, cpb.did + "ContentCommon.IPC_AV_RECO_CONF_GET_RESP: " + jsonstr);
					try {
						// Stores the raw record configuration reply on the bean. A parse error
						// leaves the previous value in place.
						cpb.mRecordCfgJson =new JSONObject( jsonstr );
					} catch ( JSONException e ){
						e.printStackTrace( );
					}
				}
			}
			break;
			case 1548:
				
				Log.e(TAG, "---------- IPCNET_DEV_STATUS_REPORT:" + jsonstr);
                // The raw JSON text goes to the bean, which merges it into its component state.
                if (cpb != null) {
                    cpb.addOrUpdateDevComponentState(jsonstr);
                }
				break;
		}
		
		// 通知应用层
		for (ServiceStub mStub : mServiceStubList) {
			if (mStub != null) {
				mStub.setRecievedMessage(did, cmd, jsonstr);
			}
		}
	}

	/**
	 * A null object gives netError with the no-network text. A code of 200 clears errorStr and
	 * returns succeed, but leaves errorCode as it was. For 400 or 500, the message is mapped to a
	 * code and text, so {"code":400,"message":"bind.repeat"} returns 10. A 401 gives need_login,
	 * and any other code gives netError.
	 */
	public int checkServerResult(JSONObject jsonObj) throws JSONException {

		if (jsonObj == null) {
			errorStr = mContext.getString(R.string.no_network_hint);
			return LuSMServerErrorType_netError;
		}
		
		int ret = jsonObj.getInt("code");
		if (ret == 200) {
			errorStr = null;
			return LuSMServerErrorType_succeed;
		} else if (ret == 400 || ret == 500) {
			String errMsgStatus = jsonObj.getString("message");
			if (errMsgStatus.equals("incorrect.username.or.password") || errMsgStatus.equals("passport.is.empty")) {
				errorStr = mContext.getString(R.string.account_login_error_pwd);
				errorCode = LuSMServerErrorType_invalid_pwd_or_account;
			} else if (errMsgStatus.equals("please.get.the.verification.code.later")) {
				errorStr = mContext.getString(R.string.account_login_get_verifycode_later);
				errorCode = LuSMServerErrorType_get_verify_code_later;
			} else if (errMsgStatus.equals("invalid.email")) {
				errorStr = mContext.getString(R.string.account_login_error_email_invalid);
				errorCode = LuSMServerErrorType_invalid_email;
			} else if (errMsgStatus.equals("invalid.account")) {
				errorStr = mContext.getString(R.string.account_login_mobile_error);
				errorCode = LuSMServerErrorType_invalid_mobile;
			} else if (errMsgStatus.equals("account.has.been.registered")) {
				errorStr = mContext.getString(R.string.account_login_account_exist);
				errorCode = LuSMServerErrorType_account_did_regist;
			} else if (errMsgStatus.equals("email.has.been.registered")) {
				errorStr = mContext.getString(R.string.account_login_email_account_exist);
				errorCode = LuSMServerErrorType_account_did_regist;
			} else if (errMsgStatus.equals("please.get.the.verification.code.first") || errMsgStatus.equals("verification.code.error")) {
				errorStr = mContext.getString(R.string.account_login_identify_error);
				errorCode = LuSMServerErrorType_invalid_verify_code;
			} else if (errMsgStatus.equals("unbind.repeat")) {
				// "unbind.repeat" is shown with the delete-succeeded text but returns the
				// devid_not_exist code, so callers can treat it as already removed.
				errorStr = mContext.getString(R.string.delete_camera_succeed);
				errorCode = LuSMServerErrorType_devid_not_exist;
			} else if (errMsgStatus.equals("bind.repeat")) {
				errorStr = mContext.getString(R.string.device_exist);
				errorCode = LuSMServerErrorType_devid_did_exist;
			} else if (errMsgStatus.equals("account.has.not.been.registered")) {
				errorStr = mContext.getString(R.string.login_account_not_register);
				errorCode = LuSMServerErrorType_invalid_pwd_or_account;
			} else {
				errorStr = errMsgStatus;
				errorCode = LuSMServerErrorType_netError;
			}
		} else if (ret == 401) {
			errorStr = mContext.getString(R.string.global_logined_by_other);
			errorCode = LuSMServerErrorType_need_login;
		}
		else {
			errorStr = mContext.getString(R.string.no_network_hint);
			errorCode = LuSMServerErrorType_netError;
		}
		return errorCode;
	}
	public void setSnapshotCallback(SnapshotCallback snapshotCallback) {
		mSnapshotCallback = snapshotCallback;
	}

	

    /**
     * One shared mutable holder. setReturnBackShotcut overwrites its fields in place, so an object
     * returned earlier by getReturnBackShotcut shows later values.
     */
    public class ReturnBackShotcut {
		public String mUUID;
		public int type;
		public Object o;
		public int width;
		public int height;
	}
    
	private ReturnBackShotcut mReturnBackShotcut = new ReturnBackShotcut();
	
	public void setReturnBackShotcut(String uuid, int type, Object o, int width, int height) {
		mReturnBackShotcut.mUUID = uuid;
		mReturnBackShotcut.type = type;
		mReturnBackShotcut.o = o;
		mReturnBackShotcut.width = width;
		mReturnBackShotcut.height = height;
	}
	
	public ReturnBackShotcut getReturnBackShotcut() {
		return mReturnBackShotcut;
	}

	/**
	 * Runs on the main thread because it was registered without a handler. Its only job is to keep
	 * mNetworkConnected current: any available network of any type sets it to true, and no active
	 * network sets it to false. It does not reconnect cameras itself.
	 */
	private class MyBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
				ConnectivityManager connectmanager = (ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetWorkInfo = connectmanager
						.getActiveNetworkInfo();
				if (activeNetWorkInfo != null && activeNetWorkInfo.isAvailable()) {
					String typeName = activeNetWorkInfo.getTypeName();
					if (activeNetWorkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						//wifi
					} else if (activeNetWorkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
						//有线网络
					} else if (activeNetWorkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
						//手机流量
					}
					mNetworkConnected = true;
				} else {
					mNetworkConnected = false;
					Log.e(TAG, "网络连接断开");
				}
			}

		}

	}
	
	/**
	 * Shared slot that lets one screen hand an object to another through the singleton. The last
	 * value set is kept.
	 */
	public void setShareObject(Object o){
		mShareObject = o;
	}
	public Object getShareObject(){
		return mShareObject;
	}
	private Object mShareObject = null;

	public void setCallNoticeSnapshot(SnapshotCallback callNoticeSnapshot) {
		this.mCallNoticeSnapshot = callNoticeSnapshot;
	}

	private SnapshotCallback mCallNoticeSnapshot =null;

	// 获取可写的录像目录
	public String getRecordPath() {
		// Probes writable storage in this order: external SD card, USB storage, then the app's
		// external files directory. A probe succeeds if it can create or append "test" to a probe
		// file, so the file grows by four bytes on each successful call. The "rwd" mode writes
		// content synchronously.
		String testPath = "/mnt/external_sd/" + "fb.test";
		try {
			File file = new File(testPath);
			if (!file.exists()) {
				Log.d("TestFile", "Create the file:" + testPath);
				file.createNewFile();
			}
			RandomAccessFile raf = new RandomAccessFile(file, "rwd");
			raf.seek(file.length());
			raf.write("test".getBytes());
			raf.close();
			return "/mnt/external_sd/";
		} catch (Exception e) {
			Log.e("TestFile", "Error on write File:" + e);
			String usbPath = "/mnt/usb_storage/" + "fb.test";
			try {
				File file = new File(usbPath);
				if (!file.exists()) {
					Log.d("TestFile", "Create the file:" + usbPath);
					file.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(file, "rwd");
				raf.seek(file.length());
				raf.write("test".getBytes());
				raf.close();
				return "/mnt/usb_storage/";
			} catch (Exception e2) {
				Log.e("TestFile", "Error on write File:" + e2);
				return mContext.getExternalFilesDir(".").getAbsolutePath();
			}
		}
	}
    
	/**
	 * Decoding and saving run on a new thread. The application-level snapshot callback below gets
	 * the raw bytes at once on the calling thread, often before decoding has finished.
	 */
	public void CallBack_Snapshot(final String did, final int type, final byte[] bmpbyte, final int length, final long timestamp) {
		Log.d(TAG, "CallBack_Snapshot did:" + did + " len:" + length+ " timestamp:" + timestamp + "data:" + bmpbyte);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 36: H265帧, 35: H264帧
				if (type == 36 || type == 35)
				{
					CameraParamsBean cpb = getCamera(did);
					// Buffer sizes start at 1920x1080 and grow only if the first reported
					// resolution is larger. The decode buffer holds two bytes per pixel, so
					// 1920x1080 needs 4,147,200 bytes and 2560x1440 needs 7,372,800.
					int srcWidth = 1920;
					int srcHeight = 1080 ;
					if (cpb != null && cpb.mVideoInputInfo != null && cpb.mVideoInputInfo[0] != null && cpb.mVideoInputInfo[0].mResInfo != null && cpb.mVideoInputInfo[0].mResInfo[0] != null) {
						if ( cpb.mVideoInputInfo[0].mResInfo[0].width >= 1920) {
							srcWidth = cpb.mVideoInputInfo[0].mResInfo[0].width;
						}
						if (cpb.mVideoInputInfo[0].mResInfo[0].height >= 1080) {
							srcHeight = cpb.mVideoInputInfo[0].mResInfo[0].height ;
						}
					}
					byte[] decoded = new byte[srcWidth * srcHeight * 2];
					int []size=new int[2];
					if (type == 36)
					{
						NativeCaller.DecodeH265Frame(bmpbyte, 1, decoded, bmpbyte.length, size);
					} else
					{
						NativeCaller.DecodeH264Frame(bmpbyte, 1, decoded, bmpbyte.length, size);
					}
					// The decoder writes the real frame size into size, and the RGB buffer and
					// bitmap are sized from those values.
					srcWidth=size[0];srcHeight=size[1];

					Log.e(TAG,"w:"+srcWidth+" h:"+srcHeight);
					// RGB_565 uses two bytes per pixel, so width*height*2 exactly fills the bitmap
					// for copyPixelsFromBuffer.
					byte[]rgb=new byte[srcWidth*srcHeight*2];
					NativeCaller.YUV4202RGB565(decoded, rgb, srcWidth, srcHeight);
					ByteBuffer byteBuffer = ByteBuffer.wrap(rgb);
					Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.RGB_565);
					bitmap.copyPixelsFromBuffer(byteBuffer);

					savePicToSDcardAndUpDateSnapShot(bitmap, did, timestamp);
					if(deviceFragmentPage!=null){
						deviceFragmentPage.updatesnapshot(did,bitmap);
					}

				}
				else
				{
					// Any other type is treated as an encoded image that BitmapFactory can read
					// directly.
					Bitmap bitmap = BitmapFactory.decodeByteArray(bmpbyte, 0,
							length);
					savePicToSDcardAndUpDateSnapShot(bitmap, did, timestamp);
					if(deviceFragmentPage!=null){
						deviceFragmentPage.updatesnapshot(did,bitmap);
					}
				}
			}
		}).start();
		// 通知应用层
		if (mSnapshotCallback != null) {
			mSnapshotCallback.OnSnapshot(did, type, bmpbyte, length);
		}

	}
	/**
	 * Synchronized, so snapshot threads save one at a time. The file name is the did plus a UTC
	 * yyyyMMddHHmmss stamp. The timestamp is divided by 1000 before it becomes a Date, so it is
	 * treated as microseconds. Two snapshots of one device in the same second share a name, and
	 * the later one overwrites the earlier. An unknown did saves nothing.
	 */
	private synchronized  void  savePicToSDcardAndUpDateSnapShot( Bitmap bitmap, String did, long timestamp ){
		SimpleDateFormat myFmt = new SimpleDateFormat();
		myFmt.applyPattern("yyyyMMddHHmmss");
		myFmt.setTimeZone( TimeZone.getTimeZone("GMT-0:00") );
		CameraParamsBean  cpb = getCamera(did);
		if(cpb == null)
		{
			return;
		}
		String str_time = myFmt.format(new Date(timestamp/1000));

		String strName = cpb.name;
		mContext.getResources().getString(R.string.alarm_motion_alarm);

		FileOutputStream out = null;
		try
		{

			File sddir = mContext.getExternalFilesDir("/ipcam/alarmpic");
			if (sddir.exists() == false) {
				sddir.mkdirs();
			}

			File file = new File(sddir, String.format("%s_%s.jpg",did,  str_time));
			out = new FileOutputStream(file);

			// Saved at JPEG quality 100. The stream is closed in finally even when compress or
			// flush throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (out != null) {
					out.close();
					out = null;
				}
			}
			catch (IOException e2) {
				e2.printStackTrace();
			}
		}
	}
	/**
	 * Uses the same timestamp formula as VideoData: time * 1000L + usec.
	 */
	public void CallBack_H264Data(final String did, byte[] h264Data, final int type, int length,
                final int time, final short usec, int reserved3, int reserved4) {
		    if (mVideoAudioDataCallback != null) {
		        mVideoAudioDataCallback.callBackH264Data(did, h264Data, type, length,reserved3, reserved4, time * 1000L + usec);
            }
	}

	private long lastTimeStamp = 0L;

	/**
	 * Video frames are paced by sleeping the calling thread. Each timestamp becomes sec*1000 +
	 * usec/1000, so sec 3 and usec 250000 give 3250. The thread sleeps for the gap from
	 * lastTimeStamp, or for 33 ms when the new stamp is not later. Audio frames and unknown media
	 * types are only logged.
	 */
	public void IPCNetPlayerMediaData(int sess, int mediaType, int codecType, int frameType, byte[] data,
			int len, int sec, int usec) {
		if (mediaType == 0) {
			Log.d(TAG, "sess:" + sess + " video codec_type:" + codecType + " frame_type:" + frameType + " len:" + len
					+ " sec:" + sec + " usec:" + usec);
			if (lastTimeStamp == 0L) {
				lastTimeStamp = sec * 1000 + usec / 1000;
			} else {
				long curTimeStamp = sec * 1000 + usec / 1000;
				if (curTimeStamp > lastTimeStamp) {
					long interval = curTimeStamp - lastTimeStamp;
					try {
						Thread.sleep(interval);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					Log.e(TAG, "timestamp is invalid!");
					try {
						Thread.sleep(33L);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
		} else if (mediaType == 1) {
			Log.d(TAG, "audio codec_type:" + codecType + " frame_type:" + frameType + " len:" + len + " sec:" + sec
					+ " usec:" + usec);
		} else {
			Log.e(TAG, "unknown data!");
		}
	}

	public void CallBack_PlaybackVideoData(String did, byte[] imgData,
			int type, int length, int videoWidthSrc, int videoHeightSrc,
			int timestamp, int time, int devChannel, int reserved2) {
		Log.d(TAG, "---playback  len:" + length + " width:" + videoWidthSrc + " height:" + videoHeightSrc + " h264Data:" + type + " time:" + timestamp );
		// The raw timestamp argument is passed straight through as the frame timestamp.
		if (playBackActivity != null) {
			playBackActivity.setVideoData(did, imgData, type, length,
					videoWidthSrc, videoHeightSrc, type, timestamp);
		}
	}

	public void CallBack_PlaybackAudioData(String did, byte[] pcm, int length,
			int time, int reserved1, int reserved2, int reserved3) {

	}

	public void CallBack_PalybackH264Data(String did, byte[] h264Data, int type,
			int length, int ms, short sec, int reserved1, int reserved2) {
		Log.i(TAG, "CallBack_PlaybackH264Data----type:" + type + " width:" + reserved1 + " height:" + reserved2);
		// ms is used as the timestamp, and reserved1 and reserved2 are passed on in the positions
		// logged above as width and height.
		if (playBackActivity != null) {
			
			playBackActivity.callBackH264Data(did, h264Data, type, length, reserved1, reserved2, ms);
		}
	}

	public void CallBack_DownloadFileData(String fileName, byte[] data, int length) {
		if (remoteVideoListActivity != null) {
			remoteVideoListActivity.DownloadFileData(fileName, data, length);
		}
	}
	
	public void TransferFileProgressCallback(String did, int progress, int total, String file_name, int transfer_type, int result) {
		if (mTransferFileProgressCallbackInterface != null) {
			mTransferFileProgressCallbackInterface.TransferFileProgressCallback(did, progress, total, file_name,transfer_type, result);
		}
	}
	
	/**
	 * Uses an identity comparison, so a stub registered twice still gets each device message only
	 * once.
	 */
	public void setServiceStub(ServiceStub mService) {
		for (ServiceStub stub : mServiceStubList) {
			if (stub == mService) {
				return;
			}
		}

		mServiceStubList.add(mService);
	}

	public void removeServiceStub(ServiceStub mService) {
		mServiceStubList.remove(mService);
	}

	public boolean existSdcard() {
		return true;
	}

	/**
	 * A null context or no active network gives false; otherwise the active network's connected
	 * flag is returned.
	 */
	public static boolean isNetworkConnected(Context context){

		if(context == null)
			return false;
		else
		{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if(info == null)
				return false;
			else
				return info.isConnected();
		}
	}

	/**
	 * Checks only the type of the active network, not whether it is connected.
	 */
	public static boolean isWifiConnected(Context context){

		if(context == null)
			return false;
		else
		{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
		}
	}

	/**
	 * Like isWifiConnected, this returns true based on the active network's type alone.
	 */
	public static boolean isMobileConnected(Context context){


		if(context == null)
			return false;
		else
		{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if(info == null)
				return false;
			else
			{
				return (info.getType() == ConnectivityManager.TYPE_MOBILE);
			}
		}
	}
    
    /**
     * CFB with NoPadding works as a stream mode, so the ciphertext is the same length as the
     * plaintext. encrypt and decrypt build the IV the same way, as a fresh array of the cipher's
     * block size, and the two must stay in step.
     */
    private static final String CipherMode = "AES/CFB/NoPadding";
    
    // 加密
    public static String encrypt(String key, String value) {
        byte[] encrypted = null;
        try {
            // The key is the raw bytes of the string and must be 16, 24 or 32 bytes for AES. Any
            // other length makes init throw, so the method returns null.
            Cipher cipher = Cipher.getInstance(CipherMode);
            cipher.init(Cipher.ENCRYPT_MODE,
                        new SecretKeySpec(key.getBytes(), "AES"),
                        new IvParameterSpec(new byte[cipher.getBlockSize()]));
            encrypted = cipher.doFinal(value.getBytes());
            // Base64.DEFAULT inserts line breaks into longer output. decrypt decodes with the same
            // flag, which accepts them.
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    // 解密
    public static String decrypt(String key, String encrypted) {
        byte[] original = null;
        try {
            byte[] decodeStr = Base64.decode(encrypted.getBytes(),Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance(CipherMode);
            cipher.init(Cipher.DECRYPT_MODE,
                        new SecretKeySpec(key.getBytes(), "AES"),
                        new IvParameterSpec(new byte[cipher.getBlockSize()]));
            // On any failure, including a wrong key length or bad Base64, the exception is printed
            // and null is returned.
            original = cipher.doFinal(decodeStr);
            return new String(original, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }

    private String getDevMsgIdKey(String did) {
        // Appends "_push_id" to the did, so "ABC" becomes "ABC_push_id".
        return did + "_push_id";
    }
    
    // 判断是否是测试时间
    public boolean isTestTime() {
        String testTimeStr = "2022-02-25 12:00:00";
        Date d1 = DateUtil.parseStrToDate(testTimeStr, "yyyy-MM-dd HH:mm:ss");
        Date d2 = new Date(System.currentTimeMillis());
        Log.d(TAG, "date is " + d1 + " curdate is " + d2 + " compare result " + d1.compareTo(d2));
        
        // Returns true while the current time is at or before the fixed cutoff parsed above.
        if(d1.compareTo(d2) >= 0)
            return true;
        
        return false;
    }
    
    // 登录服务器接口
    public int loginServer(final String passport, String pwd) {
        // The passport is sent as type 2 if it is an email, 3 if it is a valid phone number, and 1
        // otherwise. No auth string is sent, because no token exists yet.
        String postUrl = g_serverAddress + "/passport/login";
        int type = 0;
        if (PhoneFormatCheckUtils.checkEmail(passport))
            type = 2;
        else if (PhoneFormatCheckUtils.isPhoneLegal(passport))
            type = 3;
        else
            type = 1;

        String verCode = LuUtil.getAppVersionCode(mContext);
        String appName = mContext.getResources().getString(R.string.app_name);

        JSONObject param = new JSONObject();
        try {
//            这里是应用账号，不是设备did, 这里设置可以登录，但是后台使用account_id的说法
            param.put("passport", passport);
            param.put("password", RegisterActivity.md5(pwd));
            param.put("type", type);
            param.put("ver", verCode);
            param.put("appname", appName);
        } catch (JSONException e3) {
            e3.printStackTrace();
        }

        String jsonstr = HttpUtils.submitPostData(postUrl, null, param.toString(), "utf-8");
        if(jsonstr == null || jsonstr.equals("")){
            // A null or empty reply returns -1 before any state changes.
            return -1;
        }
        
        try {
            JSONObject jsonObj = new JSONObject(jsonstr);
            int ret = jsonObj.getInt("code");
            if (ret == g_server_result_succeed) {
                JSONObject loginData = jsonObj.getJSONObject("data");
                // The login state must become true before the device list loads and cameras
                // refresh. Otherwise getCameraList would still return the local map.
                this.setUserLoginToken(passport,
                                       loginData.getString("token"),
                                       loginData.getInt("uid"),
                                       loginData.getLong("issueTime"));
                /**
                 * 登录成功
                 */
                this.setUserStatus(true);

                // 请求服务器设备列表
                this.loadServerCameraList();
                // The device list and the reconnects run on the caller's thread. Only the
                // push-token uploads are moved to a separate thread.
                refreshAllCamera();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "登录成功，将主动上报推送token");
                        mSelf.uploadFCMToken();
                        mSelf.uploadUMengToken();

                    }
                }).start();

            }
            return ret;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;

    }
    
    // 加载服务器的设备列表
    public void loadServerCameraList() {

        String tempurl = g_serverAddress + "/device/list";

        String temp = getUserAuthStr();
        String authStrFromServer = Base64.encodeToString(temp.getBytes(),Base64.NO_WRAP);

        // The map is emptied first, so getCamera returns null for server cameras until loading
        // finishes and every page has been merged.
        mServerCameraMap.clear();
        List<CameraParamsBean> cameraParams = new ArrayList<CameraParamsBean>();
        int currentPage = 1;
        int pageSize = 20;
        boolean hasNextPage = false;
        do{
            String urlstr = tempurl + String.format("?page=%d&pageSize=%d",
                                                    currentPage, pageSize);
            String jsonStrFromServer = HttpUtils.getData(urlstr,
                                                         authStrFromServer, null, "utf-8");
            Log.d(TAG, "----loadServerCameraList: " + jsonStrFromServer);
            try {
                JSONObject listJson = new JSONObject(jsonStrFromServer);
                int iRet = listJson.getInt("code");
                if (iRet == g_server_result_succeed) {
                    JSONArray jadevlist = listJson.getJSONArray("data");
                    Log.d(TAG, "jadevlist num:" + jadevlist.length());
                    // Paging continues only after a full page. With 45 devices, pages return 20,
                    // 20 and 5, and the loop stops. With exactly 40, a third request returns 0 and
                    // ends the loop. A bad reply stops paging but keeps the devices already
                    // collected.
                    hasNextPage = (jadevlist.length() == pageSize);
                    if (jadevlist.length() == 0) {
                        hasNextPage = false;
                    }
                    else {
                        for (int i = 0; i < jadevlist.length(); i++) {
                            JSONObject json = jadevlist.getJSONObject(i);
                            CameraParamsBean cpb = new CameraParamsBean(json);
                            cameraParams.add(cpb);
                        }
                    }
                } else {
                    hasNextPage = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                hasNextPage = false;
            }
            currentPage++;
         
        }while(hasNextPage);
        
        Log.i(TAG, "devlist size is " + cameraParams.size());
        if (cameraParams.size() > 0) {
            for (CameraParamsBean bean : cameraParams) {
                // Entries are added in page order, so a did listed twice ends up with its last
                // bean.
                mServerCameraMap.put(bean.did, bean);
            }
        }
    }
    
    // 上传推送token
    
    public void uploadFCMToken() {
        // Needs both a push token and a real login token. The request is skipped when the zone
        // offset is exactly +8 hours, for example 28,800,000 ms / 3,600,000 = 8.0.
        // uploadUMengToken sends only in that case, so for a given zone at most one of the two
        // sends.
        if (LuUtil.mFCMPushToken == null || mUserLoginToken == null || mUserLoginToken.equals("null")) {
            return ;
        }
        
        long time = new Date().getTime();
        // getOffset at the current instant includes any daylight-saving shift in force.
        int timezone = TimeZone.getDefault().getOffset(time);
        float timezoneFloat = (float)timezone / (1000 * 60 * 60);
        Log.d(TAG, "timezone is " + timezoneFloat);
        if (timezoneFloat == 8){
            Log.d(TAG, "FCM push with 8 timezone, will not regist push");
            return ;
        }

        JSONObject param = new JSONObject();
        try {

            param.put("deviceToken", LuUtil.mFCMPushToken);
            param.put("type", 5);
            param.put("packageName", mContext.getPackageName());
            param.put("lang", Locale.getDefault().getLanguage());
            param.put("miActivity", "com.aldevex.p2pclient.PushActivity");

        } catch (JSONException e3) {
            e3.printStackTrace();

        }

        String jsonstr = param.toString();
        String urlstr = g_serverAddress + "/passport/deviceToken";
        pushServerPost(urlstr, jsonstr);
    }

    public void uploadUMengToken() {
        // Mirrors uploadFCMToken, but sends only when the offset is exactly +8 hours, and uses
        // type 1 instead of 5.
        if (LuUtil.mUMengPushToken == null || mUserLoginToken == null || mUserLoginToken.equals("null")) {
            return ;
        }

        long time = new Date().getTime();
        int timezone = TimeZone.getDefault().getOffset(time);
        float timezoneFloat = (float)timezone / (1000 * 60 * 60);
        Log.d(TAG, "timezone is " + timezoneFloat);
        if (timezoneFloat != 8){
            Log.d(TAG, "umeng push without 8 timezone, will not regist push");
            return ;
        }

        JSONObject param = new JSONObject();
        try {

            param.put("deviceToken", LuUtil.mUMengPushToken);
            param.put("type", 1);
            param.put("packageName", mContext.getPackageName());
            param.put("lang", Locale.getDefault().getLanguage());
            param.put("miActivity", "com.aldevex.p2pclient.PushActivity");

        } catch (JSONException e3) {
            e3.printStackTrace();

        }

        String jsonstr = param.toString();
        String urlstr = g_serverAddress + "/passport/deviceToken";
        pushServerPost(urlstr, jsonstr);
    }

    public void testPushNotification() {
        // Does nothing unless logged in. Otherwise it sends a fixed test push through the async
        // GET path.
        if (mUserLoginToken == null || mUserLoginToken.equals("null")) {
            return ;
        }

        String urlstr = g_serverAddress + "/passport/push"
                + "?title=看&content=多美&extra=%7b%22devid%22%3a%22S680000000ZESZC%22%7d";
        pushServerGet(urlstr);


    }
    
    // 检查推送状态
    public boolean checkPushState() {
        // Returns false only when the server replies 200 with a status other than 1. A non-200
        // code or an unreadable reply returns true.
        String tempurl = g_serverAddress + "/push/status";
        
        String temp = getUserAuthStr();
        String authStrFromServer = Base64.encodeToString(temp.getBytes(),Base64.NO_WRAP);

        
        String jsonStrFromServer = HttpUtils.getData(tempurl, authStrFromServer, null, "utf-8");
        try {
            JSONObject resultJson = new JSONObject(jsonStrFromServer);
            int iRet = resultJson.getInt("code");
            if (iRet == g_server_result_succeed) {
                JSONObject joStatus = resultJson.getJSONObject("data");
                int status = joStatus.getInt("status");
                if (status != 1)
                    return false;
                else
                    return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return true;
    }
    
    // 设置推送状态
    public int setPushState(boolean open) {
        JSONObject param = new JSONObject();
        try {
            // true is sent as status 1 and false as 0. The server code is returned, or -1 when the
            // reply cannot be parsed.
            int status = 0;
            if (open)
                status = 1;
            param.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        String jsonstr = param.toString();
        String tempurl = g_serverAddress + "/push/switch";
        
        String temp = getUserAuthStr();
        Log.d(TAG, "jsonStr:" + jsonstr);
        String authStrFromServer = Base64.encodeToString(temp.getBytes(),Base64.NO_WRAP);
        
        String jsonStrFromServer = HttpUtils.submitPostData(tempurl, authStrFromServer, jsonstr, "utf-8");
        
        try {
            JSONObject jsonObj = new JSONObject(jsonStrFromServer);
            return jsonObj.getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return -1;
    }
    
    // 修改用户密码
    public int modifyUserPwd(String oldPwd, String newPwd) {
        JSONObject param = new JSONObject();
        try {
            // Both passwords go through RegisterActivity.md5, matching how loginServer and
            // registAccount send passwords.
            param.put("oldPassword", RegisterActivity.md5(oldPwd));
            param.put("newPassword", RegisterActivity.md5(newPwd));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        String jsonstr = param.toString();
        String tempurl = g_serverAddress + "/passport/updatePassword";
        
        String temp = getUserAuthStr();
        String authStrFromServer = Base64.encodeToString(temp.getBytes(),Base64.NO_WRAP);
        
        String jsonStrFromServer = HttpUtils.submitPostData(tempurl, authStrFromServer, jsonstr, "utf-8");
        
        try {
            JSONObject jsonObj = new JSONObject(jsonStrFromServer);
            return jsonObj.getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return -1;
    }
    
    // 删除用户账号
    public int deleteAccount(String pwd) {
        JSONObject param = new JSONObject();
        try {
            // Returns the server's code only. Local login state and camera maps are left unchanged
            // here.
            param.put("password", RegisterActivity.md5(pwd));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        String jsonstr = param.toString();
        String tempurl = g_serverAddress + "/passport/logoff";
        
        String temp = getUserAuthStr();
        String authStrFromServer = Base64.encodeToString(temp.getBytes(),Base64.NO_WRAP);
        
        String jsonStrFromServer = HttpUtils.submitPostData(tempurl, authStrFromServer, jsonstr, "utf-8");
        
        try {
            JSONObject jsonObj = new JSONObject(jsonStrFromServer);
            return jsonObj.getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return -1;
    }
    
    // 获取设备最新的消息
    public JSONArray loadLatestMessageForDevid(String did) {
        // Passing -1 leaves out the id parameter, so the newest page of messages is requested.
        return loadMessageForDevid(did, -1);
    }
    
    /**
     * Requests up to 100 messages, starting at firstId when it is zero or more. It goes through
     * checkServerResult, so errorStr and errorCode are updated. On success the array is stored in
     * the database and returned; otherwise null is returned.
     */
    public JSONArray loadMessageForDevid(String did, long firstId) {
        String baseUrl = g_serverAddress + "/device/report/descList";
        int pageSize = 100;
        String urlstr = baseUrl + String.format("?did=%s&pageSize=%d",
                                                did, pageSize);
        if (firstId >= 0)
            urlstr += String.format("&id=%d", firstId);
        String temp = getUserAuthStr();
        String authStrFromServer = Base64.encodeToString(temp.getBytes(), Base64.NO_WRAP);

        String jsonStrFromServer = HttpUtils.getData(urlstr, authStrFromServer, null, "utf-8");
        try {
            JSONObject resultJson = new JSONObject(jsonStrFromServer);
            int iRet = checkServerResult(resultJson);
            Log.d(TAG, "loadMessageForDevid ret: " + iRet);
            if (iRet == g_server_result_succeed) {
                JSONArray dataArr = resultJson.getJSONArray("data");
                Log.d(TAG, "loadMessageForDevid dataArr: " + dataArr.length());
                camDBbUtil.open();
                camDBbUtil.addMessages(dataArr, did);
                camDBbUtil.close();
                return dataArr;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public JSONObject createOrder(String did, int number, String country, String payType) {
        // Returns the whole server reply, or null when it is not JSON, so callers must read "code"
        // themselves. payChannel2 is always "app".
        JSONObject param = new JSONObject();
        try {
            param.put("did", did);
            param.put("goodId", number);
            param.put("currency", country);
            param.put("payChannel", payType);
            param.put("payChannel2", "app");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        String jsonstr = param.toString();
        String tempurl = g_serverAddress + "/wallet/order";

        String temp = getUserAuthStr();
        Log.d(TAG, "jsonStr:" + jsonstr);
        String authStrFromServer = Base64.encodeToString(temp.getBytes(),Base64.NO_WRAP);

        String jsonStrFromServer = HttpUtils.submitPostData(tempurl, authStrFromServer, jsonstr, "utf-8");

        try {
            JSONObject jsonObj = new JSONObject(jsonStrFromServer);
            return jsonObj;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public JSONObject queryOrderInfo(String appOrderId) {
        // Like createOrder, this returns the raw reply object, and null only when the reply is not
        // JSON.
        JSONObject param = new JSONObject();
        try {
            param.put("appOrderId", appOrderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsonstr = param.toString();
        String tempurl = g_serverAddress + "/wallet/order/acquire";

        String temp = getUserAuthStr();
        Log.d(TAG, "jsonStr:" + jsonstr);
        String authStrFromServer = Base64.encodeToString(temp.getBytes(),Base64.NO_WRAP);

        String jsonStrFromServer = HttpUtils.submitPostData(tempurl, authStrFromServer, jsonstr, "utf-8");

        try {
            JSONObject jsonObj = new JSONObject(jsonStrFromServer);
            return jsonObj;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * checkServerResult runs here only to set errorStr and errorCode. The reply is returned
     * whatever its code.
     */
    public JSONObject checkDeviceInfo(String did) {
        String baseUrl = g_serverAddress + "/device/info";
        String urlstr = baseUrl + String.format("?did=%s", did);
        String temp = getUserAuthStr();
        String authStrFromServer = Base64.encodeToString(temp.getBytes(), Base64.NO_WRAP);

        String jsonStrFromServer = HttpUtils.getData(urlstr, authStrFromServer, null, "utf-8");
        try {
            JSONObject json2 = new JSONObject(jsonStrFromServer);
            checkServerResult(json2);
            return json2;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the raw reply for the goods list of the given type after updating errorStr and
     * errorCode. Its return value is not checked.
     */
    public JSONObject loadCloudGoodlist(int type) {
        String baseUrl = g_serverAddress + "/wallet/good/cloudStorage/goodList";
        String urlstr = baseUrl + String.format("?type=%d", type);
        String temp = getUserAuthStr();
        String authStrFromServer = Base64.encodeToString(temp.getBytes(), Base64.NO_WRAP);

        String jsonStrFromServer = HttpUtils.getData(urlstr, authStrFromServer, null, "utf-8");
        try {
            JSONObject json2 = new JSONObject(jsonStrFromServer);
            checkServerResult(json2);
            return json2;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads only the first page of up to 100 orders for the did, and returns the reply even when
     * checkServerResult reports an error.
     */
    public JSONObject loadOrderList(String did) {
        String baseUrl = g_serverAddress + "/wallet/order/cloudStorage/detailList";
        String urlstr = baseUrl + String.format("?did=%s&page=1&pageSize=100", did);
        String temp = getUserAuthStr();
        String authStrFromServer = Base64.encodeToString(temp.getBytes(), Base64.NO_WRAP);

        String jsonStrFromServer = HttpUtils.getData(urlstr, authStrFromServer, null, "utf-8");
        try {
            JSONObject json2 = new JSONObject(jsonStrFromServer);
            checkServerResult(json2);
            return json2;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
