/*
 * Captures a single portrait profile photo. An example pager shows four acceptable and four
 * unacceptable selfies, and the confirm button opens the camera or gallery chooser. Any image
 * delivered to onImageReady is saved to a file, temp files are cleared and the flow moves on.
 * onResult then writes that path into the model's front path. Activity and permission results are
 * forwarded to the PhotoInput helper, which does the capture work.
 */
package ch.dravitor.mobile.android.ui.personal_photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import ch.dravitor.mobile.android.R;

import app.account.service.AccountService;
import app.async.future.ListeningExecutorBase;
import app.device2.PermissionHelper;
import app.customer.serializer.CustomerStorage;
import app.scan.photo.AbstractPhotoInput;
import app.scan.photo.CameraInput;
import app.scan.photo.GalleryInput;
import app.scan.photo.PhotoInput;
import app.identity.IdInputModel;
import app.photo.PhotoConfig;
import app.photo.verification.BasePhotoOverviewActivity;
import app.photo.verification.PhotoPagerAdapter;
import app.inject.annotation.Inject;
import app.torrabex.OrientationHelper;
import app.ui.util.BitmapUtil;

import java.util.ArrayList;

public class PersonalPhotoInputActivity extends BasePhotoOverviewActivity implements AbstractPhotoInput.ImageListener {

    @Inject
    public PermissionHelper permissionService;

    @Inject
    public ListeningExecutorBase dispatch;

    @Inject
    public AccountService customerSyncService;

    @Inject
    public CustomerStorage personalDataStorage;

    /**
     * Path returned by BitmapUtil.saveToFile for the last delivered image; null until one arrives.
     */
    public String capturedImage;

    public PhotoInput photoCapture;

    public PhotoConfig photoConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait selfie settings with the guide and crop on and no hint, with setPortrait(true)
        // applied to the helper as well.
        photoConfig = new PhotoConfig();
        photoConfig.cropEnabled = true;
        photoConfig.guideEnabled = true;
        photoConfig.photoType = OrientationHelper.Orientation.PORTRAIT;
        photoConfig.hint = null;
        photoConfig.confirmText = getString(R.string.camera_overlay_profile_info);
        photoConfig.title = getString(R.string.upload_photo_from_camera);
        photoConfig.subtitle = getString(R.string.upload_photo_from_gallery);

        photoCapture = new PhotoInput(this, permissionService);
        photoCapture.setPortrait(true);
        photoCapture.listener = this;
        photoCapture.setConfig(photoConfig);
    }

    @Override
    public void onDestroy() {
        photoCapture.clearTempFiles();
        super.onDestroy();
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PhotoInput photoInput = this.photoCapture;
        CameraInput cameraInput = photoInput.cameraInput;
        // Each result goes to both the camera and gallery permission helpers with their own
        // listeners, as either source may have asked.
        cameraInput.permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, cameraInput.permissionListener);
        GalleryInput galleryInput = photoInput.galleryInput;
        galleryInput.permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults,
                galleryInput.permissionListener);
    }

    @Override
    public String getConfirmText() {
        return getString(R.string.btn_continue);
    }

    @Override
    public View.OnClickListener getConfirmClickListener() {
        // 1039 is passed as the request code, but onImageReady here handles every code the same
        // way.
        return (view) -> photoCapture.showSourceChooser(1039);
    }

    @Override
    public Intent decorateIntent(Intent intent) {
        return intent;
    }

    @Override
    public CompoundButton.OnCheckedChangeListener getCheckedChangeListener() {
        return null;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.upload_profile_photo_info);
    }

    @Override
    public String getMessageText() {
        return getString(R.string.upload_profile_photo_secondary);
    }

    @Override
    public String getInfoTitle() {
        return getString(R.string.take_a_selfie);
    }

    @Override
    public androidx.viewpager.widget.PagerAdapter getPagerAdapter() {
        ArrayList<String> images = new ArrayList<>();

        // Examples alternate ok then nok across four pairs, giving eight file paths in this order.
        addExampleImage(images, R.drawable.example_photo_profile_ok_1);
        addExampleImage(images, R.drawable.example_photo_profile_nok_1);
        addExampleImage(images, R.drawable.example_photo_profile_ok_2);
        addExampleImage(images, R.drawable.example_photo_profile_nok_2);
        addExampleImage(images, R.drawable.example_photo_profile_ok_3);
        addExampleImage(images, R.drawable.example_photo_profile_nok_3);
        addExampleImage(images, R.drawable.example_photo_profile_ok_4);
        addExampleImage(images, R.drawable.example_photo_profile_nok_4);

        PhotoPagerAdapter adapter = new PhotoPagerAdapter<>(this, images, images.size(), false);

        adapter.hasLabels = true;

        // Each label list has two entries, like then not like, matching the ok-then-nok order
        // within each example pair.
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

    /**
     * Decodes the drawable and appends the saved file path, so the list holds paths rather than
     * bitmaps.
     */
    public final void addExampleImage(ArrayList<String> img, int resID) {
        Bitmap example = BitmapFactory.decodeResource(getResources(), resID);
        img.add(BitmapUtil.saveToFile(example));
    }

    @Override
    public void onResult(IdInputModel model) {
        String str = capturedImage;
        // skipped is taken from the model's front path before it is overwritten, so it reflects
        // the state the model arrived with, not capturedImage.
        model.skipped = model.hasFrontPath();
        // capturedImage is still null if no image arrived, and the front path then becomes null.
        model.frontPath = str;
        this.model = model;
    }

    @Override
    public void onImageReady(int requestCode, Bitmap image) {
        // The request code is ignored: one image completes the step, and temp files are cleared
        // before moving on.
        capturedImage = BitmapUtil.saveToFile(image);
        photoCapture.clearTempFiles();
        super.proceedToNextStep();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // No cancel handling is needed here because the overlay never changes; every result goes
        // straight to photoCapture.
        photoCapture.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Temp files are cleared on back and in onDestroy, in both cases before the base class
        // runs.
        photoCapture.clearTempFiles();
        super.onBackPressed();
    }
}
