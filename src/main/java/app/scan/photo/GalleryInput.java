/*
 * Picks an image from the media store after checking the permission the API level needs. startPick
 * opens the picker at once when permitted, otherwise requests the permission and stores the code
 * so onGranted can resume the pick. The result comes back under the same request code, which
 * PhotoInput.handleActivityResult handles.
 */
package app.scan.photo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;

import app.device2.PermissionHelper;

import ch.dravitor.mobile.android.R;

public class GalleryInput extends AbstractPhotoInput implements PermissionHelper.PermissionCallback {

    /**
     * True while a crop screen started by PhotoInput is pending, so the next result for that code
     * is read from the temp file instead of the media store; LoadImageTask and a cancelled result
     * reset it.
     */
    public boolean cropLaunched = false;

    public GalleryInput(Activity activity, PermissionHelper permissionHelper) {
        super(activity, permissionHelper);
        this.permissionListener = this;
    }

    @Override
    public void onGranted(String permission) {
        int requestCode = this.requestCode;
        if (hasPendingRequest()) {
            onActionPick(requestCode);
        }
    }

    @Override
    public void onDenied(String permission) {
        showPermissionDialog(R.string.external_storage_permission_required_title,
                R.string.external_storage_permission_required_message);
    }

    @Override
    public void onRationale(String permission) {
        showPermissionDialog(R.string.external_storage_permission_required_title,
                R.string.external_storage_permission_required_message);
    }

    public final void onActionPick(int requestCode) {
        // 1034 prepares storage and the first temp file, any other code only the second; that temp
        // file path is later given to the crop screen as file_path.
        if (requestCode == 1034) {
            prepareStorage();
            createFirstTempFile();
        } else {
            createSecondTempFile();
        }
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        activity.startActivityForResult(intent, requestCode);
    }

    public void startPick(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (this.permissionHelper.hasPermission(activity, Manifest.permission.READ_MEDIA_IMAGES)) {
                onActionPick(requestCode);
            } else {
                this.permissionHelper.requestPermission(activity, this, Manifest.permission.READ_MEDIA_IMAGES);
                this.requestCode = requestCode;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.permissionHelper.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                onActionPick(requestCode);
            } else {
                this.permissionHelper.requestPermission(activity, this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                this.requestCode = requestCode;
            }
        } else {
            onActionPick(requestCode);
        }
    }

    /**
     * Left empty, so prepareStorage on this input keeps existing files in the shared directory,
     * the camera's included.
     */
    @Override
    public void clearTempFiles() {
        // Do nothing
    }
}
