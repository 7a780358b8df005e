/*
 * Runs the device-adding step of a camera setup flow, showing a progress ring that counts toward a
 * failure deadline while it waits for the device to be found. In AP mode a BroadCastUdp thread
 * repeatedly broadcasts the Wi-Fi SSID and password to the device over UDP and listens for a JSON
 * reply that carries the device UUID. Once that reply arrives, the activity listens for
 * "camera_status_change" broadcasts and connects to the device with admin/admin. In the other mode
 * it waits for a "g_smartLinkFindDeviceBroadcast" broadcast instead. Either path ends in
 * exitConfigNet and opens AddDeviceFailedActivity for request code 201, which reports success or
 * failure.
 */
package com.aldevex.p2pclient;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

import object.p2pipcam.customComponent.LuDonutProgress;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("LongLogTag")
public class AddDeviceBindingActivity extends BaseActivity {
	private static final String TAG = "AddDeviceBindingActivity" ;
	private TextView mProgressTextview = null;
	private LuDonutProgress mProgressView = null;
	/**
	 * Holds the view id passed in "add_device_action". Only
	 * R.id.add_device_and_config_wifi_by_ap_lay selects the UDP path; any other non-negative value
	 * selects the smart-link broadcast path.
	 */
	private int mActionMode = -1  ;
	/**
	 * These are the what codes read by mUIHandler; g_config_ap_ssid_msg and g_time_count_msg each
	 * post themselves again every 1000 ms until they are removed.
	 */
	private static final  int  g_config_ap_ssid_msg      = 1   ;
	private static final  int  g_receive_ap_config_result_msg = 2  ;
	private static final  int  g_time_count_msg          = 3   ;
	private static final  int  g_add_failed_msg          = 4   ;
	private static final  int  g_add_succeed_msg          = 5   ;

	/**
	 * The timer ticks once per second, so the deadline is about 100 s and the percentage equals
	 * the tick count.
	 */
	private int mMaxConfigSecond = 100  ;
	private int mCurrentConfigSecond = 0  ;
	/**
	 * Cleared by exitConfigNet; once false, the timer stops ticking and status broadcasts are
	 * ignored.
	 */
	private boolean isConfiging = true  ;
	private  LuGlobalBroadCast mGlobalBroadcast = null  ;
	private ImageButton   back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_device_binding);
		// A negative mode calls finish(), but onCreate still runs to the end, so the views and the
		// timer are still set up.
		mActionMode = this.getIntent().getIntExtra("add_device_action", -1) ;
		if(mActionMode < 0){
			finish();
		}
		initView();

		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
					showExitConfirm();
			}
		});

		if(mActionMode == R.id.add_device_and_config_wifi_by_ap_lay){
			this.mUIHandler.sendEmptyMessage(g_config_ap_ssid_msg) ;
		}
		else{
			mGlobalBroadcast = new LuGlobalBroadCast();
			IntentFilter filter = new IntentFilter("g_smartLinkFindDeviceBroadcast");
			this.registerReceiver(mGlobalBroadcast, filter);
		}

		// Starts the one-second progress timer that both modes share.
		mUIHandler.sendEmptyMessage(g_time_count_msg) ;
	}

	@Override
	public void onBackPressed() {
		showExitConfirm();
	}

	private void initView(){
		this.mProgressTextview = (TextView)findViewById(R.id.percent_textview) ;
		this.mProgressView = (LuDonutProgress)findViewById(R.id.donut_progress) ;
		this.mProgressView.setDonut_progress("0");
		this.mProgressTextview.setText("0%");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result of AddDeviceFailedActivity is passed on with code 201 so that the caller can
		// close its own screens as well.
		if(requestCode == 201){
			setResult(201, data);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver may be null or never registered, and unregisterReceiver then throws, so the
		// exception is ignored.
		try{
			this.unregisterReceiver(mGlobalBroadcast);
		}catch (Exception e){

		}
		// Drops every pending and repeating message so no delayed callback runs after destroy.
		mUIHandler.removeCallbacksAndMessages(null);
		if(mAPConfigThread != null){
			// Closing the socket stops the blocking receive in BroadCastUdp and ends its loop.
			mAPConfigThread.closesocket();
		}

		super.onDestroy();
	}

	private void showExitConfirm(){
		final Dialog lDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.r_okcanceldialogview);
		((TextView) lDialog.findViewById(R.id.dialog_title)).setText(R.string.str_notice);
		((TextView) lDialog.findViewById(R.id.dialog_message)).setText("将停止添加设备，是否确认退出？");
		((Button) lDialog.findViewById(R.id.ok)).setText(R.string.str_ok);
		((Button) lDialog.findViewById(R.id.cancel)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lDialog.dismiss();
			}
		});
		((Button) lDialog.findViewById(R.id.ok)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doBack();
				lDialog.dismiss();
			}
		});
		lDialog.show();
	}

	private void doBack(){
		exitConfigNet(true);
	}
	
	/**
	 * Stops every configuration activity; with a_isExitApp true it also drops an unadded
	 * connection and finishes with result 201 and "exit"=true.
	 */
	private void exitConfigNet(boolean a_isExitApp){
		try{
			this.unregisterReceiver(mGlobalBroadcast);
		}catch (Exception e){

		}

		isConfiging = false ;
		if(mActionMode == R.id.add_device_and_config_wifi_by_ap_lay ){
			// In AP mode mAPConfigThread was created by the first g_config_ap_ssid_msg that
			// onCreate posts.
			this.mAPConfigThread.closesocket();
		}
		else
		{
			// Smart-link mode depends on the static AddDeviceQRCodeGuideActivity.mSelf still being
			// set.
			AddDeviceQRCodeGuideActivity.mSelf.stopSmartlink();
		}
		// Removes all three messages so no more SSID sends, ticks or connect attempts are queued.
		this.mUIHandler.removeMessages(g_time_count_msg);
		this.mUIHandler.removeMessages(g_config_ap_ssid_msg);
		this.mUIHandler.removeMessages(g_receive_ap_config_result_msg);
		if(a_isExitApp){
			//如果添加失败了，则删除这个连接
			if(BridgeService.mSelf.getCamera(mRecvUUID) == null){
				BridgeService.mSelf.disConnectCamera(mRecvUUID);
			}
			Intent i = new Intent();
			i.putExtra("exit", true);
			setResult(201, i);
			finish();
		}
	}
	
	private BroadCastUdp mAPConfigThread = null  ;
	private String  mRecvUUID = null  ;

	/**
	 * Runs on the main thread; the background threads in this class only post to it and never
	 * touch views directly.
	 */
	private Handler mUIHandler = new Handler(){
		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case g_config_ap_ssid_msg: {
					if (mAPConfigThread == null) {
						mAPConfigThread = new BroadCastUdp();
						mAPConfigThread.start();
					}
					// The SSID is read from the "cameraid" extra and the password from
					// "camera_pwd".
					String ssid = getIntent().getStringExtra("cameraid");
					String pwd = getIntent().getStringExtra("camera_pwd");
					mAPConfigThread.sendAPWiFiInfo(ssid, pwd);
					// Resends the SSID every second until the device reply removes this message.
					mUIHandler.sendEmptyMessageDelayed(g_config_ap_ssid_msg, 1000);
				}
				break;
				case g_receive_ap_config_result_msg: {
					// Posted 10 s after the device reply; it starts the connection whose state
					// change later triggers success.
					BridgeService.mSelf.ConnectTo(mRecvUUID, "admin", "admin");
				}
				break;
				case g_time_count_msg: {
					if (!isConfiging)
						return;
					++mCurrentConfigSecond;
					if (mCurrentConfigSecond < mMaxConfigSecond) {
						// With the 100 s maximum, tick 37 gives 100*37/100 = 37%; integer division
						// would round down for other maxima.
						int progress = 100 * mCurrentConfigSecond / mMaxConfigSecond;
						mProgressTextview.setText(progress + "%");
						mProgressView.setDonut_progress("" + progress);
						mUIHandler.sendEmptyMessageDelayed(g_time_count_msg, 1000);
					} else {
						// At tick 100 the deadline has passed: configuration stops without
						// finishing, and the failure screen is shown.
						exitConfigNet(false);
						//添加设备失败了
						mUIHandler.removeMessages(g_time_count_msg);
						mUIHandler.sendEmptyMessage(g_add_failed_msg);
					}
				}
				break;
				case g_add_failed_msg: {
					// Closes the connection to a UUID that was never added as a camera, mirroring
					// exitConfigNet.
					if(BridgeService.mSelf.getCamera(mRecvUUID) == null ){
						BridgeService.mSelf.disConnectCamera(mRecvUUID);
					}
					Intent i = new Intent(m_context, AddDeviceFailedActivity.class);
					startActivityForResult(i, 201);
				}
				break;
				case g_add_succeed_msg: {
					// Success also opens AddDeviceFailedActivity, marked with "succeed"=true and
					// the device id.
					Intent i = new Intent(m_context, AddDeviceFailedActivity.class);
					i.putExtra("succeed", true);
					i.putExtra("devid", mRecvUUID);
					startActivityForResult(i, 201);
				}
				break;
			}
		}
	};

	// Directed broadcast address of the current Wi-Fi network
	private InetAddress getBroadcastAddress(){
		DhcpInfo dhcp = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
		InetAddress broadcastAddr ;
		try {
			broadcastAddr = InetAddress.getByName("255.255.255.255");
		} catch (UnknownHostException e) {
			e.printStackTrace();
			broadcastAddr = null ;
		}
		int network = dhcp.ipAddress & dhcp.netmask ;
		int broadcast = ~dhcp.netmask | network ;
		byte[] quads = new byte[4];
		for (int k = 0; k < 4; k++){
			quads[k] = (byte) (broadcast >> k * 8);
		}
		try {
			broadcastAddr = InetAddress.getByAddress(quads);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "broadcastAddr:" + broadcastAddr.getHostAddress());
		return broadcastAddr ;
	}
	
	
	/**
	 * Handles both the smart-link discovery broadcast and, in AP mode, the camera status changes
	 * registered by the UDP thread.
	 */
	private class LuGlobalBroadCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String ACTION=intent.getAction();
			Log.d(TAG, "BroadcastReceiver ACTION:"+ACTION);
			if(ACTION.equals("g_smartLinkFindDeviceBroadcast")) {
				mRecvUUID = intent.getStringExtra("cameraid");
				// The follow-up work runs off the main thread, and the result comes back through
				// g_add_succeed_msg.
				new Thread(new Runnable() {
					@Override
					public void run() {
						exitConfigNet(false);
						//将设备添加到APP中
						if(BridgeService.mSelf.getCamera(mRecvUUID) == null){
							BridgeService.mSelf.addCamera(mRecvUUID, mRecvUUID, "admin", "admin");
						}
						//自动添加到APP了以后就表示成功了
						mUIHandler.sendEmptyMessage(g_add_succeed_msg);
					}
				}).start();
			} else if(ACTION.equals("camera_status_change")){
				String devID = intent.getStringExtra("devid");
				// Ignores status changes after configuration has ended and those from other
				// devices.
				if(!isConfiging || mRecvUUID == null || !mRecvUUID.equals(devID)){
					return ;
				}
				int devStatus = LuDeviceStateCenter.getInstance().stateForDevID(devID) ;
				// A wrong-password state still counts as success, because the device has joined
				// the network and answered.
				if(devStatus == LuDeviceStateCenter.STATE_WRONG_PWD || devStatus == LuDeviceStateCenter.STATE_ONLINE){
					// Cancels the 10 s ConnectTo if it has not fired yet.
					mUIHandler.removeMessages(g_receive_ap_config_result_msg);
					new Thread(new Runnable() {
						@Override
						public void run() {
							exitConfigNet(false);
							//将设备添加到APP中
							if(BridgeService.mSelf.getCamera(mRecvUUID) == null ){
								BridgeService.mSelf.disConnectCamera(mRecvUUID);
								BridgeService.mSelf.addCamera(mRecvUUID, mRecvUUID, "admin", "admin");
							}
							//自动添加到APP了以后就表示成功了
							mUIHandler.sendEmptyMessage(g_add_succeed_msg);
						}
					}).start();
				}
			}
		}
	}

	/**
	 * Sends UDP broadcasts from a thread it spawns per call and, in run(), receives replies until
	 * closesocket or a valid device reply.
	 */
	public class BroadCastUdp extends Thread {
      private DatagramSocket udpSocket;
      /**
       * Sends go to port 8600 and the socket is bound to 8608 (DEFAULT_PORT + 8) to receive
       * replies.
       */
      private int DEFAULT_PORT = 8600 ;
      private final int MAX_DATA_PACKET_LENGTH = 1024;
	  private byte[] buffer = new byte[MAX_DATA_PACKET_LENGTH];
      public volatile boolean mStarting = false ;

	  /**
	   * The header bytes 'D','H' (0x44, 0x48) and 0x11,0x01 or 0x12,0x01 are START_CODE and the
	   * command codes written low byte first.
	   */
	  private final int SET_CONFIG_WIFI_CMD = 0x0111  ;
	  private final int SET_CONFIG_WIFI_CMD_RESP = 0x0811 ;
	  private final int GET_CONFIG_DEVICE_INFO_CMD = 0x0112 ;
	  private final int GET_CONFIG_DEVICE_INFO_CMD_RESP = 0x0812 ;
	  private final int START_CODE = 0X4844;
	  public BroadCastUdp(){
		  try {
               // If binding fails, udpSocket stays null, and run() then exits at once because
               // mStarting becomes false.
               udpSocket = new DatagramSocket(DEFAULT_PORT + 8);
               udpSocket.setBroadcast(true);
           } catch (SocketException e) {
			   e.printStackTrace();
           }
      }

	  //发送路由器ssid和密码给设备
	  public void sendAPWiFiInfo(final String a_wifiSSID, final String a_wifiPwd){
		  new Thread(new Runnable() {
			  @Override
			  public void run() {
				  // The 132-byte packet is a 4-byte header, the SSID at offset 4 in a 64-byte
				  // field, and the password at offset 68 in a 64-byte field, zero-padded.
				  byte[] bytePacket = new byte[64 + 4 + 64];
				  for (int i = 0; i < bytePacket.length; i++){
					  bytePacket[i] = 0;
				  }

				  bytePacket[0] = 'D';
				  bytePacket[1] = 'H';
				  bytePacket[2] = 0x11;
				  bytePacket[3] = 0x01;

				  // getBytes() uses the platform default charset.
				  byte[] ssid = a_wifiSSID.getBytes();
				  System.arraycopy(ssid, 0, bytePacket, 4, ssid.length);
				  byte[] pwd = a_wifiPwd.getBytes();
				  System.arraycopy(pwd, 0, bytePacket, 64 + 4, pwd.length);

				  Log.d(TAG, "will config ssid " + a_wifiSSID);
				  try {
					  DatagramPacket searchPacket = new DatagramPacket(buffer, MAX_DATA_PACKET_LENGTH);
					  // Every send recomputes the directed broadcast address, so a change of
					  // network is picked up.
					  InetAddress address = getBroadcastAddress();
					  searchPacket.setAddress(address);
					  searchPacket.setData(bytePacket);
					  searchPacket.setLength(bytePacket.length);
					  searchPacket.setPort(DEFAULT_PORT);
					  udpSocket.send(searchPacket);
					  Log.e("udpSocket", "udpSocket.send(searchData)++" + bytePacket.toString());
				  } catch (Exception ex) {
					  Log.e(TAG, "sendAPWiFiInfo send failed: " + ex.getMessage());
				  }
			  }
		  }).start();
	  }

	
	  public void getAPConfigResult(){
		  new Thread(new Runnable() {
			  @Override
			  public void run() {
					  // Runs only after a device reply has set mRecvUUID; shorter or missing ids
					  // send nothing.
					  if(mRecvUUID == null || mRecvUUID.length() < 5)
						  return  ;
					  // Header 'D','H',0x12,0x01 followed by the UUID in a 32-byte zero-padded
					  // field.
					  byte[] bytePacket = new byte[4 + 32];
					  for (int i = 0; i < bytePacket.length; i++){
						  bytePacket[i] = 0;
					  }
					  bytePacket[0] = 'D';
					  bytePacket[1] = 'H';
					  bytePacket[2] = 0x12;
					  bytePacket[3] = 0x1;
					  System.arraycopy(mRecvUUID.getBytes(), 0, bytePacket, 4, mRecvUUID.getBytes().length);
					  try {
						  DatagramPacket lPacket = new DatagramPacket(buffer, MAX_DATA_PACKET_LENGTH);
						  //获取本机的广播地址
						  InetAddress hostAddr = getBroadcastAddress();
						  lPacket.setAddress(hostAddr);
						  lPacket.setData(bytePacket);
						  lPacket.setLength(bytePacket.length);
						  lPacket.setPort(DEFAULT_PORT);
						  udpSocket.send(lPacket);
						  // Without a DHCP netmask the computed address is already the limited
						  // broadcast, and the packet is sent a second time.
						  if(hostAddr.getHostAddress().contentEquals("255.255.255.255")){
							  lPacket.setAddress(InetAddress.getByName("255.255.255.255"));
							  udpSocket.send(lPacket);
						  }

					  } catch (Exception ex) {
						  Log.e(TAG, "getAPConfigResult send failed: " + ex.getMessage());
					  }
			  }
		  }).start();
	  }
	  
	  //关闭socket
	  public void closesocket(){
		  Log.i(TAG, "will closesocket....");
		  // Clearing the flag and closing the socket together make the blocked receive throw and
		  // the while condition fail.
		  this.mStarting = false ;
		  if(udpSocket != null){
			    udpSocket.close();
			    udpSocket = null ;
		  }
	  }
	  
       @SuppressLint("LongLogTag")
	  @Override
		  public void run() {
				DatagramPacket searchPacket ;
				Log.i(TAG, "will receive buffer...1111");
			    searchPacket = new DatagramPacket(buffer, MAX_DATA_PACKET_LENGTH);
			    Log.i(TAG, "will receive buffer...3333");
			    // A socket that failed to open ends the loop before the first receive.
			    mStarting = udpSocket != null ;
				
					while(mStarting==true){
						Log.i(TAG, "will receive buffer...");
							try {
								udpSocket.receive(searchPacket);
							} catch (Exception e) {
								Log.i(TAG, "will receive buffer...cached:" + e.getMessage());
								// Errors, including the close from closesocket, go back to the
								// loop condition, which decides whether to keep listening.
								continue ;
							}
							Log.i(TAG, "did receive buffer... recv len:"+searchPacket.getLength());
							/*
							1、将数据转换成json
							2、如果是自身广播的，则跳过改广播
							3、从json中获取设备的uuid
							4、设置标志位，退出线程，稍后检测模块检查设备状态
							 */

						  byte[]  tmp ;
						  // Replies carry an 8-byte binary header before the JSON text, so packets
						  // of 8 bytes or less have no payload.
						  if(searchPacket.getLength() <= 8){
							  continue;
						  }

						  tmp = new byte[searchPacket.getLength() - 8] ;

						  System.arraycopy(buffer, 8, tmp, 0, tmp.length);
						  String jsonString = null  ;
						  try {
							  jsonString = new String(tmp, "utf-8");
						  } catch (UnsupportedEncodingException e1) {
							  e1.printStackTrace();
							  continue ;
						  }
						  Log.e(TAG, "Recv json string:"+jsonString);

						  /*
							自身广播，则跳过
						   */
						  if(isLocalIP(searchPacket.getAddress().getHostAddress())){
							  // The app's own broadcasts also reach this socket and are skipped by
							  // comparing the sender with local addresses.
							  continue;
						  }

						  JSONObject json = null  ;
						  try {
							  json = new JSONObject(jsonString);
						  } catch (JSONException e) {
							  e.printStackTrace();
						  }
						  if(json == null)
							  continue ;
						  // Replies without "wifiStatus" are the device acknowledging the
						  // configuration; both "pwd" and "uuid" must be present, or the
						  // JSONException skips the packet.
						  if(!json.has("wifiStatus")){
							  try {
							  json.getString("pwd");
							  mRecvUUID = json.getString("uuid");

							  // Closing here ends the receive loop after this reply, and the loop
							  // does not read again.
							  if(udpSocket != null && !udpSocket.isClosed()){
								  udpSocket.close();
								  udpSocket = null ;
							  }
							  mStarting = false ;

							  Log.d(TAG, "设备接收到配置信息后，会立即返回设备ID，之后APP不必再发配置，而是改为接收配置结果");
							  mUIHandler.removeMessages(g_config_ap_ssid_msg);
							  // From now on, success comes from camera status changes, and the
							  // receiver is replaced so that exitConfigNet unregisters this one.
							  mGlobalBroadcast = new LuGlobalBroadCast();
							  IntentFilter filter = new IntentFilter("camera_status_change");
							  registerReceiver(mGlobalBroadcast, filter);
							  mUIHandler.sendEmptyMessageDelayed(g_receive_ap_config_result_msg, 10000);
							  }catch(JSONException e){
								e.printStackTrace();
							}

						  }
	                } //end while
				  
				Log.d(TAG, "did exit udp thread...");
				// The socket is closed here again for exits where it is still open.
				mStarting = false ;
				if(udpSocket != null){
					if(!udpSocket.isClosed()){
				  		udpSocket.close();
						udpSocket = null ;
					}
			  }
		  }

       private boolean isLocalIP(String ip){
		   try {
			   Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

			   while(interfaces.hasMoreElements()){
				   NetworkInterface netface = interfaces.nextElement();

				   Enumeration<InetAddress> addresses = netface.getInetAddresses();

				   while (addresses.hasMoreElements()){

					   InetAddress address = addresses.nextElement();

					   // Loopback addresses are left out, so only the LAN address matches a
					   // sender; enumeration errors count as not local.
					   if(!address.isLoopbackAddress() && address.getHostAddress().toString().contentEquals(ip)){
						   return true;
					   }
				   }
			   }

		   }catch (SocketException e){

		   }
       	return false;
       }
	}
}
