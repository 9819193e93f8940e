/*
 * Captures camera photos into temp files after checking the runtime permissions the API level
 * needs. checkPermissionsAndCapture either captures at once or requests permissions and stores the
 * code; the PermissionListener then waits until every required permission is granted before
 * resuming the stored capture. Code 1036 starts a fresh set by wiping the storage directory, while
 * any other code adds a second file beside the first.
 */
package app.scan.photo;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import app.device2.PermissionHelper;
import app.photo.TakePhotoFlow;

import ch.dravitor.mobile.android.R;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CameraInput extends AbstractPhotoInput {

    public PermissionListener permissionListener2;

    public CameraInput(Activity activity, PermissionHelper permissionHelper) {
        super(activity, permissionHelper);
        // This list must match what checkPermissionsAndCapture requests on each API level, because
        // the listener resumes only once it has counted a grant for every entry.
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{Manifest.permission.CAMERA};
        }
        permissionListener = permissionListener2 = new PermissionListener(permissions) {

            @Override
            public void onDenied(String permission) {
                // WRITE_EXTERNAL_STORAGE gets the storage message; any other permission gets the
                // camera message.
                if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(permission)) {
                    showPermissionDialog(R.string.external_storage_write_permission_required_title, R.string.external_storage_write_permission_required_message);
                } else {
                    showPermissionDialog(R.string.camera_permission_title, R.string.camera_permission_message);
                }
            }

            @Override
            public void onRationale(String permission) {
                if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(permission)) {
                    showPermissionDialog(R.string.external_storage_write_permission_required_title, R.string.external_storage_write_permission_required_message);
                } else {
                    showPermissionDialog(R.string.camera_permission_title, R.string.camera_permission_message);
                }
            }
        };
    }

    @Override
    public void clearTempFiles() {
        try {
            // Deletes the whole storage directory, not just the temp files, and prepareStorage
            // recreates it; an IOException is swallowed, so cleanup is best effort.
            deleteRecursively(new File(getStorageDirectory()));
        } catch (IOException io) {
            // ignore error
        }
    }

    public void checkPermissionsAndCapture(int requestCode) {
        // API 33 and above need only CAMERA, API 23 to 32 need CAMERA and WRITE_EXTERNAL_STORAGE,
        // and below 23 permissions are granted at install, so capture starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (permissionHelper.hasPermission(activity, Manifest.permission.CAMERA)) {
                onActionCapture(requestCode);
            } else {
                permissionHelper.requestPermissions(activity, permissionListener, Manifest.permission.CAMERA);
                this.requestCode = requestCode;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionHelper.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && permissionHelper.hasPermission(activity, Manifest.permission.CAMERA)) {
                onActionCapture(requestCode);
            } else {
                permissionHelper.requestPermissions(activity, permissionListener,
                        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                this.requestCode = requestCode;
            }
        } else {
            onActionCapture(requestCode);
        }
    }

    /**
     * The temp file is created before the intent starts because its path goes into TakePhotoFlow
     * and handleActivityResult later reads the same field. Only 1036 clears storage; other codes
     * leave the first file in place so both images coexist.
     */
    public final void onActionCapture(int requestCode) {
        if (requestCode == 1036) {
            clearTempFiles();

            prepareStorage();
            createFirstTempFile();
        } else {
            createSecondTempFile();
        }
        File file = 1036 == requestCode ? firstTempFile : secondTempFile;
        String path = file.getAbsolutePath();
        TakePhotoFlow flow = new TakePhotoFlow(path, config, requestCode);
        activity.startActivityForResult(flow.createIntent(activity), flow.requestCode);
    }

    /**
     * Grants are collected in a set and only for required permissions, so duplicate or unrelated
     * grants do not move the count. Below API 33: CAMERA granted gives 1 of 2 and nothing happens;
     * WRITE_EXTERNAL_STORAGE granted gives 2 of 2, both are present, and a pending code is
     * captured.
     */
    public abstract class PermissionListener implements PermissionHelper.PermissionCallback {

        public List<String> requiredPermissions;
        public Set<String> grantedPermissions;

        public PermissionListener(String... permissions) {
            requiredPermissions = Arrays.asList(permissions);
            grantedPermissions = new HashSet<>();
        }

        @Override
        public void onGranted(String permission) {
            if (requiredPermissions.contains(permission)) {
                grantedPermissions.add(permission);
            }

            if (grantedPermissions.size() == requiredPermissions.size()) {
                Set<String> granted = grantedPermissions;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (granted.contains("android.permission.CAMERA")) {
                        int requestCode = CameraInput.this.requestCode;
                        if (hasPendingRequest()) {
                            onActionCapture(requestCode);
                        }
                    } else {
                        showPermissionDialog(R.string.camera_and_storage_title, R.string.camera_and_storage_message);
                    }
                } else if (granted.contains("android.permission.CAMERA")
                        && granted.contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    int requestCode = CameraInput.this.requestCode;
                    if (hasPendingRequest()) {
                        onActionCapture(requestCode);
                    }
                } else {
                    showPermissionDialog(R.string.camera_and_storage_title, R.string.camera_and_storage_message);
                }
            }
        }
    }
}
