/*
 * Combines a gallery input and a camera input behind one chooser and one listener.
 * showSourceChooser turns an outer code 1039 or 1040 into a gallery or camera code, the chosen
 * source launches an external activity, and the host must forward results to handleActivityResult,
 * which decodes on the dispatcher's executor. The bitmap returns through onImageReady and reaches
 * this object's listener under the outer code. setConfig must run before choosing or handling
 * results, because config supplies the chooser labels and photoType.
 */
package app.scan.photo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.device2.PermissionHelper;
import app.torrabex.OrientationHelper.Orientation;
import app.photo.PhotoConfig;
import app.ui.util.DialogUtils;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.gesture.CropActivity;

import androidx.appcompat.app.AlertDialog;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.ArrayList;

import app.async.HandlerFactory;
import app.async.future.ChainedFuture;
import app.async.future.ListeningExecutorBase;

public class PhotoInput extends AbstractPhotoInput implements AbstractPhotoInput.ImageListener {

    public GalleryInput galleryInput;
    public CameraInput cameraInput;

    /**
     * True only when the last delivered image came under 1034; a 1035 gallery image sets it false.
     */
    public boolean fromGallery = false;

    public PhotoInput(Activity activity, PermissionHelper permissionHelper) {
        super(activity, permissionHelper);

        galleryInput = new GalleryInput(activity, permissionHelper);
        cameraInput = new CameraInput(activity, permissionHelper);

        galleryInput.listener = this;
        cameraInput.listener = this;
    }

    @Override
    public void clearTempFiles() {
        galleryInput.clearTempFiles();
        cameraInput.clearTempFiles();
    }

    @Override
    public void onImageReady(int requestCode, Bitmap bitmap) {
        if (listener != null) {
            fromGallery = requestCode == 1034;
            // 1034 and 1036 map to 1039, every other code to 1040; a camera image under 1037
            // reaches the listener as 1040.
            int returnCode = requestCode == 1036 || requestCode == 1034
                    ? 1039 : 1040;
            listener.onImageReady(returnCode, bitmap);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        String path = null;
        // Codes outside 1034 to 1037 are ignored, and a camera result that is not RESULT_OK is
        // ignored as well.
        if (requestCode != 1034 && requestCode != 1035) {
            if (requestCode == 1036 || requestCode == 1037) {
                CameraInput camera = cameraInput;
                if (resultCode == Activity.RESULT_OK && (requestCode == 1036 || requestCode == 1037)) {
                    String absolutePath;
                    if (requestCode == 1036) {
                        absolutePath = camera.firstTempFile.getAbsolutePath();
                    } else {
                        absolutePath = camera.secondTempFile.getAbsolutePath();
                    }
                    // The progress dialog stays up while LoadPortraitTask runs;
                    // CameraResultCallback, bound by wrapCallback to the camera's fragment or
                    // activity, reports the bitmap and dismisses it.
                    if (!TextUtils.isEmpty(absolutePath)) {
                        AlertDialog dialog = DialogUtils.showProgress(camera.activity, camera.activity.getString(R.string.loading));
                        ListeningExecutorBase dispatch = App.getComponent().getDispatcher();
                        LoadPortraitTask task = new LoadPortraitTask(camera, absolutePath);
                        ListeningExecutorService executor = dispatch.executor;
                        HandlerFactory handlerFactory = dispatch.handlerFactory;
                        ListenableFuture future = executor.submit(task);
                        new ChainedFuture<>(future, executor, handlerFactory)
                                .addListener(camera.wrapCallback(new CameraResultCallback(camera, requestCode, dialog)));
                    }
                }
            }
        } else {
            GalleryInput gallery = galleryInput;
            if (resultCode == Activity.RESULT_OK && data != null
                    && (requestCode == 1034 || requestCode == 1035)) {
                // Second pass after cropping: the image is read from the temp file that was handed
                // to the crop screen for this code.
                if (gallery.cropLaunched) {
                    if (requestCode == 1034) {
                        path = gallery.firstTempFile.getAbsolutePath();
                    } else {
                        path = gallery.secondTempFile.getAbsolutePath();
                    }
                } else {
                    // First pass: the content URI becomes a file path through the DATA column; a
                    // null cursor, an empty result or a missing column leaves path null and the
                    // result is dropped.
                    Uri imageUri = data.getData();

                    String[] projection = {MediaStore.Images.Media.DATA};
                    Cursor cursor = gallery.activity.getContentResolver().query(imageUri, projection, null, null, null);
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                int columnIndex = cursor.getColumnIndex(projection[0]);
                                if (columnIndex >= 0) {
                                    path = cursor.getString(columnIndex);
                                }
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                }

                if (!TextUtils.isEmpty(path)) {
                    // Any photoType other than UNDEFINED sends the image through CropActivity
                    // under the same code, so its result re-enters here with cropLaunched set.
                    // Trace: 1034 picked, crop started, crop returns 1034, the first temp file is
                    // decoded and reaches the listener as 1039.
                    boolean shouldCrop = !Orientation.UNDEFINED.equals(gallery.config.photoType);

                    if (!gallery.cropLaunched && shouldCrop) {
                        gallery.cropLaunched = true;

                        Intent intent = new Intent(gallery.activity, CropActivity.class);
                        Uri uri = new Uri.Builder().appendEncodedPath(path).build();
                        intent.setData(uri);
                        intent.putExtra("file_path", requestCode == 1034 ? gallery.firstTempFile.getAbsolutePath() : gallery.secondTempFile.getAbsolutePath());
                        intent.putExtra("config_extra", gallery.config);
                        gallery.activity.startActivityForResult(intent, requestCode);
                    } else {
                        AlertDialog dialog = DialogUtils.showProgress(gallery.activity, gallery.activity.getString(R.string.loading));
                        ListeningExecutorBase dispatch = App.getComponent().getDispatcher();
                        LoadImageTask task = new LoadImageTask(gallery, path, requestCode);
                        ListeningExecutorService executor = dispatch.executor;
                        HandlerFactory handlerFactory = dispatch.handlerFactory;
                        ListenableFuture future = executor.submit(task);
                        new ChainedFuture<>(future, executor, handlerFactory)
                                .addListener(gallery.wrapCallback(new ImageResultCallback(gallery, requestCode, dialog)));
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED && data == null) {
                gallery.cropLaunched = false;
            }
        }
    }

    public void showSourceChooser(final int requestCode) {
        ArrayList<String> elements = new ArrayList<String>();
        elements.add(config.title);
        elements.add(config.subtitle);

        DialogUtils.showList(
                activity,
                null,
                elements,
                -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 1 is the subtitle entry and opens the gallery, any other index the
                        // camera; 1039 selects the source's first slot, anything else its second.
                        if (which == 1) {
                            int requestCode2 = 1039 == requestCode ? 1034 : 1035;
                            galleryInput.startPick(requestCode2);
                        } else {
                            int requestCode2 = 1039 == requestCode ? 1036 : 1037;
                            cameraInput.checkPermissionsAndCapture(requestCode2);
                        }
                        dialog.dismiss();
                    }
                }, true);
    }

    /**
     * LoadImageTask reads the gallery copy; camera decoding takes its orientation from config
     * instead.
     */
    public void setPortrait(boolean portrait) {
        galleryInput.portrait = portrait;
        cameraInput.portrait = portrait;
    }

    /**
     * One config object is shared by all three inputs; each reads it through its own field when
     * showing dialogs, cropping or decoding.
     */
    public void setConfig(PhotoConfig config) {
        this.config = config;
        cameraInput.config = config;
        galleryInput.config = config;
    }

}
