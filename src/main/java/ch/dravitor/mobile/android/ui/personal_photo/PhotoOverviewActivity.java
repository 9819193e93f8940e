/*
 * Shows the captured photos for review before saving. getPagerAdapter picks the images from the
 * model: the ID flow's backPath and optional photoPath, or the profile flow's frontPath. When
 * neither exists, it leaves the screen instead. Tapping a page goes back, a checkbox gates the
 * confirm button and toggles edit icons, and confirm advances to the next step. overviewAdapter is
 * created in getPagerAdapter, so the checkbox listener needs that call to have run first.
 */
package ch.dravitor.mobile.android.ui.personal_photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.R;

import app.identity.IdInputModel;
import app.photo.verification.BasePhotoOverviewActivity;
import app.photo.verification.PhotoPagerAdapter;

import java.util.ArrayList;

public class PhotoOverviewActivity extends BasePhotoOverviewActivity {

    /**
     * Null until getPagerAdapter assigns it; the checkbox listener dereferences it.
     */
    public PhotoPagerAdapter<String> overviewAdapter = null;
    public View.OnClickListener continueClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.bindActivity(this);
    }

    @Override
    public String getConfirmText() {
        return getString(R.string.save_and_continue);
    }

    @Override
    public Intent decorateIntent(Intent origIntent) {
        return origIntent;
    }

    @Override
    public CompoundButton.OnCheckedChangeListener getCheckedChangeListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    confirmButton.setEnabled(true);
                    overviewAdapter.setEditIconsVisibility(View.GONE);
                } else {
                    overviewAdapter.setEditIconsVisibility(View.VISIBLE);
                    confirmButton.setEnabled(false);
                }
            }
        };
    }

    @Override
    public View.OnClickListener getConfirmClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinueClicked(PhotoOverviewActivity.this);
            }
        };
    }

    @Override
    public String getTitleText() {
        if (isProfilePhoto()) {
            return getString(R.string.photo_overview_profile_main);
        }

        return getString(R.string.photo_overview_id_main);
    }

    @Override
    public String getMessageText() {
        if (isProfilePhoto()) {
            return getString(R.string.photo_overview_profile_secondary);
        }

        return getString(R.string.photo_overview_id_secondary);
    }

    @Override
    public String getInfoTitle() {
        return "";
    }

    @Override
    public void setValidationState(boolean safeUploadState, String status) {
        String allMatched = getString(R.string.all_points_are_matched);
        // The incoming state and status are ignored; this screen always reports a passed
        // validation with the all-points-matched text.
        super.setValidationState(true, allMatched);
    }

    @Override
    public androidx.viewpager.widget.PagerAdapter getPagerAdapter() {
        IdInputModel idInputModel = model;
        ArrayList<String> images = new ArrayList<>();

        // The ID flow stores its front image in backPath and any rear image in photoPath, so both
        // are shown in that order.
        if (idInputModel.hasBackPath() && !idInputModel.skipped) {
            images.add(idInputModel.backPath);
            if (idInputModel.photoPath != null) {
                images.add(idInputModel.photoPath);
            }
            overviewAdapter = new PhotoPagerAdapter<>(this, images, 0, true);
        } else if (idInputModel.hasFrontPath()) {
            images.add(idInputModel.frontPath);
            overviewAdapter = new PhotoPagerAdapter<>(this, images, 1, true);
        } else {
            // With no usable path, the screen closes itself and returns null instead of an
            // adapter.
            onBackPressed();
            return null;
        }

        this.continueClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoOverviewActivity.this.onBackPressed();
            }
        };

        // Tapping a page acts like back, leaving this review screen.
        overviewAdapter.pageClickListener = continueClickListener;
        return overviewAdapter;
    }

    @Override
    public void onResult(IdInputModel model) {
        this.model = model;
    }

    public static void onContinueClicked(PhotoOverviewActivity photoOverviewActivity2) {
        photoOverviewActivity2.proceedToNextStep();
    }

    public final boolean isProfilePhoto() {
        // A front path with no back path marks the profile flow; the skipped flag is not consulted
        // here, unlike in getPagerAdapter.
        return model.hasFrontPath() && !model.hasBackPath();
    }
}
