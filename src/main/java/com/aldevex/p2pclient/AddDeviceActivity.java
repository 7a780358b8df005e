/*
 * Adds a camera or edits one, as the launching intent chooses, and hands the outcome back with
 * setResult. The typed fields go through save, which checks them and then calls
 * BridgeService.mSelf on an AsyncTask while a loading dialog shows. The scan button first passes
 * the permission dispatcher's camera check. permissionSucceed then opens the phone camera into the
 * preview surface, and onPreviewFrame gets every frame until a QR code decodes into the ID field.
 * stopScan is the one place that releases the camera, and onPause calls it so the camera is not
 * held while the screen is away.
 */
package com.aldevex.p2pclient;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import object.p2pipcam.dialog.LuDialog;
import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * Adds a camera by its ID, typed or read from its QR code with the phone's camera
 * ("camera_option" 5), or edits a camera's name, user and password ("camera_option" 2).
 */
@RuntimePermissions
public class AddDeviceActivity extends BaseActivity implements View.OnClickListener, Camera.PreviewCallback {
    private static final String TAG = "AddDeviceActivity";

    /**
     * The ID field is disabled in edit mode, so an edit always keeps the ID the screen was opened
     * with.
     */
    private EditText mDidEt, mNameEt, mUserEt, mPwdEt;
    private boolean mEdit;
    /**
     * Non-null only while a scan runs; stopScan uses null to know there is nothing to release.
     */
    private Camera mCamera;
    /**
     * Read once when the scan starts; onPreviewFrame needs its width and height to read each
     * frame's bytes.
     */
    private Camera.Size mPreviewSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_device_activity);
        mDidEt = findViewById(R.id.did_et);
        mNameEt = findViewById(R.id.name_et);
        mUserEt = findViewById(R.id.user_et);
        mPwdEt = findViewById(R.id.pwd_et);
        // Only the value 2 means edit; a missing extra defaults to 5, so any other or absent value
        // opens the add form.
        mEdit = getIntent().getIntExtra("camera_option", 5) == 2;
        if (mEdit) {
            mDidEt.setText(getIntent().getStringExtra("cameraid"));
            mDidEt.setEnabled(false);
            mNameEt.setText(getIntent().getStringExtra("camera_name"));
            mUserEt.setText(getIntent().getStringExtra("camera_user"));
            mPwdEt.setText(getIntent().getStringExtra("camera_pwd"));
            findViewById(R.id.scan_btn).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.tv_camera_setting)).setText(mEdit ? "Edit camera" : "Add camera");
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.scan_btn).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        stopScan();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.scan_btn) {
            // The dispatcher calls permissionSucceed at once when the camera permission is already
            // held; otherwise it asks first, and the answer returns through
            // onRequestPermissionsResult.
            AddDeviceActivityPermissionsDispatcher.permissionSucceedWithPermissionCheck(this);
        } else {
            // Any other clicked view, which here is the OK button, saves.
            save();
        }
    }

    private void save() {
        // The ID is trimmed and upper-cased before the checks, so a typed or scanned lower-case ID
        // matches the same camera.
        final String did = mDidEt.getText().toString().trim().toUpperCase();
        // A blank name falls back to the ID and a blank user to admin; the password is kept as
        // typed, spaces included.
        final String name = mNameEt.getText().toString().trim().length() > 0 ? mNameEt.getText().toString().trim() : did;
        final String user = mUserEt.getText().toString().trim().length() > 0 ? mUserEt.getText().toString().trim() : "admin";
        final String pwd = mPwdEt.getText().toString();
        if (did.length() == 0) {
            Toast.makeText(this, R.string.add_camera_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only adding rejects an ID the service already holds; editing expects the camera to be
        // there.
        if (!mEdit && BridgeService.mSelf.getCamera(did) != null) {
            Toast.makeText(this, R.string.device_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                LuDialog.getInstance().showLoading(m_context, null);
            }

            @Override
            protected Integer doInBackground(Void... params) {
                return mEdit ? BridgeService.mSelf.updataCamera(did, name, did, user, pwd)
                        : BridgeService.mSelf.addCamera(name, did, user, pwd);
            }

            @Override
            protected void onPostExecute(Integer result) {
                LuDialog.getInstance().close();
                if (result == BridgeService.g_server_result_succeed) {
                    Toast.makeText(m_context, mEdit ? R.string.user_set_success : R.string.add_camera_succeed, Toast.LENGTH_SHORT).show();
                    // Result code 1 after an edit and 201 after an add; the cameraid extra lets
                    // the caller find the camera, as DeviceFragmentPage does when it scrolls to
                    // it.
                    setResult(mEdit ? 1 : 201, new Intent().putExtra("cameraid", did).putExtra("exit", true));
                    finish();
                } else {
                    // The failing code is appended to the message, so a return of 3 reads as the
                    // failure text followed by 3.
                    Toast.makeText(m_context, getString(R.string.add_camera_failed) + result, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    public void permissionSucceed() {
        try {
            SurfaceView preview = findViewById(R.id.scan_preview);
            preview.setVisibility(View.VISIBLE);
            // Camera.open takes the first back-facing camera and returns null if there is none;
            // that, like any setup error, ends in the catch, which releases whatever was opened.
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(preview.getHolder());
            // Preview callbacks arrive on the looper of the thread that called open, here the main
            // thread, so onPreviewFrame may set the text field directly.
            mCamera.setPreviewCallback(this);
            mPreviewSize = mCamera.getParameters().getPreviewSize();
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "camera: " + e);
            stopScan();
        }
    }

    /** Reads the camera ID from a QR code in the preview frame (NV21: its first w*h bytes are the brightness). */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = mPreviewSize;
        try {
            // The whole frame is the luminance crop; a frame without a readable code throws and is
            // skipped, so decoding simply retries on the next frame.
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
            mDidEt.setText(result.getText().trim());
            // Stopping after the first decode keeps later frames from overwriting the ID.
            stopScan();
        } catch (Exception e) {
            // no code in this frame yet
        }
    }

    private void stopScan() {
        // The null check lets onPause, the setup catch and a decode each call this in any order,
        // more than once.
        if (mCamera != null) {
            // The callback is cleared before release so no frame is delivered for a released
            // camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            findViewById(R.id.scan_preview).setVisibility(View.GONE);
        }
    }

    @OnShowRationale(Manifest.permission.CAMERA)
    public void permissionShowRationable(final PermissionRequest request) {
        // No rationale is shown: the request goes on at once.
        request.proceed();
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    public void permissionDenied() {
        Toast.makeText(this, "The camera is needed to scan the QR code", Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    public void permissionAskAgain() {
        // A permanent refusal gets the same message; no settings screen is offered.
        permissionDenied();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the answer to the dispatcher, which then calls permissionSucceed or one of the
        // denial methods.
        AddDeviceActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
