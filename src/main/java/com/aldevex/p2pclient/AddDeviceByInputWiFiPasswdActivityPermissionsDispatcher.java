/*
 * Runs the runtime-permission flow for AddDeviceByInputWiFiPasswdActivity's six Wi-Fi and location
 * permissions. permissionSucceedWithPermissionCheck calls permissionSucceed at once when
 * everything is granted. Otherwise it routes through the rationale callback or asks the system
 * directly. onRequestPermissionsResult turns the system's answer into the succeed, denied or
 * never-ask-again callback. A private PermissionRequest lets the rationale callback continue or
 * cancel the request later.
 */
package com.aldevex.p2pclient;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class AddDeviceByInputWiFiPasswdActivityPermissionsDispatcher {
    private AddDeviceByInputWiFiPasswdActivityPermissionsDispatcher() {
    }

    /**
     * Used both when requesting the permissions and when matching the answer in
     * onRequestPermissionsResult, so the two values must stay the same.
     */
    private static final int REQUEST_PERMISSIONSUCCEED = 1;

    /**
     * Must list the same permissions as the annotations on the activity's permission methods.
     */
    private static final String[] PERMISSION_PERMISSIONSUCCEED = new String[]{"android.permission.CHANGE_NETWORK_STATE", "android.permission.CHANGE_WIFI_STATE", "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

    static void permissionSucceedWithPermissionCheck(@NonNull AddDeviceByInputWiFiPasswdActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PERMISSIONSUCCEED)) {
            target.permissionSucceed();
        } else {
            // When the system suggests an explanation, the activity's rationale method decides
            // whether to go on, using the request object. Otherwise the permissions are requested
            // directly.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PERMISSIONSUCCEED)) {
                target.permissionShowRationable(new AddDeviceByInputWiFiPasswdActivityPermissionSucceedPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONSUCCEED, REQUEST_PERMISSIONSUCCEED);
            }
        }
    }

    static void onRequestPermissionsResult(@NonNull AddDeviceByInputWiFiPasswdActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONSUCCEED:
                // Success needs every result in grantResults to be granted. A single refusal takes
                // the else branch.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.permissionSucceed();
                } else {
                    // After a refusal, the rationale flag turns off when the user has picked
                    // "don't ask again". That case goes to permissionAskAgain, and an ordinary
                    // refusal goes to permissionDenied.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PERMISSIONSUCCEED)) {
                        target.permissionAskAgain();
                    } else {
                        target.permissionDenied();
                    }
                }
                break;
            // Answers to any other request code are ignored here.
            default:
                break;
        }
    }

    /**
     * Holds the activity only weakly, so a pending rationale request does not keep a closed screen
     * in memory.
     */
    private static final class AddDeviceByInputWiFiPasswdActivityPermissionSucceedPermissionRequest implements PermissionRequest {
        private final WeakReference<AddDeviceByInputWiFiPasswdActivity> weakTarget;

        private AddDeviceByInputWiFiPasswdActivityPermissionSucceedPermissionRequest(@NonNull AddDeviceByInputWiFiPasswdActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            AddDeviceByInputWiFiPasswdActivity target = weakTarget.get();
            // Does nothing if the activity has already been garbage-collected.
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONSUCCEED, REQUEST_PERMISSIONSUCCEED);
        }

        @Override
        public void cancel() {
            AddDeviceByInputWiFiPasswdActivity target = weakTarget.get();
            if (target == null) return;
            target.permissionDenied();
        }
    }
}
