/*
 * Shows the settings screen for one camera, chosen by the "cameraid" extra, as a list of attribute
 * rows, and sends each tap to a sub-screen, a confirm dialog or a device command. onCreate looks
 * up the camera bean, builds the rows and their adapter, registers mServiceStub with the bridge
 * service and asks the device for its info on a worker thread. Replies pass through mServiceStub
 * to P2PMsgHandler on the main thread. A 1095 reply copies the device info into the attribute
 * string fields and refreshes the rows, and a 1023 reply reports the outcome of a password change.
 * Results from sub-screens started with request codes 200 and 110 either refresh the rows or close
 * this screen.
 */
package com.aldevex.p2pclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import object.p2pipcam.adapter.DeviceAttributeListAdapter;
import object.p2pipcam.adapter.DeviceListAdapter;
import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.bean.JSONStructProtocal;
import object.p2pipcam.dialog.LuDialog;
import object.p2pipcam.utils.Cmds;
import object.p2pipcam.utils.DatabaseUtil;
import object.p2pipcam.utils.LuUtil;
import object.p2pipcam.utils.ServiceStub;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener both for taps on list rows (onItemClick) and for the header buttons and
 * layouts (onClick), switching on the row id or the view id.
 */
public class SettingActivity extends Activity implements OnItemClickListener, OnClickListener{
	
	private static final String TAG = "SettingActivity";
	private final int RESULT_CODE 					= 200;
	private ListView mListView 						= null;
	DeviceAttributeListAdapter mAdapter;
	private List<DeviceAttrBean> listItems;
	private List<DeviceAttrBean> listItems2;
	/**
	 * Row ids: each row's DeviceAttrBean.id holds one of these, and getDevAttrStr and onItemClick
	 * both switch on them.
	 */
	private final int DEV_MAIL						= 0;
	private final int DEV_FTP						= 1;
	private final int DEV_SDCard					= 2;
	private final int DEV_ALARM						= 3;
	private final int DEV_WIFI						= 4;
	private final int DEV_NETWORK					= 5;
	private final int DEV_W3G4G						= 6;
	private final int DEV_USER						= 7;
	private final int DEV_DATETIME					= 8; 
	public final static int DEV_UPDATE_SETTING 		= 9; 
	private final int DEV_CPU						= 10; 
	private final int DEV_DSP						= 11; 
	private final int DEV_MODEL						= 12; 
	private final int DEV_SENSOR					= 13; 
	private final int DEV_ONVIF						= 14; 
	private final int DEV_GB28181					= 15; 
	private final int DEV_KERNEL					= 16; 
	private final int DEV_OS						= 18; 
	private final int DEV_SUB_DEV					= 20; 
	private final int DEV_OSD						= 21;
	private final int DEV_LED						= 22; 
	private final int DEV_REBOOT					= 23;
	private final int DEV_MODIFY_P2P_PWD			= 24;
	private final int DEV_RESTORE_FACTORY_SETTING	= 25;
	private final int DEV_AUDIO 					= 26;
	private final int DEV_VIDEO_ENCODE			 	= 27;
	private final int DEV_NETWORK_STRATEGY			= 28;
	private final int DEV_4G_CHARGE					= 29;
	private final int DEV_CAM_TRACK					= 30;
	/**
	 * Opened and closed around each query rather than held open for the life of the screen.
	 */
	private DatabaseUtil dbUtil 				 	= null;
	private TextView tvCameraName					= null;
	private ImageButton back;
	private View name_setting_lay;
	private View share_lay;
	private ImageButton optimize;
	private TextView dev_id_tv;
	private TextView dev_name_tv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 透明状态栏
		getDataFromOther();
		// With no camera for this id getDataFromOther has called finish; the screen needs the camera.
		if (mCameraParamsBean == null) {
			return;
		}
		// requestWindowFeature has to run before setContentView, so the window setup comes before
		// the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		// With a translucent status bar the content draws under it, so a view of the status bar's
		// height in the top colour is added to the decor view to fill that strip.
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		ViewGroup decorView = (ViewGroup) window.getDecorView();
		// 状态栏位置的占位色块
		View mTopView = new View(this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,getStatusBarHeight(SettingActivity.this));
		mTopView.setLayoutParams(layoutParams);
		mTopView.setBackgroundColor(getResources().getColor(R.color.color_top_bg));
		decorView.addView(mTopView);
		setContentView(R.layout.device_attribute);
		// initData fills listItems before the adapter exists; that first call takes the build
		// branch of updateSettingListItem, which does not touch mAdapter.
		initData();
		findView();
		name_setting_lay.setOnClickListener(this);
		share_lay.setOnClickListener(this);
		del_dev_btn.setOnClickListener(this);
		mAdapter = new DeviceAttributeListAdapter(this, listItems);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mAdapter.setDevVersion(mCameraParamsBean.sys_ver);
		dev_id_tv.setText(strDID);
		dev_name_tv.setText(cameraName);
		// Sized after the adapter is set, because setListViewHeight measures the adapter's rows
		// and does nothing when there is no adapter.
		setListViewHeight(mListView);
		// The stub is registered before the info request goes out so that the 1095 reply reaches
		// P2PMsgHandler; onDestroy unregisters it.
		mBridgeService.setServiceStub(mServiceStub);
		// The device info request is sent from a worker thread, not the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Cmds.getDevInfo(mServiceStub, strDID);
			}
		}).start();
		
	}
	//通过系统资源获取状态栏高度
	private static int getStatusBarHeight(Activity activity) {
		// Looks up the platform's status_bar_height dimension by name and returns it in whole
		// pixels; the placeholder view in onCreate uses it as its height.
		Resources resources = activity.getResources();
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		int height = resources.getDimensionPixelOffset(resourceId);   
		Log.e("TAG", resourceId + " -> " + height);
		return height;
	}
	
	
	/**
	 * Returns the picture stored for this camera, decoded from the file path in the first row of
	 * queryFirstpic. Falls back to the default header icon when there is no row or the file does
	 * not decode.
	 */
	public Drawable getFristPic(String did){
		dbUtil.open();
		Bitmap bitm=null;
		Cursor cs=dbUtil.queryFirstpic(did);
			if(cs.moveToNext()) {
				String path=cs.getString(cs.getColumnIndex("filepath"));
				bitm=BitmapFactory.decodeFile(path);
			}
		cs.close();
		dbUtil.close();
		if (null==bitm) {
			return getResources().getDrawable(R.drawable.new_header_icon);
		}
		return new BitmapDrawable(bitm);
	}
	
	
	/**
	 * The delete button calls the Context overload below, which deletes through the bridge
	 * service; this one removes only the local database record for did and then closes the screen.
	 */
	private void showDelSureDialog(final String did) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.del_alert);
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {  //确认删除
				Log.i("info", "@@@@@@@@@__did"+strDID);
				dbUtil.open();
				dbUtil.deleteCamera(did);
				dbUtil.close();
		        isDismiss=true;
		        setBackData();
				
			}
		});
		builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {  //取消删除
			}
		});
		builder.show();
	}
	
	private String cameraName;
	private String user;
	private String pwd;
	private String strDID;
	private int status;
	private Button del_dev_btn;
	/**
	 * Reads the camera id from the intent and caches the bean's name, user, password and status.
	 * When no bean is found it calls finish and leaves these fields null, which onCreate checks.
	 */
	private void getDataFromOther(){
		strDID = getIntent().getStringExtra("cameraid");
		mCameraParamsBean = BridgeService.getCameraBean(strDID);
		if (mCameraParamsBean == null) {
			finish();
			return;
		}
		cameraName = mCameraParamsBean.name;
		user = mCameraParamsBean.user;
		pwd = mCameraParamsBean.pwd;
		status = mCameraParamsBean.getStatus();
	}

	/**
	 * Must run after getDataFromOther, because the row list depends on status and
	 * mCameraParamsBean.
	 */
	private void initData(){
		dbUtil = new DatabaseUtil(this);
		updateSettingListItem();
	}
	
	/**
	 * Initial attribute texts; a 1095 reply overwrites each of them, and getDevAttrStr reads
	 * whichever value is current.
	 */
	String model 					= "IPC201601201815";
	String cpu 						= "Hi3518E (ARM9@Max. 440MHz)";
	String dsp 						= "H.264(720P@25fps)+JPEG(720P@3fs)";
	String sensor 					= "OV9712+(720P@30fps)";
	String wifi 					= "RTL8188ETV(AP&STA Coexistence)";
	String eth 						= "RTL8201F(100Mbps)";
	String mobile 					= "ME3760_V2(4G)";
	/**
	 * Stays null until a 1095 reply arrives, so until then the time row shows the phone's own
	 * clock.
	 */
	String datetime 				= null;
	String osd_tips 				= "OSD Supported";
	String onvif 					= "Support 2.4 and Partially 2.6";
	String gb28181 					= "0.1";
	String mail 					= "Ver3.16";
	String ftp 						= "Ver1.26";
	String storage 					= "Tatol:128GB Availble:61GB(128GB Supported)";
	String alarm 					= "Ver6.03";
	String OSver 					= "iCamera-1.68";
	String Kern 					= "Linux-3.08";
	/**
	 * Set from the Firm or AppVer key of a 1095 reply; while it is null the version row shows the
	 * bean's app_ver.
	 */
	String app_ver					= null;
	/**
	 * Counts taps on the optimize button; see onClick.
	 */
	private int    mTryTimes				= 0;
	/**
	 * Maps a row id to the text shown under the row name. Ids without a case here, such as
	 * DEV_AUDIO or DEV_CAM_TRACK, get an empty string.
	 */
	private String getDevAttrStr(int id){
		String attrStr;
		switch (id) {
		case DEV_MAIL:
			attrStr = mail;
			break;
		case DEV_FTP:
			attrStr = ftp;
			break;
		case DEV_SDCard:
			attrStr = storage;
			break;
		case DEV_ALARM:
			attrStr = alarm;
			break;
		case DEV_WIFI:
			attrStr = wifi;
			break;
		case DEV_NETWORK:
			attrStr = eth;
			break;
		case DEV_W3G4G:
			attrStr = mobile;
			break;
		case DEV_CPU:
			attrStr = cpu;
			break;
		case DEV_DSP:
			attrStr = dsp;
			break;
		case DEV_MODEL:
			attrStr = model;
			break;
		case DEV_SENSOR:
			attrStr = sensor;
			break;
		case DEV_ONVIF:
			attrStr = onvif;
			break;
		case DEV_GB28181:
			attrStr = gb28181;
			break;
		case DEV_OS:
			attrStr = OSver;
			break;
		case DEV_KERNEL:
			attrStr = Kern;
			break;
		case DEV_OSD:
			attrStr = osd_tips;
			break;
		case DEV_USER:
			// Two lines: the device name and then the camera id, each after its label.
			Resources resources = getResources();
			attrStr = resources.getString(R.string.operation_add_device_name) + ":" + mCameraParamsBean.name + "\n"
								+ resources.getString(R.string.camera_id) + ":" + mCameraParamsBean.did;
			break;
		case DEV_DATETIME:
			// Without device data, the phone's current date and time are shown with a zone value
			// computed from the default zone's raw offset. Calendar months start at 0, hence the
			// +1. Fields are not zero-padded, so 9:05:03 shows as 9:5:3.
			if(datetime == null){
				long  ms = TimeZone.getDefault().getRawOffset();
				int zone = (int)(ms / 720000);
				Calendar calendar = Calendar.getInstance( );
				int year = calendar.get(Calendar.YEAR);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				attrStr = year +"/"+  (calendar.get(Calendar.MONTH)+1) +"/"+ day+ "  "+
						calendar.get(Calendar.HOUR_OF_DAY)+":"+ calendar.get(Calendar.MINUTE) +":"+ calendar.get(Calendar.SECOND)+
						"  " + SettingDateActivity.getTimeZoneString(zone);
			}else{
				attrStr = datetime;
			}
			break;
		// Action rows have no info text.
		case DEV_REBOOT:
			attrStr = "";
			break;
		case DEV_MODIFY_P2P_PWD:
			attrStr = "";
			break;
		case DEV_RESTORE_FACTORY_SETTING:
			attrStr = "";
			break;
		case DEV_UPDATE_SETTING:
			// Prefers the firmware version from the latest device reply over the one stored in the
			// bean.
			if(app_ver == null)
				attrStr = mCameraParamsBean.app_ver;
			else
				attrStr = app_ver;
			break;
		default:
			attrStr = "";
			break;
		}
		return attrStr;
	}
	
	/**
	 * One row of the settings list: a label, an info text, the row id used for dispatch and an
	 * icon resource, which is 0 when the three-argument constructor is used.
	 */
	public class DeviceAttrBean {
		public String name;
		public String info;
		public int id;
		public int icon_res_id; //显示的图标
		
		public DeviceAttrBean(String name, String info, int id){
			this.name = name;
			this.info = info;
			this.id = id;
			this.icon_res_id = 0;
		}
		public DeviceAttrBean(int icon_res_id, String name, String info, int id){
			this.name = name;
			this.info = info;
			this.id = id;
			this.icon_res_id = icon_res_id;
		}
	}
	
	/**
	 * Works in two modes. With a null or empty list it builds the rows. Otherwise it recomputes
	 * every row's info from getDevAttrStr and notifies the adapter, so the refresh mode needs
	 * mAdapter to exist.
	 */
	private void updateSettingListItem(){
		Resources resources = getResources();
		
		if(listItems == null || listItems.size() == 0){
		
			if(listItems == null)
				listItems = new ArrayList<DeviceAttrBean>();
		// Status 2 gets the full list. Any other status gets at most the 4G charge row, and only
		// when the bean reports a custom ICCID.
		if (status == 2) {
			listItems.add(new DeviceAttrBean(R.mipmap.set_icon_password, resources.getString(R.string.user_chg_passwd),getDevAttrStr(DEV_MODIFY_P2P_PWD), DEV_MODIFY_P2P_PWD));
			 listItems.add(new DeviceAttrBean(R.mipmap.set_icon_sd, resources.getString(R.string.setting_sdcard), getDevAttrStr(DEV_SDCard), DEV_SDCard));
			 listItems.add(new DeviceAttrBean(R.mipmap.set_icon_police, resources.getString(R.string.setting_alarm), getDevAttrStr(DEV_ALARM), DEV_ALARM));
			 listItems.add(new DeviceAttrBean(R.mipmap.set_icon_cam_track, resources.getString(R.string.setting_track), getDevAttrStr(DEV_CAM_TRACK), DEV_CAM_TRACK));
			  listItems.add(new DeviceAttrBean(R.mipmap.set_icon_audio, resources.getString(R.string.setting_audio), getDevAttrStr(DEV_AUDIO), DEV_AUDIO));
			
			 // Rows named "blank" with id 0 are added between the groups of settings.
			 listItems.add(new DeviceAttrBean(R.mipmap.set_icon_time, "blank", "blank", 0));
			 listItems.add(new DeviceAttrBean(R.mipmap.set_icon_osd, resources.getString(R.string.setting_osd), getDevAttrStr(DEV_OSD), DEV_OSD));
			 listItems.add(new DeviceAttrBean(R.mipmap.set_icon_time, resources.getString(R.string.setting_time), getDevAttrStr(DEV_DATETIME), DEV_DATETIME));
			listItems.add(new DeviceAttrBean(R.mipmap.set_icon_time, "blank", "blank", 0));
			listItems.add(new DeviceAttrBean(R.mipmap.set_icon_encoder, resources.getString(R.string.setting_video_encode), getDevAttrStr(DEV_VIDEO_ENCODE), DEV_VIDEO_ENCODE));
			listItems.add(new DeviceAttrBean(R.mipmap.set_icon_time, "blank", "blank", 0));
			 listItems.add(new DeviceAttrBean(R.mipmap.set_icon_network_strategy, resources.getString(R.string.setting_network_strategy), getDevAttrStr(DEV_NETWORK_STRATEGY), DEV_NETWORK_STRATEGY));
			
			listItems.add(new DeviceAttrBean(R.mipmap.set_icon_ethernet, resources.getString(R.string.setting_ethernet), getDevAttrStr(DEV_NETWORK), DEV_NETWORK));
			listItems.add(new DeviceAttrBean(R.mipmap.set_icon_wifi, resources.getString(R.string.setting_wifi), getDevAttrStr(DEV_WIFI), DEV_WIFI));
			listItems.add(new DeviceAttrBean(R.mipmap.set_icon_mobile_network, resources.getString(R.string.setting_3g4g), getDevAttrStr(DEV_W3G4G), DEV_W3G4G));
			
			// The 4G charge row is added only when the bean says the device supports it.
			if (mCameraParamsBean.support4GCharge()) {
				listItems.add(new DeviceAttrBean(R.mipmap.set_icon_mobile_network, resources.getString(R.string.setting_4g_charge), getDevAttrStr(DEV_4G_CHARGE), DEV_4G_CHARGE));
			}
			listItems.add(new DeviceAttrBean(R.mipmap.set_icon_time, "blank", "blank", 0));
			
				// This row uses the constructor without an icon, so its icon_res_id is 0.
				listItems.add(new DeviceAttrBean(resources.getString(R.string.setting_version), getDevAttrStr(DEV_UPDATE_SETTING), DEV_UPDATE_SETTING));
			listItems.add(new DeviceAttrBean(R.mipmap.set_icon_restart, resources.getString(R.string.reboot), getDevAttrStr(DEV_REBOOT), DEV_REBOOT));
			listItems.add(new DeviceAttrBean(R.mipmap.set_icon_factory_reset, resources.getString(R.string.restore_copy_factory_settings), getDevAttrStr(DEV_RESTORE_FACTORY_SETTING), DEV_RESTORE_FACTORY_SETTING));
			
			
			
		}
		else {
			if (mCameraParamsBean.getCustomICCID() != null) {
				    listItems.add(new DeviceAttrBean(R.mipmap.set_icon_mobile_network, resources.getString(R.string.setting_4g_charge), getDevAttrStr(DEV_4G_CHARGE), DEV_4G_CHARGE));
			}
		 }
		}
		else {
			for(DeviceAttrBean attr : listItems){	
				attr.info = getDevAttrStr(attr.id);
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Must run after setContentView. The back and optimize buttons get their listener here; the
	 * other views get theirs in onCreate.
	 */
	private void findView(){
		mListView 		= (ListView)findViewById(R.id.settinglist);
		tvCameraName 	= (TextView)findViewById(R.id.tv_camera_setting);
		back = (ImageButton)findViewById(R.id.back);
		back.setOnClickListener(this);
		name_setting_lay = findViewById(R.id.name_setting_lay);
		share_lay = findViewById(R.id.share_lay);
		dev_id_tv = (TextView)findViewById(R.id.dev_id_tv);
		dev_name_tv = (TextView)findViewById(R.id.dev_name_tv);
		optimize = (ImageButton)findViewById(R.id.optimize);
		optimize.setOnClickListener(this);
		del_dev_btn = (Button)findViewById(R.id.del_dev_btn);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row ids come from listItems unless the tapped list is the one with id
		// advence_settinglist, in which case they come from listItems2.
		int itemClicked = (parent.getId() == R.id.advence_settinglist)? listItems2.get(position).id:listItems.get(position).id;
		switch (itemClicked) {
			case DEV_MAIL:{
				Intent intent = new Intent(SettingActivity.this, SettingMailActivity.class);
				intent.putExtra("cameraid", strDID);
				intent.putExtra("camera_name", cameraName);
				startActivity(intent);
				}
				break;
			case DEV_FTP:{
				Intent intent = new Intent(SettingActivity.this, SettingFtpActivity.class);
				intent.putExtra("cameraid", strDID);
				intent.putExtra("camera_name", cameraName);
				startActivity(intent);
				}
				break;
			case DEV_SDCard:
					// Devices on the old protocol open the older SD card screen; the alarm and OSD
					// rows make the same choice.
					if (mCameraParamsBean.oldProtocal) {
						Intent intent = new Intent(SettingActivity.this, SettingSDCardActivityOld.class);
						intent.putExtra("cameraid", strDID);
						intent.putExtra("camera_name", cameraName);
						startActivity(intent);
					}else {
						Intent intent = new Intent(SettingActivity.this, SettingSDCardActivity.class);
						intent.putExtra("cameraid", strDID);
						intent.putExtra("camera_name", cameraName);
						startActivity(intent);
					}

				break;
			case DEV_ALARM:
					if (mCameraParamsBean.oldProtocal) {
						Intent intent = new Intent(SettingActivity.this, SettingAlarmActivityOld.class);
						intent.putExtra("cameraid", strDID);
						intent.putExtra("camera_name", cameraName);
						startActivity(intent);
					}else {
						Intent intent = new Intent(SettingActivity.this, SettingAlarmActivity.class);
						intent.putExtra("cameraid", strDID);
						intent.putExtra("camera_name", cameraName);
						// Only the newer alarm screen is started for a result; a 110 result from
						// it closes this screen too (see onActivityResult).
						startActivityForResult(intent, 110);
					}

				break;
			case DEV_WIFI:{
				Intent intent = new Intent(SettingActivity.this, SettingWifiActivity.class);
				intent.putExtra("cameraid", strDID);
				intent.putExtra("camera_name", cameraName);
				startActivity(intent);
				}
				break;
			case DEV_NETWORK:{
				Intent intent = new Intent(SettingActivity.this, SettingEthernetActivity.class);
				intent.putExtra("cameraid", strDID);
				intent.putExtra("camera_name", cameraName);
				startActivity(intent);
				}
				break;
			case DEV_W3G4G:{
				Intent intent = new Intent(SettingActivity.this, SettingMobileNetworkActivity.class);
				intent.putExtra("cameraid", strDID);
				startActivity(intent);
				}
				break;
			case DEV_USER:{
				Intent intent = new Intent(SettingActivity.this, AddDeviceActivity.class);
				intent.putExtra("camera_option", 2);
				intent.putExtra("camera_name", cameraName);
				intent.putExtra("cameraid", strDID);
				intent.putExtra("camera_user", user);
				intent.putExtra("camera_pwd", pwd);
				startActivity(intent);
				}
				break;
			case DEV_REBOOT:
				// Reboot and factory reset send their command only after the user confirms.
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
				builder.setMessage(R.string.reboot_alert);
				builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Cmds.rebootDevice(mServiceStub, strDID);
						Toast.makeText(getApplicationContext(),getString(R.string.rebooting_now), Toast.LENGTH_LONG).show();
					}
				});
				builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {			
					}
				});            
				builder.show();
				break;
			case DEV_DATETIME:{
				Intent intent = new Intent(SettingActivity.this, SettingDateActivity.class);
				intent.putExtra("cameraid", strDID);
				intent.putExtra("camera_name", cameraName);
				startActivity(intent);
				}
				break;
			case DEV_UPDATE_SETTING:{
				Intent intent = new Intent(SettingActivity.this, FirmwareVersionActivity.class);
				intent.putExtra("camera_name", cameraName);
				intent.putExtra("cameraid", strDID);
				startActivity(intent);
				}
				break;
			case DEV_OSD:
				if (mCameraParamsBean.oldProtocal) {
					Intent intent = new Intent(SettingActivity.this, SettingOSDActivityOld.class);
					intent.putExtra("cameraid", strDID);
					intent.putExtra("camera_name", cameraName);
					startActivity(intent);
				}else {
					Intent intent = new Intent(SettingActivity.this, SettingOSDActivity.class);
					intent.putExtra("cameraid", strDID);
					intent.putExtra("camera_name", cameraName);
					startActivity(intent);
				}
				break;
			case DEV_SENSOR:
				Intent intent = new Intent(SettingActivity.this, SettingSensorActivity.class);
				intent.putExtra("cameraid", strDID);
				// Request code 200: a result code of 1 makes onActivityResult refresh the row
				// texts.
				startActivityForResult(intent, 200);
				break;
			case DEV_LED:
				intent = new Intent(SettingActivity.this, SettingLEDActivity.class);
				intent.putExtra("cameraid", strDID);
				startActivityForResult(intent, 200);
				break;
			case DEV_MODIFY_P2P_PWD:
				// Dialog for changing the device password, with old, new and confirm fields. The
				// three fields are first set to the default typeface.
				final Dialog lDialog = new Dialog(SettingActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
				lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示标题栏
				lDialog.setContentView(R.layout.r_okcanceleditpwddialogview);
				((TextView)lDialog.findViewById(R.id.dialog_title)).setText(R.string.user_chg_passwd);
				((TextView)lDialog.findViewById(R.id.dialog_message)).setVisibility(View.GONE);
				
				((EditText)lDialog.findViewById(R.id.old_pwd_et)).setTypeface(Typeface.DEFAULT);
				((EditText)lDialog.findViewById(R.id.new_pwd_et)).setTypeface(Typeface.DEFAULT);
				((EditText)lDialog.findViewById(R.id.new_pwd_confirm_et)).setTypeface(Typeface.DEFAULT);
				
				CheckBox showPwdCB = (CheckBox) lDialog.findViewById(R.id.dev_show_passwd_cb);
				// Toggles the three fields between visible and hidden text. A password input type
				// sets a monospace typeface, so the default one is set again on hiding. Changing
				// the input type resets the cursor, so each field's selection is moved back to the
				// end of its text.
				showPwdCB.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					    @Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked){
								EditText oldPwdEt = (EditText)lDialog.findViewById(R.id.old_pwd_et);
								oldPwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
								oldPwdEt.setSelection(oldPwdEt.getText().length());
								
								EditText pwdEt = (EditText)lDialog.findViewById(R.id.new_pwd_et);
								pwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
								pwdEt.setSelection(pwdEt.getText().length());
								
								EditText confirmPwdEt = (EditText)lDialog.findViewById(R.id.new_pwd_confirm_et);
								confirmPwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
								confirmPwdEt.setSelection(confirmPwdEt.getText().length());
		                    } else{
		                    	EditText oldPwdEt = (EditText)lDialog.findViewById(R.id.old_pwd_et);
		                    	oldPwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		                    	oldPwdEt.setTypeface(Typeface.DEFAULT);
		                    	oldPwdEt.setSelection(oldPwdEt.getText().length());
		                    	
		                    	EditText pwdEt = (EditText)lDialog.findViewById(R.id.new_pwd_et);
		                    	pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		                    	pwdEt.setTypeface(Typeface.DEFAULT);
		                    	pwdEt.setSelection(pwdEt.getText().length());
		                    	
		                    	EditText confirmPwdEt = (EditText)lDialog.findViewById(R.id.new_pwd_confirm_et);
		                    	confirmPwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		                    	confirmPwdEt.setTypeface(Typeface.DEFAULT);
		                    	confirmPwdEt.setSelection(confirmPwdEt.getText().length());
		                    }
						}
				});
				
				((Button)lDialog.findViewById(R.id.ok)).setText(R.string.str_ok);
				((Button)lDialog.findViewById(R.id.cancel)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						lDialog.dismiss();
					}
				});
				((Button)lDialog.findViewById(R.id.ok)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Checks in order: the old password must equal the one stored in the bean;
						// the new one needs at least 6 characters and must pass
						// SettingUserActivity.isValidPasswd; the confirmation must be non-empty
						// and equal the new one. For example, a five-character new password is
						// rejected before the confirmation is read. Each failure shows a toast and
						// leaves the dialog open.
						String oldPasswd = ((EditText)lDialog.findViewById(R.id.old_pwd_et)).getText().toString();
						if (!oldPasswd.contentEquals(mCameraParamsBean.getPwd())) {
							Toast.makeText(getApplicationContext(), getString(R.string.p2p_status_wrongpwd), Toast.LENGTH_LONG).show();
							return;
						}
						String passwd = ((EditText)lDialog.findViewById(R.id.new_pwd_et)).getText().toString();
				        int count = passwd.length();
				        if (count < 6 || !SettingUserActivity.isValidPasswd(passwd)) {
				        	Toast.makeText(getApplicationContext(), getString(R.string.new_pwd_notice), Toast.LENGTH_LONG).show();
				            return;
				        }
						String confirmPasswd = ((EditText)lDialog.findViewById(R.id.new_pwd_confirm_et)).getText().toString();
						if(confirmPasswd.length() <= 0){
							Toast.makeText(getApplicationContext(), getString(R.string.new_pwd_confirm_hint), Toast.LENGTH_LONG).show();
							return;
						}
						else if(!passwd.contentEquals(confirmPasswd)){
							Toast.makeText(getApplicationContext(), getString(R.string.two_pwd_is_no_the_same), Toast.LENGTH_LONG).show();
						}
						else{
							// The dialog closes as soon as the change is sent; the outcome arrives
							// later as a 1023 reply.
							changeCameraPassWord(mCameraParamsBean.getPwd(), mCameraParamsBean.name, mCameraParamsBean.did, mCameraParamsBean.user, passwd);
							lDialog.dismiss();
						}
					}
				});
				lDialog.show();
				break;
			case DEV_RESTORE_FACTORY_SETTING:
				builder = new AlertDialog.Builder(SettingActivity.this);
				builder.setMessage(R.string.return_factory_alert);
				builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Cmds.restoreDeviceFactorySetting(mServiceStub, strDID);
						Toast.makeText(getApplicationContext(),getString(R.string.restore_factory_settings_rebooting), Toast.LENGTH_LONG).show();
					}
				});
				builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});            
				builder.show();
				break;
			case DEV_AUDIO:
				intent = new Intent(SettingActivity.this, SettingAudioActivity.class);
				intent.putExtra("cameraid", strDID);
				intent.putExtra("camera_name", cameraName);
				startActivity(intent);
				break;
			case DEV_VIDEO_ENCODE:
				intent = new Intent(SettingActivity.this, SettingImgEncodeActivity.class);
				intent.putExtra("cameraid", strDID);
				intent.putExtra("camera_name", cameraName);
				startActivity(intent);
				break;
			case DEV_NETWORK_STRATEGY:
				intent = new Intent(SettingActivity.this, SettingNetworkStrategyActivity.class);
				intent.putExtra("camera_name", cameraName);
				intent.putExtra("cameraid", strDID);
				startActivity(intent);
				break;
			case DEV_4G_CHARGE: {
				will4GChargeAction();
				break;
			}
			case DEV_CAM_TRACK: {
				intent = new Intent(SettingActivity.this, SettingCamTrackActivity.class);
				intent.putExtra("cameraid", strDID);
				intent.putExtra("camera_name", cameraName);
				startActivity(intent);
				break;
			}
			default:
				break;
			}
		}
	
	/**
	 * Checks in turn, each with a notice dialog when it fails: the user is logged in to the
	 * server, the bean has a custom ICCID, and, if an ICCID is already bound, that the bound one
	 * equals the custom one. Only then is the custom ICCID handed to LuUtil.openUrlByBrowser.
	 */
	private void will4GChargeAction(){
		 if (!BridgeService.mSelf.getUserStatus()) {
			 LuUtil.showOnlyOKDialog(this, getString(R.string.str_notice), "请先登录服务器", null);
			 return;
		 }		   
		 String cICCID = mCameraParamsBean.getCustomICCID();
		 String bICCID = mCameraParamsBean.getBindedICCID();
		 if (cICCID == null) {
			 LuUtil.showOnlyOKDialog(this, getString(R.string.str_notice), "充值失败，请确认设备上是否有插入厂家提供的4G卡", null);
			  return;
		 }
		 if (mCameraParamsBean.isBindedICCID()) {
			  if (!cICCID.equals(bICCID)) {
				 LuUtil.showOnlyOKDialog(SettingActivity.this, getString(R.string.str_notice), "充值失败，请在设备上插入厂家提供的4G卡，如有疑问，请联系经销商。", null);
				 return;
			 }
		 }
		 LuUtil.openUrlByBrowser(this, cICCID);			    
	}
	
	/**
	 * Packs each reply's JSON text under the key "json", with the message id as what, and posts it
	 * to P2PMsgHandler. All parsing and UI work therefore happens on the handler's thread, not the
	 * caller's.
	 */
	private ServiceStub mServiceStub = new ServiceStub() {

		@Override
		public void onMessageRecieve(String did, int msgid, String msg) {
			Log.d(TAG, "msg:" + msgid);
			Bundle bundle = new Bundle();
			Message message = P2PMsgHandler.obtainMessage();
			message.what = msgid;
			bundle.putString("json", msg);
			message.setData(bundle);
			P2PMsgHandler.sendMessage(message);
		}

	};
	private boolean isDismiss 					 = false;
	
	/**
	 * Reused for each password change: changeCameraPassWord sets Op and Passwd before the worker
	 * thread serialises it.
	 */
	private JSONStructProtocal mJSONStructProtocal = new JSONStructProtocal();
	private JSONStructProtocal.IPCNetUserInfo_st mIPCNetUserInfo_st   = mJSONStructProtocal.new IPCNetUserInfo_st();

	/**
	 * Only Op and Passwd are sent to the device. The stored record is updated with the new
	 * password on a background thread first, because the 1023 reply reconnects with the stored one.
	 */
	private void changeCameraPassWord(final String oldPwd, final String devname, final String uuid, final String username, final String newpwd) {
		// Both fields are set on the main thread before the worker thread starts, so the thread
		// serialises the new values.
		mIPCNetUserInfo_st.Op = "Change";
		mIPCNetUserInfo_st.Passwd = newpwd;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				mBridgeService.updataCamera(mCameraParamsBean.getDid(), devname, uuid, username, newpwd);
				Cmds.setSetUserInfo(mServiceStub, mCameraParamsBean.getDid(), mIPCNetUserInfo_st.toJSONString());
			}
		}).start(); 
	}
	  	
	/**
	 * Closes the screen; the back key, the back button and the local delete all end here.
	 */
	public void setBackData(){
		Log.i("info", "back\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdOK");
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event closes the screen; repeated events from a held key go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK &&event.getRepeatCount() == 0) {
			 setBackData();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				setBackData();
				
				break;
			case R.id.name_setting_lay:
				Intent intent = new Intent(SettingActivity.this, SettingUserActivity.class);
				intent.putExtra("cameraid", strDID);
				startActivityForResult(intent, 200);
				break;
			case R.id.optimize:
				// From the sixth tap on, each tap clears the rows and rebuilds them. After clear
				// the list is empty, so updateSettingListItem takes its build branch.
				mTryTimes++;
				if(mTryTimes > 5){
					listItems.clear();
					updateSettingListItem();
					mAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.share_lay:
				shareDev();
				break;
			case R.id.del_dev_btn:
				// Passing the activity selects the Context overload, which deletes through the
				// bridge service.
				showDelSureDialog(SettingActivity.this);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the stub so that replies stop reaching this screen's handler.
		mBridgeService.unbindSetNull(mServiceStub);
	}

	/**
	 * Created during field initialisation, which runs on the main thread, so it handles messages
	 * there.
	 */
	private Handler P2PMsgHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	Bundle bundle = msg.getData();
        	int msgCmd = msg.what;
        	String msgStr = bundle.getString("json");
        	JSONObject devInfoObject = null;
        	try {
        		// A reply whose text is not valid JSON is logged and dropped.
        		devInfoObject = new JSONObject(msgStr);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
        	
        	if(devInfoObject == null)
        		return;
        	switch(msgCmd){
        	// 1095 carries the device information under Dev.Info. Every key read with plain
        	// getString or getInt is required. If one is missing, the throw is caught below and
        	// logged; the fields set before it keep their new values, and the rows are not
        	// refreshed.
        	case 1095:
				try {
					JSONObject subJobject = devInfoObject.getJSONObject("Dev.Info");
					
					if(subJobject != null){
						model = new String(subJobject.getString("Model"));
						mCameraParamsBean.mDevModel = model;
						cpu = subJobject.getString("CPU");
						dsp = subJobject.getString("DSP");
						sensor = subJobject.getString("Sensor");
						wifi = subJobject.getString("Wifi");
						eth = subJobject.getString("Eth");
						mobile = subJobject.getString("Mobile");
						
						JSONObject date = subJobject.getJSONObject("Date");
						JSONObject time = subJobject.getJSONObject("Time");
						int timeZoneTemp = subJobject.getInt("TimeZone");
						// The reported date and time are read as London time, with Mon-1 because
						// Calendar months start at 0. They are then formatted in the phone's
						// default zone, so the formatter's calendar holds the local fields. For
						// example, 12:00 London time in winter reads as 20:00 on a phone at UTC+8.
						// Fields are not padded, so 20:05:09 shows as 20:5:9.
						Calendar deviceCal = Calendar.getInstance(TimeZone.getTimeZone("Europe/London"));
						deviceCal.set(date.getInt("Year"), date.getInt("Mon")-1, date.getInt("Day"), time.getInt("Hour"), time.getInt("Min"), time.getInt("Sec"));
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						sdf.setTimeZone(TimeZone.getDefault());
						// 格式化后 sdf 内部的 Calendar 即为本地时区的设备时间
						sdf.format(deviceCal.getTime());
						Calendar calendar = sdf.getCalendar();
						datetime = (calendar.get(Calendar.YEAR)) +"/"+(calendar.get(Calendar.MONTH)+1) +"/"+ calendar.get(Calendar.DATE)+ "  "+
									calendar.get(Calendar.HOUR_OF_DAY)+":"+ calendar.get(Calendar.MINUTE) +":"+ calendar.get(Calendar.SECOND)+
									" " + SettingDateActivity.getTimeZoneString(timeZoneTemp);
                        onvif = subJobject.getString("Onvif");
                        gb28181 = subJobject.getString("GB28181");
                        mail = subJobject.getString("Mail");
                        ftp = subJobject.getString("FTP");
                        storage = subJobject.getString("Storage");
                        alarm = subJobject.getString("Alarm");
                        // Each optional key is read in its own try, so a missing one leaves the
                        // earlier value. AppVer is read after Firm and SysVer after OSver, so when
                        // both keys are present the later one wins.
                        try{
                        	OSver = subJobject.getString("OSver");
                        }catch(JSONException e){}
                        Kern = subJobject.getString("Kern");
                        
                        try{
                            app_ver = subJobject.getString("Firm");
                            
                        }catch(JSONException e){}
                        try{
                            app_ver = subJobject.getString("AppVer");
                            
                        }catch(JSONException e){}
                        try{
                        	OSver = subJobject.getString("SysVer");
                            
                         }catch(JSONException e){}
                        // Refresh mode, since the rows already exist: each row's info is
                        // recomputed from the fields just set.
                        updateSettingListItem();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
        	// 1023 answers the password change: ret 0 shows the success toast and any other value
        	// shows the failure toast.
        	case 1023:
				try {
					int ret = devInfoObject.getInt("ret");
					String ResponseCode = null;
					if(ret == 0){
						ResponseCode = getString(R.string.user_set_success);
					}
					else{
						ResponseCode = getString(R.string.user_set_failed);
					}
					Toast.makeText(getApplicationContext(), ResponseCode, Toast.LENGTH_LONG).show();
					break;
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	default:
        		break;
        	}
        }
    };
	/**
	 * Sets the list's height to the sum of its rows' measured heights plus the dividers between
	 * them, so every row is laid out at once. For example, three rows of 100 px with 2 px dividers
	 * give 304 px.
	 */
	public void setListViewHeight(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			// getView with no convertView builds a fresh view for each row; measure(0, 0) measures
			// it with unspecified limits.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "requestCode:" + requestCode + " resultCode:" + resultCode);
		// 200 comes from the sensor, LED and user screens, and a result of 1 refreshes the row
		// texts. 110 comes from the newer alarm screen; a 110 result is passed on to this screen's
		// caller and the screen closes.
		if (requestCode == 200) {
			if (resultCode == 1) {          
				updateSettingListItem();
				mAdapter.notifyDataSetChanged();
			}
		}
		else if(requestCode == 110){
			if(resultCode == 110){
				setResult(110);
				finish();
			}
		}
	}
	
	/**
	 * Confirms, then deletes the camera through the bridge service on an AsyncTask. The loading
	 * dialog is shown only when the user is logged in, and the same flag decides whether it is
	 * closed after the result or on cancel. A result equal to
	 * BridgeService.g_server_result_succeed closes the screen; any other code keeps it open with a
	 * failure toast.
	 */
	public void showDelSureDialog(Context context) {
		Log.i(TAG, "showDelSureDialog!!!!!!!!!");
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.del_alert);
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {  //确定删除 ，调用删除根据did删除操作
				AsyncTask<Void,Void,Integer> asyncTask = new AsyncTask<Void,Void,Integer>() {
					boolean bShowLoading = false;
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						if (BridgeService.mSelf.getUserStatus()) {
							 bShowLoading = true;
							  LuDialog.getInstance().showLoading(SettingActivity.this, null);
						}
						
					}
					@Override
					protected Integer doInBackground(Void... params) {
						return mBridgeService.deleteCamera(mCameraParamsBean.getDid());
					}
					@Override
					protected void onPostExecute(Integer code) {
						super.onPostExecute(code);
						if (bShowLoading) {
							LuDialog.getInstance().close();
						}
						if(code == BridgeService.g_server_result_succeed){
							Toast.makeText(SettingActivity.this, getResources().getString(R.string.delete_camera_succeed), Toast.LENGTH_LONG).show();
							finish();
						}else{
							Toast.makeText(SettingActivity.this, getResources().getString(R.string.delete_camera_failed), Toast.LENGTH_LONG).show();
						}
					}  
					@Override
					protected void onCancelled() {
						super.onCancelled();
						if (bShowLoading) {
							  LuDialog.getInstance().close();
						}
					}
				};
				asyncTask.execute();
			}
		});
		builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {  //取消删除
			}
		});
		builder.show();
	}
	
	private CameraParamsBean mCameraParamsBean 		= null;
	/**
	 * Read when the activity is constructed, so it holds whichever bridge service instance is
	 * current at that moment.
	 */
	private BridgeService mBridgeService 	= BridgeService.mSelf;
	
	/**
	 * Shows a dialog with the camera id as its title and as a 200-pixel QR code. If the code
	 * cannot be generated, the dialog is not shown.
	 */
	private void shareDev(){
		final CameraParamsBean cameraParamsBean = mCameraParamsBean;
		final Dialog lDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.qrcodedialogview);
		((TextView)lDialog.findViewById(R.id.dialog_title)).setText(cameraParamsBean.did);
		try {
			Bitmap bitmap;
			bitmap = DeviceListAdapter.createQRCode(cameraParamsBean.did, 200);
			((ImageView)lDialog.findViewById(R.id.qrcode_img)).setBackgroundDrawable(new BitmapDrawable(bitmap));
		} catch (WriterException e1) {
				e1.printStackTrace();
				return;
		}
		Button shareBtn = (Button) lDialog.findViewById(R.id.share_qrcode_btn);
		shareBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		shareBtn.getPaint().setAntiAlias(true);
		shareBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Writes the QR code as a full-quality JPEG named after the camera id into the
					// app's external files directory. It then asks the media scanner to index the
					// file and offers it to other apps.
					Bitmap bitmap = null;
					File qrcodeDir = getExternalFilesDir("ipcam/uuid_qrcode");
	                if (!qrcodeDir.exists()) {
	                  qrcodeDir.mkdirs();
	                }
	                File file = new File(qrcodeDir , cameraParamsBean.did + ".jpg");
	                FileOutputStream outputStream;
					try {
						outputStream = new FileOutputStream(file);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
						return;
					}
	                try {
	                	bitmap = DeviceListAdapter.createQRCode(cameraParamsBean.did, 200);
					} catch (WriterException e) {
						e.printStackTrace();
					}
	                // The stream is flushed and closed only when compression succeeds.
	                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
	                    try {
	                      outputStream.flush();
	                      outputStream.close();
	                    } catch (IOException e) {
	                      e.printStackTrace();
					    }
	                }
	                Uri uri = Uri.fromFile(file);
	                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
	                List<Uri> uriList = new ArrayList<Uri>();
	                uriList.add(uri);

	                // 进入相应的分享界面
	                Intent shareIntent = new Intent("android.intent.action.SEND");
	                shareIntent.setType("image/*");
	                // The action set at construction is replaced by SEND_MULTIPLE, which matches
	                // the Uri list passed as the stream extra.
	                shareIntent.setAction("android.intent.action.SEND_MULTIPLE");
	                shareIntent.setType("image/*");
	                shareIntent.putExtra(getResources().getString(R.string.str_share), getResources().getString(R.string.str_choose));
	                shareIntent.putExtra("android.intent.extra.STREAM", (java.io.Serializable) uriList);
	                // the file:// Uri leaves the app, so the VM policy must not forbid it (as in LuUtil)
	                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
	                startActivity(shareIntent);
				}
			}
		);
			
		Button copyIDBtn = (Button) lDialog.findViewById(R.id.copy_id_btn);
		copyIDBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		copyIDBtn.getPaint().setAntiAlias(true);

		copyIDBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				    // Copies the camera id with surrounding whitespace removed.
				    cmb.setText(cameraParamsBean.did.trim());
				    Toast.makeText(SettingActivity.this, getResources().getString(R.string.str_copy_done), Toast.LENGTH_SHORT).show();
				}
			 }
		);
		((Button)lDialog.findViewById(R.id.ok)).setText(R.string.str_ok);
		((Button)lDialog.findViewById(R.id.ok)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK only dismisses the dialog.
				lDialog.dismiss();
			}
		});
		lDialog.show();
	}
}
