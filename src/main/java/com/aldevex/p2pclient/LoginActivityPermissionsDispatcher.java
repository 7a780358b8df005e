/*
 * Asks for LoginActivity's network and storage permissions and routes the outcome to one of its
 * four callbacks. permissionSucceedWithPermissionCheck calls permissionSucceed at once when all
 * three permissions are held, shows a rationale when Android says one is due, and otherwise
 * requests them. The activity must forward its onRequestPermissionsResult here, where the request
 * code picks the branch.
 */
package com.aldevex.p2pclient;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Checks or requests LoginActivity's network and storage permissions, then calls the activity's
 * annotated callback that matches the outcome.
 */
final class LoginActivityPermissionsDispatcher {
    private LoginActivityPermissionsDispatcher() {
    }

    /**
     * Request code tying requestPermissions to its result; onRequestPermissionsResult ignores any
     * other code.
     */
    private static final int REQUEST_PERMISSIONSUCCEED = 0;

    private static final String[] PERMISSION_PERMISSIONSUCCEED = new String[]{"android.permission.INTERNET", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    static void permissionSucceedWithPermissionCheck(@NonNull LoginActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PERMISSIONSUCCEED)) {
            target.permissionSucceed();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PERMISSIONSUCCEED)) {
                // The rationale gets a request object: proceed asks for the permissions and cancel
                // reports a denial.
                target.permissionShowRationable(new LoginActivityPermissionSucceedPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONSUCCEED, REQUEST_PERMISSIONSUCCEED);
            }
        }
    }

    static void onRequestPermissionsResult(@NonNull LoginActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONSUCCEED:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.permissionSucceed();
                } else {
                    // After a refusal, no rationale being due means the user chose not to be asked
                    // again, so the activity gets permissionAskAgain; otherwise it gets
                    // permissionDenied.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PERMISSIONSUCCEED)) {
                        target.permissionAskAgain();
                    } else {
                        target.permissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class LoginActivityPermissionSucceedPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale does not keep a finished activity alive; once the
         * activity is collected, proceed and cancel do nothing.
         */
        private final WeakReference<LoginActivity> weakTarget;

        private LoginActivityPermissionSucceedPermissionRequest(@NonNull LoginActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            LoginActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONSUCCEED, REQUEST_PERMISSIONSUCCEED);
        }

        @Override
        public void cancel() {
            LoginActivity target = weakTarget.get();
            if (target == null) return;
            target.permissionDenied();
        }
    }
}
