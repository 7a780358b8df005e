/*
 * Shows the result of adding a device, either success or failure, chosen by the "succeed" extra
 * for the device id given in "devid". On success the user can enter an alias, prefilled from the
 * stored camera's name. The alias is saved on a background thread before the screen closes. Both
 * the back button and Next close the screen through doBack, which returns result 201 with "exit"
 * set to true.
 */
package com.aldevex.p2pclient;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import object.p2pipcam.bean.CameraParamsBean;

public class AddDeviceFailedActivity extends BaseActivity implements OnClickListener {
	private ImageButton back;
	/**
	 * Both values come from the starting intent in onCreate, and initView and initListener rely on
	 * them being read first.
	 */
	boolean isSucceed = false;
	String mBindedDevid = null;
	EditText mEditText = null;

    private static final String TAG = "AddDeviceFailedActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_device_failed);
		
		Intent lIntent = getIntent();
		isSucceed = lIntent.getBooleanExtra("succeed", false);
		mBindedDevid = lIntent.getStringExtra("devid");

		initView();
		initListener();
	}

	private void initListener() {
		back.setOnClickListener(this);
		findViewById(R.id.next_btn).setOnClickListener(this);
		mEditText = (EditText)findViewById(R.id.alias_textview);
		// On success, the screen swaps in the success picture, hides the detail text and shows the
		// alias field. The field stays empty if no camera is stored under the device id.
		if (isSucceed) {
			((ImageView)findViewById(R.id.notice_pic)).setImageResource(R.mipmap.add_succeed_logo);
			findViewById(R.id.detail_textview).setVisibility(View.GONE);
			mEditText.setVisibility(View.VISIBLE);
            CameraParamsBean cpb = BridgeService.mSelf.getCamera(mBindedDevid);
            if (null != cpb) {
                mEditText.setText(cpb.getName());
            }
		} else {
			mEditText.setVisibility(View.GONE);
		}
	}

    /**
     * Sets the title to one of two fixed strings, chosen by the success flag.
     */
    private void initView(){
		back = (ImageButton)findViewById(R.id.back);
		if (isSucceed) {
			((TextView)findViewById(R.id.tv_add_camera_other)).setText("\u6dfb\u52a0\u6210\u529f");
		} else {
			((TextView)findViewById(R.id.tv_add_camera_other)).setText("\u6dfb\u52a0\u5931\u8d25");
		}
	}
		
	/**
	 * Result 201 is the code AddDeviceByInputWiFiPasswdActivity forwards to its own caller before
	 * closing, so returning it closes that screen too.
	 */
	private void doBack() {
		Intent lIntent = new Intent();
		lIntent.putExtra("exit", true);
		setResult(201, lIntent);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			doBack();
		} else if (id == R.id.next_btn) {
			if (isSucceed) {
            CameraParamsBean cpb = BridgeService.mSelf.getCamera(mBindedDevid);
            if(null != cpb) {
                String alias = mEditText.getText().toString().trim();
                if (alias.length() == 0) {
                    // A blank alias defaults to "IPC_" plus the device id from its sixth character
                    // on, so the id ABCDE12345 gives IPC_12345.
                    alias = "IPC_"+cpb.getDid().substring(5);
                }
                final String finalAlias = alias;
                new Thread(new Runnable() {
                    public void run() {
                        // Looks the camera up again on the worker thread and keeps the id as both
                        // the old and new id, along with its stored user and password. If the
                        // camera is gone, nothing is saved, but the screen still closes.
                        CameraParamsBean cpb = BridgeService.mSelf.getCamera(mBindedDevid);
                        if(null != cpb) {
                            BridgeService.mSelf.updataCamera(mBindedDevid, finalAlias, mBindedDevid, cpb.getUser(), cpb.getPwd());
                        }
                        // Switches back to the UI thread before setting the result and finishing
                        // the activity.
                        runOnUiThread(new Runnable() {
                            public void run(){
                                doBack();
                            }
                        });
                    }
                }).start();
            } else {
                // With no stored camera the screen stays open and nothing is saved.
                Log.e(TAG, "dev:"+mBindedDevid+" cpb is null");
            }
			} else {
				// On failure, Next closes the screen the same way the back button does.
				doBack();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
