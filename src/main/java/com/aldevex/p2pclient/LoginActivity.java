/*
 * Runs the login screen: it restores saved accounts from preferences, signs in to the server or
 * enters local mode, and hands off to MainActivity. In onCreate, the "UserList" JSON array is
 * loaded into mUsrAndPwdPairList and the drop-down popup in the same order. Depending on the
 * stored login state, onCreate then shows the privacy dialog, auto-logs in, or waits for input.
 * LoginToServer saves the typed account at the end of the list and runs LoginAsyncTask. That task
 * first checks the LAN for a device hotspot, then calls the server, and on success opens
 * MainActivity with any pushed device id.
 */
package com.aldevex.p2pclient;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import object.p2pipcam.adapter.AdapterItemClick;
import object.p2pipcam.bean.SearchResultHandler;
import object.p2pipcam.customComponent.LuChoiseItemDialog;
import object.p2pipcam.dialog.LuDialog;
import object.p2pipcam.dialog.MessageDialog;
import object.p2pipcam.utils.LuDefaultSetting;
import object.p2pipcam.utils.LuUtil;
import object.p2pipcam.utils.PrefUtils;
import object.p2pipcam.utils.SpinnerPopupWindow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * PermissionsDispatcher generates LoginActivityPermissionsDispatcher from this annotation;
 * showPriDialog and onRequestPermissionsResult call into that generated class.
 */
@RuntimePermissions
public class LoginActivity extends BaseActivity implements View.OnClickListener, AdapterItemClick {
	private static final String TAG = "LoginActivity";

	private ImageButton show_pwd_btn;
	private TextView bt_register;
	private TextView bt_forget;
	private Button bt_login;
	private EditText login_password;
	private EditText login_user;
	private LinearLayout local_login_btn;
	private Button set_country_code_btn;

	private SpinnerPopupWindow mSpinerPopWindow;
	private TextView change_tv;
	
	/**
	 * One saved account. It is stored in preferences as a JSON object with the keys "usr" and
	 * "pwd".
	 */
	static class UsrAndPwdPair {
		public String usr;
		public String pwd;
	}

	/**
	 * Assigned to each newly created instance in onCreate and never cleared in this class.
	 */
	public static LoginActivity mSelf;
	/**
	 * Holds accounts in load order. LoginToServer moves the account just used to the end and
	 * writes the whole list back in that order.
	 */
	private List<UsrAndPwdPair> mUsrAndPwdPairList = new ArrayList<>();
	/**
	 * Set from the launch intent only on the auto-login paths, then forwarded to MainActivity as
	 * the "devid" extra. Clearing it in onCreate and onPause keeps a later manual login from
	 * carrying an old id.
	 */
	private String mPushDevid = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, or the call
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		// Must run before initListener, because the listeners are attached to the fields assigned
		// here.
		initView();
		initListener();

		mSelf = this;

		// 上次登录用户名
		String lastLoginUsr = PrefUtils.getString(this, "UserName", "");
		login_user.setText(lastLoginUsr);

		// An empty string means no accounts were saved, so parsing is skipped.
		String savedUsers = PrefUtils.getString(this, "UserList", "");
		// Created before parsing so each account name can be added as a row, in the same order as
		// mUsrAndPwdPairList.
		mSpinerPopWindow = new SpinnerPopupWindow(getApplicationContext(), this);
		if (savedUsers.length() > 0) {
			try {
				JSONArray usrlist = new JSONArray(savedUsers);
				for (int i = 0; i < usrlist.length(); i++) {
					JSONObject jsonUsr = usrlist.getJSONObject(i);
					UsrAndPwdPair pair = new UsrAndPwdPair();
					pair.usr = jsonUsr.getString("usr");
					pair.pwd = jsonUsr.getString("pwd");
					// Only the entry matching the last user fills the password field; if several
					// match, the last one wins.
					if (pair.usr.equals(lastLoginUsr)) {
						login_password.setText(pair.pwd);
					}
					mSpinerPopWindow.addData(pair.usr);
					mUsrAndPwdPairList.add(pair);
				}

				// The switch-account link is hidden with zero or one saved account and stays
				// visible from two upward.
				if (usrlist.length() <= 1) {
					change_tv.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The default comes from the country code resource array at index 212; in onCreate the
		// value is only logged.
		String countryCode = PrefUtils.getString(this, "country_code",
				getResources().getStringArray(R.array.country_code_items)[212]);
		Log.i(TAG, "savedCountry:" + countryCode);

		mPushDevid = null;

		// On the first run the privacy dialog is shown and auto-login is skipped for that launch.
		if (LuDefaultSetting.isNeedShowPrivacy(m_context)) {
			showPriDialog();
		} else {
			Intent intent = getIntent();
			if (intent != null) {
				// State 1 also needs a non-empty last user name. LoginToServer still checks the
				// password field, so with state 1, user "a" and no saved password, it shows the
				// empty-password message instead of logging in.
				int loginState = LuDefaultSetting.getLoginState(m_context);
				// 1: account login, 2: local login
				if (loginState == 1
						&& lastLoginUsr != null && lastLoginUsr.length() > 0) {
					mPushDevid = intent.getStringExtra("devid");
					LoginToServer();
				} else if (loginState == 2){
					mPushDevid = intent.getStringExtra("devid");
					loginAsLocal();
				}
			}
		}
	}

	protected void onResume() {
		super.onResume();

		// Re-read on every resume so the button shows the stored region's display text;
		// regionMapInfo values are cast to CharSequence.
		String loginRegion = LuDefaultSetting.getLoginRegion(m_context);
		Map mapInfo = BridgeService.mSelf.regionMapInfo(m_context);
		CharSequence region = (CharSequence)mapInfo.get(loginRegion);
		set_country_code_btn.setText(region);
	}

	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		mPushDevid = null;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Messages reach MainActivity only once it has initialised; otherwise they are dropped after a
	 * warning.
	 */
	public void onMessage(String from, JSONObject msg) {
		if (MainActivity.g_didInitMainActivity) {
			MainActivity.mSelf.onMessage(from, msg);
		} else {
			/*
			 * 判断是否为登录界面，如果是，则直接登录后播放。不过这个应该很少见了，暂时忽略
			 */
			Log.w(TAG, "判断是否为登录界面，如果是，则直接登录后播放。不过这个应该很少见了，暂时忽略");
		}
	}

	private void initListener() {
		bt_register.setOnClickListener(this);
		bt_forget.setOnClickListener(this);
		bt_login.setOnClickListener(this);
		change_tv.setOnClickListener(this);
		local_login_btn.setOnClickListener(this);
		set_country_code_btn.setOnClickListener(this);

		// The button's selected state doubles as the show-password flag. The cursor is put back at
		// the end after each switch so it stays after the last character.
		show_pwd_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText et = (EditText) findViewById(R.id.login_password);
				if (et != null) {
					show_pwd_btn.setSelected(!show_pwd_btn.isSelected());
					if (show_pwd_btn.isSelected()) {
						et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						et.setSelection(et.getText().length());
					} else {
						et.setTransformationMethod(PasswordTransformationMethod.getInstance());
						et.setSelection(et.getText().length());
					}
				}
			}
		});
	}

	/**
	 * Binds the views and sets the region button text. A region key of "China" selects the account
	 * hint; any other key selects the email hint.
	 */
	private void initView() {
		show_pwd_btn = (ImageButton) findViewById(R.id.show_pwd_btn);
		bt_register = (TextView) findViewById(R.id.bt_register);
		bt_forget = (TextView) findViewById(R.id.bt_forget);
		bt_login = (Button) findViewById(R.id.bt_login);
		login_password = (EditText) findViewById(R.id.login_password);
		login_user = (EditText) findViewById(R.id.login_user);
		local_login_btn = (LinearLayout)findViewById(R.id.local_login_btn);
		change_tv = (TextView) findViewById(R.id.change_tv);
		set_country_code_btn = (Button) findViewById(R.id.set_country_code_btn);

		String loginRegion = LuDefaultSetting.getLoginRegion(m_context);
		BridgeService b = BridgeService.mSelf;
		Map map = b.regionMapInfo(m_context);
		CharSequence region = (CharSequence) map.get(loginRegion);
		set_country_code_btn.setText(region);
		
		if (loginRegion.equals("China")){
			login_user.setHint(getString(R.string.input_account_tips));
		} else {
			login_user.setHint(getString(R.string.input_email_tips));
		}
	}

	/**
	 * Static so it works with any Context. It updates the password of the first entry whose name
	 * matches and rewrites the list only then. An unknown user, an empty list or malformed JSON
	 * leaves the stored list unchanged.
	 */
	public static void updateAccountPwdInfo(Context context, String usr, String password ) {
		String savedUsers = PrefUtils.getString(context, "UserList", "");
		if (savedUsers.length() > 0) {
			try {
				JSONArray usrlist = new JSONArray(savedUsers);
				boolean update = false;
				for (int i = 0; i < usrlist.length(); i++) {
					JSONObject jsonUsr = usrlist.getJSONObject(i);
					if (jsonUsr.getString("usr").equals(usr)) { // 更新密码
						jsonUsr.put("pwd", password);
						update = true;
						break;
					}
				}
				
				Log.d(TAG, "=====devlist=====" + usrlist.length());
				// 密码已更新，保存完整账号列表
				if (update) {
					PrefUtils.setString(context, "UserList", usrlist.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Storing state 2 makes the next launch enter local mode automatically from onCreate. Cameras
	 * are refreshed before MainActivity starts.
	 */
	private void loginAsLocal() {
		LuDefaultSetting.setLoginState(m_context, 2);
		Bundle bundle = new Bundle();
		if (mPushDevid != null) {
			bundle.putString("devid", mPushDevid);
		}
		
		BridgeService.mSelf.refreshAllCamera();
		LuUtil.gotoActivity(m_context, MainActivity.class, bundle);
	}

	/**
	 * Both fields are trimmed. The user name and the "RmbPwd" flag are saved before any network
	 * call, so the account is remembered even if the login then fails.
	 */
	private void LoginToServer() {
		final String username = login_user.getText().toString().trim();
		final String password = login_password.getText().toString().trim();
		if (login_user.getText() == null || login_user.getText().toString().trim().equals("")) {
			MessageDialog.showCustomMessageOKNoTitle(this, getResources().getText(R.string.user_name_no_empty).toString());
			return;
		}

		if (login_password.getText() == null || login_password.getText().toString().trim().equals("")) {
			MessageDialog.showCustomMessageOKNoTitle(this, getResources().getText(R.string.pwd_no_empty).toString());
			return;
		}

		PrefUtils.setString(this, "UserName", login_user.getText().toString().trim());
		PrefUtils.setBoolean(this, "RmbPwd", true);

		// A matched account takes the new password and moves to the end, e.g. [a,b,c] with b
		// becomes [a,c,b]; an unknown account is appended.
		boolean foundUserPwdPair = false;
		for (int i = 0; i < mUsrAndPwdPairList.size(); i++) {
			UsrAndPwdPair pair = mUsrAndPwdPairList.get(i);
			if (pair.usr.contentEquals(username)) {
				pair.pwd = password;
				mUsrAndPwdPairList.remove(i);
				mUsrAndPwdPairList.add(pair);
				foundUserPwdPair = true;
				break;
			}
		}
		if (!foundUserPwdPair) {
			UsrAndPwdPair navUsrPwdPair = new UsrAndPwdPair();
			navUsrPwdPair.usr = username;
			navUsrPwdPair.pwd = password;
			mUsrAndPwdPairList.add(navUsrPwdPair);
		}

		JSONArray usrlist = new JSONArray();
		for (int i = 0; i < mUsrAndPwdPairList.size(); i++) {
			UsrAndPwdPair pair = mUsrAndPwdPairList.get(i);
			JSONObject jsonUsr = new JSONObject();
			// Separate try blocks let "pwd" still be written if putting "usr" fails.
			try {
				jsonUsr.put("usr", pair.usr);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				jsonUsr.put("pwd", pair.pwd);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			usrlist.put(jsonUsr);
		}

		PrefUtils.setString(this, "UserList", usrlist.toString());

		// Runs off the UI thread; the outcome arrives in onPostExecute.
		new LoginAsyncTask().execute(username, password);
	}

	@Override
	public void onClick(View view) {
		// Register, forget-password and login check the network first and show a hint when it is
		// down; local login and region selection do not.
		switch (view.getId()) {
			case R.id.bt_register: {
				if (!BridgeService.isNetworkConnected(this)) {
					MessageDialog.showCustomMessageOKNoTitle(this,
						getResources().getText(R.string.no_network_hint).toString());
					break;
				}

				Intent intent = new Intent(this, RegisterActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.bt_forget: {
				if (!BridgeService.isNetworkConnected(this)) {
					MessageDialog.showCustomMessageOKNoTitle(this,
							getResources().getText(R.string.no_network_hint).toString());
					break;
				}

				// The current, possibly empty, user name is passed on as the "username" extra.
				String account = login_user.getText().toString().trim();

				Intent forgetIntent = new Intent(this, ForgetActivity.class);
				forgetIntent.putExtra("username", account);
				startActivity(forgetIntent);
				break;
			}
			case R.id.bt_login: {
				if (!BridgeService.isNetworkConnected(this)) {
					MessageDialog.showCustomMessageOKNoTitle(this,
							getResources().getText(R.string.no_network_hint).toString());
					break;
				}

				LoginToServer();
				break;
			}
			case R.id.change_tv: {
				if (mSpinerPopWindow.isShowing()) {
					mSpinerPopWindow.dismiss();
				} else {
					showSpinWindow();
				}
				break;
			}
			case R.id.local_login_btn: {
				loginAsLocal();
				break;
			}
			case R.id.set_country_code_btn: {
				showAreaDialog();
				
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * The label at each index is shown as given. On selection, the label is turned back into a
	 * region key, which is saved and used to update the server address before the hint is reset.
	 */
	private void showAreaDialog() {
		final List<String> areaList = new ArrayList();
		areaList.add(getString(R.string.global_location_china));
		areaList.add(getString(R.string.global_location_asia));
		areaList.add(getString(R.string.global_location_europe));
		areaList.add(getString(R.string.global_location_africa));
		areaList.add(getString(R.string.global_location_australia));
		areaList.add(getString(R.string.global_location_america));

		LuChoiseItemDialog.Builder builder = new LuChoiseItemDialog.Builder(m_context, null);
		final LuChoiseItemDialog dialog = builder.create();
		builder.setDataList(areaList);
		dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
			@Override
			public void didSelectItem(int section, int index) {
				String area = areaList.get(index);
				set_country_code_btn.setText(area);
				
				BridgeService b = BridgeService.mSelf;
				String region = b.regionForDescription(m_context, area);
				LuDefaultSetting.setLoginRegion(m_context, region);
				b.updateServerAddress(m_context);
				
				if (region.equals("China")){
					login_user.setHint(getString(R.string.input_account_tips));
				} else {
					login_user.setHint(getString(R.string.input_email_tips));
				}
			}
		});
		dialog.show();
	}

	private void showSpinWindow() {
		Log.e("", "showSpinWindow");
		// Matches the popup width to the user field and anchors the popup below it.
		mSpinerPopWindow.setWidth(login_user.getWidth());
		mSpinerPopWindow.showAsDropDown(login_user);
	}

	@Override
	public void itemClick(int position, String text) {
		// a login moves its account to the end of the list, so the row's account is found by its name
		for (int i = 0; i < mUsrAndPwdPairList.size(); i++) {
			if (mUsrAndPwdPairList.get(i).usr.contentEquals(text))
				position = i;
		}
		// If no name matched, position stays the tapped row index. Only an index inside the list
		// fills both fields; otherwise just the name is set. Example: rows [a,b] and list [b,a];
		// tapping "a" at row 0 resolves to index 1.
		if (position < mUsrAndPwdPairList.size()) {
			UsrAndPwdPair pair = mUsrAndPwdPairList.get(position);
			login_user.setText(pair.usr);
			login_password.setText(pair.pwd);
		} else {
			login_user.setText(text);
		}
		mSpinerPopWindow.dismiss();
	}

	/**
	 * Executed with (user name, password). isAPMode is written by the search callback, polled by
	 * the worker loop and read again in onPostExecute.
	 */
	private class LoginAsyncTask extends AsyncTask<String, Void, Integer> {

		/*
		 * 判断是否AP模式
		 */
		private boolean isAPMode = false;

		protected void onPreExecute() {
			super.onPreExecute();

			// The loading dialog stays open until onPostExecute closes it.
			LuDialog.getInstance().showLoading(m_context, getString(R.string.login_status_logging_in));
		}

		@Override
		protected Integer doInBackground(String... params) {

			String ipaddr = LuUtil.getLocalIPAddress(m_context);
			Log.d(TAG, "ip address is " + ipaddr);
			// The LAN search runs only when the local address starts with this prefix. It polls
			// every 10 ms for up to 100 rounds, about one second, and stops early when a device
			// reports the address 192.168.10.1.
			if (ipaddr != null && ipaddr.startsWith("192.168.10.")) {
				SearchResultHandler handler = new SearchResultHandler() {
					@Override
					public void setSearchResultData(int cameraType, String name, String model,
					                                String did, String ip, int port, int reserve) {
						Log.d(TAG, "lan search devid = "+ did+" ipaddr = " + ip);
						if (ip.equals("192.168.10.1")){
							isAPMode = true;
						}
					}
				};

				BridgeService.mSelf.startSearch(handler);

				int retry = 100;
				while (!isAPMode) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					retry--;
					if (retry <= 0)
						break;
				}

				// Search is stopped whether or not the device was found.
				BridgeService.mSelf.stopSearch();
			}

			if (isAPMode) {
				// onPostExecute branches on isAPMode rather than on this value, and no server
				// login is attempted.
				return -119110;
			}

			// Otherwise the server's result code is passed to onPostExecute.
			return BridgeService.mSelf.loginServer(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			LuDialog.getInstance().close();

			if (isAPMode) {
				// Shows a notice telling the user to tap the local login button instead, and
				// reports no login outcome.
				LuUtil.showOnlyOKDialog(m_context, getString(R.string.str_notice), "系统检测到您连接的是设备热点，请点击底部的'本地登录'", null);
			} else {
				// Success stores state 1 so the next launch logs in automatically. A result of 400
				// shows the invalid-credentials message, and any other code shows an unknown
				// error.
				if (result == BridgeService.g_server_result_succeed) {
					LuDefaultSetting.setLoginState(m_context, 1);
					Bundle bundle = new Bundle();
					
					Log.d(TAG, "mPushDevid: "+mPushDevid);
					
					if (mPushDevid != null) {
						bundle.putString("devid", mPushDevid);
					}
					LuUtil.gotoActivity(m_context, MainActivity.class, bundle);
				} else if (result == 400) {
					MessageDialog.showCustomMessageOKNoTitle(LoginActivity.this, R.string.err_username_or_pwd_invalid);
				} else {
					MessageDialog.showCustomMessageOKNoTitle(LoginActivity.this, R.string.unknow_error);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "onActivityResult ---------------------");
		switch (requestCode) {
		// Only request 20 with result 21 saves the returned "country" extra under "country_code";
		// every other result is ignored.
		case 20:
			if(resultCode == 21)
			{
				String country=data.getStringExtra("country");
				Log.e(TAG, "select "+country);
				PrefUtils.setString(this, "country_code", country);
			}
			break;
			default:
				break;
		}
	}
	
	/**
	 * The dialog cannot be cancelled, so only its two buttons close it. Rejecting exits the app.
	 * Accepting clears the flag so the dialog is not shown again, starts the push service and
	 * requests permissions; auto-login does not run on this launch.
	 */
	private void showPriDialog() {
		View view = initDialogView();
		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setCancelable(false)
				.setView(view)
				.create();
		Log.d(TAG, "start show privacy alert");
		dialog.show();

		view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Log.d(TAG, "reject primary dialog, will check exit");
				dialog.dismiss();
				DemoApplication.mSelf.exit();
			}
		});
		view.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Log.d(TAG, "accept primary dialog, will check permission");
				dialog.dismiss();
				LuDefaultSetting.setNeedShowPrivacy(m_context, false);
				//开启推送服务
				DemoApplication.mSelf.initPushService();
				
				LoginActivityPermissionsDispatcher.permissionSucceedWithPermissionCheck(LoginActivity.this);
			}
		});
	}

	private View initDialogView() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int displayHeight = metrics.heightPixels;

		View view = LayoutInflater.from(this).inflate(R.layout.pri_dialog, null);
		View sv = view.findViewById(R.id.scrollView);
		// The scroll area gets half the screen height, e.g. 1920 px becomes 960.
		sv.getLayoutParams().height = (int) (displayHeight * 0.5);
		sv.requestLayout();

		String priTips = getString(R.string.lu_privacy_dialog_tip1);
		String priService = getString(R.string.lu_privacy_dialog_key_service);
		// The service and privacy names are wrapped in 《》 so they match how they appear in the tip
		// text, where lastIndexOf finds them.
		priService = String.format("《%s》", priService);
		String priPrivacy = getString(R.string.lu_privacy_dialog_key_privacy);
		priPrivacy = String.format("《%s》", priPrivacy);

		SpannableString spannableString = new SpannableString(priTips);
		// The empty URL is never opened because onClick is overridden to start PrivacyActivity
		// with the matching type.
		URLSpan mService = new URLSpan("") {
			public void onClick(View widget) {
				Intent intent = new Intent(m_context, PrivacyActivity.class);
				intent.putExtra("type", PrivacyActivity.LuPrivacyActivityType_service);
				startActivity(intent);
			}
		};
		URLSpan mPrivacy = new URLSpan("") {
			public void onClick(View widget) {
				Intent intent = new Intent(m_context, PrivacyActivity.class);
				intent.putExtra("type", PrivacyActivity.LuPrivacyActivityType_privacy);
				startActivity(intent);
			}
		};

		int start1 = priTips.lastIndexOf(priService);
		int start2 = priTips.lastIndexOf(priPrivacy);

		try {
			// If a name is not found, lastIndexOf gives -1 and setSpan throws. The exception is
			// swallowed, and any span not yet set stays unlinked.
			spannableString.setSpan(mService, start1, start1 + priService.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(mPrivacy, start2, start2 + priPrivacy.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
		}

		TextView textView = (TextView) view.findViewById(R.id.privacy_textview);
		textView.setText(spannableString);
		// Without LinkMovementMethod the spans would not receive clicks.
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		return view;
	}

	/*
	 * permission control
	 */
	@NeedsPermission({Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
	public void permissionSucceed() {
		// The generated dispatcher calls this once all three permissions are granted; it only
		// logs.
		Log.d(TAG, "permissionSucceed");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The dispatcher routes the result to the granted, denied or never-ask-again handler.
		LoginActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);

		Log.d(TAG, "onRequestPermissionsResult");

		for (int i = 0; i < permissions.length; i++) {
			String pName = permissions[i];
			if (pName.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				int permissionResult = grantResults[i];
			}
		}
	}

	@SuppressLint("NoCorrespondingNeedsPermission")
	@OnShowRationale({Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
	public void permissionShowRationable(final PermissionRequest request) {
		Log.d(TAG, "permissionShowRationable");
		// Proceeds at once with no explanation shown, so the permission request is simply issued
		// again.
		request.proceed();
		return;
	}

	@OnPermissionDenied({Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
	public void permissionDenied() {
		// Only logs; the login screen keeps working without the permissions.
		Log.d(TAG, "permissionDenied");
	}

	@OnNeverAskAgain({Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
	public void permissionAskAgain() {
		// Only logs when the user has blocked further requests.
		Log.d(TAG, "permissionAskAgain");
	}
}
