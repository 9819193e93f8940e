/*
 * Stores its fixed idType on the chooser activity and then calls proceedToNextStep, so the type is
 * already set when that call runs.
 */
package app.photo.verification;

import android.view.View;

import ch.dravitor.mobile.android.ui.personal_photo.IdChooserInputActivity;

import app.identity.IdType;

/**
 * Click listener for buttons to select the idType.
 */
public class IdChooserClickListener implements View.OnClickListener {


    public final IdChooserInputActivity activity;

    public final IdType idType;

    public IdChooserClickListener(IdChooserInputActivity activity, IdType idType) {
        this.activity = activity;
        this.idType = idType;
    }

    @Override
    public void onClick(View v) {
        activity.selectedIdType = idType;

        activity.proceedToNextStep();
    }
}
