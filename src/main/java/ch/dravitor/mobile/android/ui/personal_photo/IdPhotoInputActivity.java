/*
 * Collects photos of an identity document. An example pager shows an acceptable and an
 * unacceptable picture for the chosen ID type, and the confirm button opens the camera or gallery
 * chooser. Request code 1039 marks the front side. For a foreign ID, the front result triggers a
 * second capture from the same source for the rear side, with the overlay texts switched; other
 * types proceed after one photo. The saved file paths reach the model through onResult, and temp
 * files are cleared on completion, back press and destroy.
 */
package ch.dravitor.mobile.android.ui.personal_photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import ch.dravitor.mobile.android.R;

import app.device2.PermissionHelper;
import app.scan.photo.AbstractPhotoInput;
import app.scan.photo.CameraInput;
import app.scan.photo.GalleryInput;
import app.scan.photo.PhotoInput;
import app.identity.IdType;
import app.identity.IdInputModel;
import app.photo.PhotoConfig;
import app.photo.verification.BasePhotoOverviewActivity;
import app.photo.verification.PhotoPagerAdapter;
import app.inject.annotation.Inject;
import app.torrabex.OrientationHelper;
import app.ui.util.BitmapUtil;

import java.util.ArrayList;

public class IdPhotoInputActivity extends BasePhotoOverviewActivity implements AbstractPhotoInput.ImageListener {

    public PhotoInput photoCapture;

    @Inject
    public PermissionHelper permissionService;

    public IdType idType;

    /**
     * File paths returned by BitmapUtil.saveToFile; frontImage comes from request 1039 and
     * rearImage from any other code.
     */
    public String frontImage;
    public String rearImage;

    /**
     * Configured here and handed to photoCapture; later edits go through photoCapture.config.
     */
    public PhotoConfig cameraConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ID type chosen on the previous screen decides the example images and whether a rear
        // photo is needed.
        this.idType = model.idType;
        cameraConfig = new PhotoConfig();
        configureCameraOverlay(cameraConfig);
        photoCapture = new PhotoInput(this, permissionService);
        photoCapture.setConfig(cameraConfig);
        photoCapture.listener = this;
    }

    /**
     * Sets the front-side texts; it runs at creation and again after a cancelled capture, undoing
     * the hint and message that the rear side writes.
     */
    public final void configureCameraOverlay(PhotoConfig config) {
        config.photoType = OrientationHelper.Orientation.LANDSCAPE;
        config.guideEnabled = false;
        config.cropEnabled = true;
        config.title = getString(R.string.upload_photo_from_camera);
        config.subtitle = getString(R.string.upload_photo_from_gallery);
        config.hint = getString(R.string.camera_overlay_id_first_title);
        config.confirmText = getString(R.string.camera_overlay_id_info);
        config.message = getString(R.string.crop_the_front_side_title);
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PhotoInput photoInput = this.photoCapture;
        CameraInput cameraInput = photoInput.cameraInput;
        // Every permission result is forwarded to both the camera and gallery helpers, each with
        // its own listener, since either source may have made the request.
        cameraInput.permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, cameraInput.permissionListener);
        GalleryInput galleryInput = photoInput.galleryInput;
        galleryInput.permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults,
                galleryInput.permissionListener);
    }

    @Override
    public String getConfirmText() {
        return getString(R.string.upload_document_button);
    }

    @Override
    public View.OnClickListener getConfirmClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1039 is the front-side code that onImageReady checks for.
                IdPhotoInputActivity.this.photoCapture.showSourceChooser(1039);
            }
        };
    }

    @Override
    public CompoundButton.OnCheckedChangeListener getCheckedChangeListener() {
        return null;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.upload_document_photo_info);
    }

    @Override
    public String getMessageText() {
        return getString(R.string.upload_document_photo_secondary);
    }

    @Override
    public String getInfoTitle() {
        return IdType.getName(model.idType, this);
    }

    @Override
    public androidx.viewpager.widget.PagerAdapter getPagerAdapter() {
        ArrayList<String> images = new ArrayList<>();

        if (idType == null) {
            idType = model.idType;
        }

        // the first type and any unknown one show the Swiss ID examples
        int okResId = R.drawable.swiss_id_ok;
        int nokResId = R.drawable.swiss_id_nok;
        // Picks the example pair by ordinal: 1 gives the driver licence images, 2 the SwissPass
        // images and 3 the foreign ID images.
        switch (idType.ordinal()) {
            case 1:
                okResId = R.drawable.driver_licence_ok;
                nokResId = R.drawable.driver_licence_nok;
                break;
            case 3:
                okResId = R.drawable.foreign_id_ok;
                nokResId = R.drawable.foreign_id_nok;
                break;
            case 2:
                okResId = R.drawable.swisspass_ok;
                nokResId = R.drawable.swisspass_nok;
                break;
        }

        // Each example is decoded from resources and written to a file because the adapter's list
        // holds path strings; the ok image comes first, then the nok one.
        Bitmap okPic = BitmapFactory.decodeResource(getResources(), okResId);
        images.add(BitmapUtil.saveToFile(okPic));

        Bitmap nokPic = BitmapFactory.decodeResource(getResources(), nokResId);
        images.add(BitmapUtil.saveToFile(nokPic));

        PhotoPagerAdapter adapter = new PhotoPagerAdapter<>(this, images, 0, false);

        adapter.hasLabels = true;

        // Lists.asList(first, rest) yields a two-element list in the same order as the images:
        // like first, not like second.
        adapter.colorResIds = com.google.common.collect.Lists.asList(
                R.drawable.like_this_background,
                new Integer[]{R.drawable.not_like_this_background}
        );

        adapter.iconResIds = com.google.common.collect.Lists.asList(
                R.drawable.ic_like_this_white,
                new Integer[]{R.drawable.ic_not_like_this}
        );

        adapter.titleResIds = com.google.common.collect.Lists.asList(
                R.string.like_this,
                new Integer[]{R.string.not_like_this}
        );

        return adapter;
    }

    @Override
    public void onResult(IdInputModel model) {
        // The front image is stored in backPath with photoPath cleared; a later rear image then
        // fills photoPath, so a foreign ID ends with both paths and other types with backPath
        // only. With neither image set, the model keeps its previous paths and skipped flag.
        if (!com.google.common.base.Strings.isNullOrEmpty(frontImage)) {
            model.skipped = false;
            model.photoPath = null;
            model.backPath = frontImage;
        }

        if (!com.google.common.base.Strings.isNullOrEmpty(rearImage)) {
            model.skipped = false;
            model.photoPath = rearImage;
        }

        this.model = model;
    }

    @Override
    public void onImageReady(int requestCode, Bitmap image) {
        if (requestCode == 1039) {
            this.frontImage = BitmapUtil.saveToFile(image);

            if (idType == IdType.FOREIGN_ID) {
                // foreign ID cards have a second photo
                PhotoConfig config = photoCapture.config;
                // Only the hint and message change for the rear side; the other overlay fields
                // keep their front-side values.
                config.hint = getString(R.string.camera_overlay_id_second_title);
                config.message = getString(R.string.crop_the_rear_side_title);
                PhotoInput photoInput = this.photoCapture;
                // The rear side uses the same source as the front. After a camera capture
                // fromGallery is set, while the gallery path leaves it unchanged. Codes 1037
                // (camera) and 1035 (gallery) differ from 1039, so the next result lands in the
                // rear-side branch.
                if (!photoInput.fromGallery) {
                    photoInput.cameraInput.checkPermissionsAndCapture(1037);
                    photoInput.fromGallery = true;
                } else {
                    photoInput.galleryInput.startPick(1035);
                }
            } else {
                // Temp files are cleared before moving on, so no capture leftovers remain once the
                // step completes.
                photoCapture.clearTempFiles();
                proceedToNextStep();
            }
        } else {
            // second photo
            this.rearImage = BitmapUtil.saveToFile(image);
            photoCapture.clearTempFiles();
            proceedToNextStep();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel may arrive during the rear-side capture, so the overlay goes back to the front
        // texts; the result is still passed to photoCapture afterwards.
        if (resultCode == RESULT_CANCELED) {
            // restore the front side overlay texts
            configureCameraOverlay(photoCapture.config);
        }

        photoCapture.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Temp files are removed before the base class handles back, both here and in onDestroy.
        photoCapture.clearTempFiles();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        photoCapture.clearTempFiles();
        super.onDestroy();
    }
}
