/*
 * Runs the camera permission check for AddDeviceActivity and routes each outcome to one of its
 * callbacks. permissionSucceedWithPermissionCheck calls permissionSucceed at once if the
 * permission is held. If the platform suggests a rationale, it asks the activity to show one;
 * otherwise it requests the permission under code 0. The activity must forward its permission
 * results to onRequestPermissionsResult. That method maps a grant to permissionSucceed, a denial
 * with no rationale to permissionAskAgain, and any other denial to permissionDenied.
 */
package com.aldevex.p2pclient;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class AddDeviceActivityPermissionsDispatcher
{
    private static final int REQUEST_PERMISSIONSUCCEED = 0;
    private static final String[] PERMISSION_PERMISSIONSUCCEED = new String[]{"android.permission.CAMERA"};

    private AddDeviceActivityPermissionsDispatcher()
    {
    }

    static void permissionSucceedWithPermissionCheck(@NonNull AddDeviceActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_PERMISSIONSUCCEED)) {
            activity.permissionSucceed();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSION_PERMISSIONSUCCEED)) {
            // The request object lets the rationale UI either go on to the system dialog or
            // cancel, which is handled as a denial.
            activity.permissionShowRationable(new AddDeviceActivityPermissionSucceedPermissionRequest(activity));
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSION_PERMISSIONSUCCEED, REQUEST_PERMISSIONSUCCEED);
        }
    }

    static void onRequestPermissionsResult(@NonNull AddDeviceActivity activity, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONSUCCEED) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                activity.permissionSucceed();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSION_PERMISSIONSUCCEED)) {
                activity.permissionAskAgain();
            } else {
                activity.permissionDenied();
            }
        }
    }

    private static final class AddDeviceActivityPermissionSucceedPermissionRequest implements PermissionRequest
    {
        /**
         * Held weakly so a pending rationale does not keep a destroyed activity alive; proceed and
         * cancel do nothing once it is collected.
         */
        private final WeakReference<AddDeviceActivity> weakTarget;

        public void proceed()
        {
            AddDeviceActivity activity = weakTarget.get();
            if (activity == null)
                return;
            ActivityCompat.requestPermissions(activity, PERMISSION_PERMISSIONSUCCEED, REQUEST_PERMISSIONSUCCEED);
        }

        public void cancel()
        {
            AddDeviceActivity activity = weakTarget.get();
            if (activity == null)
                return;
            activity.permissionDenied();
        }

        private AddDeviceActivityPermissionSucceedPermissionRequest(@NonNull AddDeviceActivity activity)
        {
            weakTarget = new WeakReference<>(activity);
        }
    }
}
