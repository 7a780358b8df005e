/*
 * Collects the Wi-Fi name and password that a device being added should join, then opens the next
 * setup screen for the chosen add mode. The caller picks that mode through the "add_device_action"
 * extra. onResume reads the phone's current network name into the SSID field after a delay,
 * through ssidHandler. The Next button trims the SSID and rejects it if empty, then asks for
 * confirmation on a 5 GHz network and again on an empty password before doStartConfigWifi starts
 * the next screen. When that screen returns result 201, this screen passes the result back to its
 * caller and closes.
 */
package com.aldevex.p2pclient;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The annotation ties this screen to AddDeviceByInputWiFiPasswdActivityPermissionsDispatcher,
 * which calls the four permission methods at the end of this class.
 */
@RuntimePermissions
public class AddDeviceByInputWiFiPasswdActivity extends BaseActivity implements OnClickListener{

	private static final String TAG = "AddDeviceByInputWiFi...";
	private TextView wifi_notice_btn;
	private ImageButton back;
	private Button next_btn;
	private WifiManager mWifiManager;
	private CheckBox wifi_pwd_show_chb;
	private EditText wifi_pwd_et, wifi_ssid_et;

	/**
	 * Stays -1 until onCreate reads the caller's extra. doStartConfigWifi compares it with layout
	 * ids to pick the next screen, and it is forwarded to that screen unchanged.
	 */
	private int mActionMode = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent mIntent = getIntent();
		mActionMode = mIntent.getIntExtra("add_device_action", -1);

		if (mActionMode < 0) {
			finish();
		}
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_device_by_input_wifi_passwd);

		initView();
		initListener();
		// Asks for the Wi-Fi and location permissions as the screen opens. Every outcome callback
		// only logs, so the screen works either way, and the SSID can always be typed by hand.
		AddDeviceByInputWiFiPasswdActivityPermissionsDispatcher.permissionSucceedWithPermissionCheck(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read the current Wi-Fi SSID after a short delay
		ssidHandler.sendEmptyMessageDelayed(0, 300);
	}

	private void initListener() {
		back.setOnClickListener(this);
		next_btn.setOnClickListener(this);
		wifi_notice_btn.setOnClickListener(this);
		wifi_pwd_show_chb.setOnClickListener(this);
	}

	private void initView() {
		back = (ImageButton)findViewById(R.id.back);
		next_btn = (Button)findViewById(R.id.next_btn);
		wifi_notice_btn = (TextView)findViewById(R.id.wifi_notice_btn);
		wifi_pwd_show_chb = (CheckBox)findViewById(R.id.wifi_pwd_show_chb);
		wifi_pwd_et = (EditText)findViewById(R.id.pwd_et);
		wifi_ssid_et = (EditText)findViewById(R.id.wifi_ssid_et);
	}



	/**
	 * Looks the SSID up in the last Wi-Fi scan results and reports whether that access point is on
	 * the 5 GHz band. It is false for a null SSID and false when the SSID is not in the list,
	 * because the frequency then stays 0.
	 */
	public static boolean isWifi5G(String ssid, Context context){

		boolean is5G = false;
		WifiManager mWifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

		int Frequency = 0;
		if(ssid != null){
			// 获取周围热点列表
			List<ScanResult> wifiScanResultList = mWifiManager.getScanResults();

			// Only the first scan entry with a matching name counts, so a network broadcast on
			// both bands is judged by whichever entry comes first.
			for(ScanResult result : wifiScanResultList){
				if(result.SSID.equals(ssid)) {
					Frequency = result.frequency;
					break;
				}
			}

			// Both bounds are exclusive, so 5180 MHz gives true and 2437 MHz gives false.
			if(Frequency > 4900 && Frequency < 5900) {
				// 5 GHz band
				is5G = true;
			}
		}

		return is5G;

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			finish();
		} else if (id == R.id.next_btn) {
			// Only the SSID is trimmed. The password is sent exactly as typed, including spaces at
			// either end.
			final String wifi_ssid = wifi_ssid_et.getText().toString().trim();
			String pwd = "";
			if((wifi_pwd_et.getText() != null) & (wifi_pwd_et.getText().length() > 1)){
				pwd = wifi_pwd_et.getText().toString();
			}
			if(wifi_ssid.length() == 0){
				Toast.makeText(this, getString(R.string.wifi_input_ssid), Toast.LENGTH_SHORT).show();
				return ;
			}

			// On a 5 GHz network the user must confirm before going on. OK continues to
			// startConfigWifi, which can show a second dialog for an empty password, and Cancel
			// only closes the dialog.
			if(isWifi5G(wifi_ssid, this)){
				final Dialog lDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
				lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				lDialog.setContentView(R.layout.r_okcanceldialogview);
				((TextView)lDialog.findViewById(R.id.dialog_title)).setText(R.string.str_not_support_5G_wifi);
				((TextView)lDialog.findViewById(R.id.dialog_message)).setText(R.string.str_ask_go_ahead);
				((Button)lDialog.findViewById(R.id.ok)).setText(R.string.str_ok);
				((Button)lDialog.findViewById(R.id.cancel)).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						lDialog.dismiss();
					}
				});
				// Copied into a final local because pwd is reassigned above, and the click
				// listener below can only capture an effectively final value.
				final String wifi_pwd = pwd;
				((Button)lDialog.findViewById(R.id.ok)).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						startConfigWifi(wifi_ssid, wifi_pwd);
						lDialog.dismiss();
					}
				});
				lDialog.show();
			}else{
				startConfigWifi(wifi_ssid, pwd);
			}
		} else if (id == R.id.wifi_notice_btn) {
            // Opens the system Wi-Fi settings. When the user comes back, onResume runs again and
            // refreshes the SSID field.
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);  
            startActivity(intent);
		} else if (id == R.id.wifi_pwd_show_chb) {
			if(((CheckBox)v).isChecked()){
				//设置为可见的密码
				wifi_pwd_et.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				// Changing the input type to a password variation can switch the field to a
				// monospace font. Resetting the typeface in both branches keeps the font the same
				// when visibility is toggled.
				wifi_pwd_et.setTypeface(Typeface.DEFAULT);
		    } else{
				//设置密码隐藏
		    	wifi_pwd_et.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		    	wifi_pwd_et.setTypeface(Typeface.DEFAULT);
		    }
		}
	}

	/**
	 * Proceeds straight away when a password was given. An empty password first needs confirmation
	 * in a dialog, and only its OK button calls doStartConfigWifi.
	 */
	private void startConfigWifi(final String wifi_ssid, final String pwd) {
		
		if(pwd.length() == 0){
			final Dialog lDialog = new Dialog(AddDeviceByInputWiFiPasswdActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
			lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			lDialog.setContentView(R.layout.r_okcanceldialogview);
			((TextView)lDialog.findViewById(R.id.dialog_title)).setText(R.string.str_notice);
			((TextView)lDialog.findViewById(R.id.dialog_message)).setText(R.string.config_net_wifi_pwd_empty);
			((Button)lDialog.findViewById(R.id.ok)).setText(R.string.str_ok);
			((Button)lDialog.findViewById(R.id.cancel)).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					lDialog.dismiss();
				}
			});
			((Button)lDialog.findViewById(R.id.ok)).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					doStartConfigWifi(wifi_ssid, pwd);
					lDialog.dismiss();
				}
			});
			lDialog.show();
		}else{
			doStartConfigWifi(wifi_ssid, pwd);
		}
	}


	/**
	 * Chooses the next screen by the add mode: the AP guide, the QR-code guide, or by default the
	 * volume notice screen. Each receives the mode, the SSID under "cameraid" and the password
	 * under "camera_pwd".
	 */
	private void doStartConfigWifi(String wifi_ssid, String pwd) {
		if(mActionMode == R.id.add_device_and_config_wifi_by_ap_lay) {
			Intent lIntent = new Intent(this, AddDeviceAPGuideActivity.class);
			lIntent.putExtra("add_device_action", mActionMode);
			lIntent.putExtra("cameraid", wifi_ssid);
			lIntent.putExtra("camera_pwd", pwd);
			// Request code 201 is the one that onActivityResult checks before forwarding a 201
			// result.
			startActivityForResult(lIntent, 201);
		} else if(mActionMode == R.id.add_voice_qrcode_config_lay) {
			Intent lIntent = new Intent(this, AddDeviceQRCodeGuideActivity.class);
			lIntent.putExtra("add_device_action", mActionMode);
			lIntent.putExtra("cameraid", wifi_ssid);
			lIntent.putExtra("camera_pwd", pwd);
			startActivityForResult(lIntent, 201);
		} else {
			Intent lIntent = new Intent(this, AddDeviceNoticeTurnAudioVolToMaxActivity.class);
			lIntent.putExtra("add_device_action", mActionMode);
			lIntent.putExtra("cameraid", wifi_ssid);
			lIntent.putExtra("camera_pwd", pwd);
			startActivityForResult(lIntent, 201);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "requestCode:" + requestCode+ " resultCode:"+resultCode);
		// A 201 result is passed back to this screen's caller with the same data, and this screen
		// then closes. A step the user backed out of and other request codes are only logged.
		if(requestCode == 201 && resultCode == 201){
			setResult(201, data);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Drops any delayed SSID read that is still queued, so the handler does not touch this
		// screen's views after it is destroyed.
		ssidHandler.removeMessages(0);
		super.onDestroy();
	}

	/**
	 * Fills the SSID field from the current Wi-Fi connection. If Wi-Fi is off it shows a toast and
	 * leaves the field as it is.
	 */
	Handler ssidHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if(!mWifiManager.isWifiEnabled()){
				Toast.makeText(AddDeviceByInputWiFiPasswdActivity.this, R.string.no_wifi, Toast.LENGTH_LONG).show();
				return ;
			}

			if(mWifiManager != null){
				WifiInfo lWifiinfo = mWifiManager.getConnectionInfo();
				if(lWifiinfo != null){
					String ssid = lWifiinfo.getSSID();
					int netId = lWifiinfo.getNetworkId();
					// The SSID saved in the configured network with the same network id replaces
					// the one from the connection info whenever such a network is found.
					List<WifiConfiguration> lWifiConfigurations = mWifiManager.getConfiguredNetworks();

					for(WifiConfiguration lWifiConfiguration : lWifiConfigurations){
						if(lWifiConfiguration.networkId == netId){
							ssid = lWifiConfiguration.SSID;
							break;
						}
					}
					Log.d(TAG, "ssid:"+ssid);
					// The system's placeholder for a hidden name (no location permission) is no name.
					if(ssid != null && !ssid.equals(WifiManager.UNKNOWN_SSID)){
						// Strip surrounding quotes from the SSID
						if(ssid.charAt(0) == '"'){
							// Removes the first and last character, so the value "Home" in quotes
							// becomes Home.
							wifi_ssid_et.setText(ssid.subSequence(1, ssid.length()-1));	
						}else{
							wifi_ssid_et.setText(ssid);
						}
					}
				} else {
					Log.e(TAG, "mWifiManager.getConnectionInfo() failed!");
				}
			} else {
				Log.e(TAG, "mWifiManager is null");
			}
		}
	};


	@NeedsPermission(value = {Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_STATE,
			Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
	public void permissionSucceed() {
		// Only logs. Reading the SSID does not wait for this call.
		Log.d(TAG, "permissionSucceed");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// NOTE: delegate the permission handling to generated method
		AddDeviceByInputWiFiPasswdActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	@OnShowRationale(value = {Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_STATE,
			Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
	public void permissionShowRationable(PermissionRequest request) {
		Log.d(TAG, "permissionShowRationable");
		// Goes on with the system request right away, without showing the user an explanation
		// first.
		request.proceed();
	}

	@OnPermissionDenied(value = {Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_STATE,
			Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
	public void permissionDenied() {
		// Only logs. The screen stays usable, and the user can still type the SSID.
		Log.d(TAG, "permissionDenied");
	}

	@OnNeverAskAgain(value = {Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_STATE,
			Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
	public void permissionAskAgain() {
		// Only logs. Nothing sends the user to the app settings to grant the permissions later.
		Log.d(TAG, "permissionAskAgain");
	}
}
