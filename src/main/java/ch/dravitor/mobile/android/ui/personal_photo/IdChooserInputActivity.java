/*
 * Shows the ID type chooser: an info header at the top, then one tappable row per ID type with its
 * icon and name, separated by thin black dividers. Each row gets an IdChooserClickListener bound
 * to its type. onResult stamps the model passed in with selectedIdType before keeping it as the
 * screen's model.
 */
package ch.dravitor.mobile.android.ui.personal_photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.base.view.TitleAndMessageView;

import app.input.ui.InputActivityBase;
import app.photo.verification.IdChooserClickListener;
import app.identity.IdType;
import app.identity.IdInputModel;
import app.inject.annotation.Inject;
import app.torrabex.CardSizer;
import app.ui.util.ColorUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class IdChooserInputActivity extends InputActivityBase {
    @Inject(R.id.idPhotoInputInfoText)
    public TitleAndMessageView infoText;

    @Inject(R.id.idOptionsList)
    public LinearLayout idOptionsListLayout;

    @Inject
    public CardSizer ticketSizeService;

    /**
     * Copied into the model by onResult; no code in this class assigns it.
     */
    public IdType selectedIdType;

    @Override
    public void onResult(Object model) {
        // The cast assumes the result is an IdInputModel; any other type throws
        // ClassCastException.
        IdInputModel idInputModel = (IdInputModel) model;
        idInputModel.idType = selectedIdType;
        this.model = idInputModel;
    }

    @Override
    public Intent decorateIntent(Intent intent) {
        // No extras are added; the intent passes through unchanged.
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_id_chooser;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.bindActivity(this);

        infoText.setTitle(getString(R.string.id_choose_title));
        infoText.setMessage(getString(R.string.id_choose_info_top));
        infoText.setMsgTextColor(ColorUtils.getColor(this, R.color.black));

        LayoutInflater inflater = getLayoutInflater();

        new HashMap<>(4);

        // Rows appear in the order of this list.
        ArrayList<IdType> idTypes = IdType.getIdTypes();

        for (int i = 0; i < idTypes.size(); i++) {
            IdType idType = idTypes.get(i);

            // Each row is inflated fresh from the option item layout with no parent, then filled
            // before it is appended to the list layout.
            LinearLayout idOption = (LinearLayout) inflater.inflate(
                    R.layout.id_input_option_item, null);
            ImageView photo = idOption.findViewById(R.id.idOptionPhoto);
            TextView name = idOption.findViewById(R.id.idOptionName);
            photo.setImageBitmap(IdType.getIconBitmap(this, idType));
            name.setText(IdType.getName(idType, this));
            idOptionsListLayout.addView(idOption);

            // full width, one pixel high separator between the options
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, 1);
            // Dividers go only between rows, never after the last: with four types the loop adds
            // four rows and three dividers.
            if (i < idTypes.size() - 1) {
                View divider = new View(this);
                divider.setLayoutParams(params);
                divider.setBackgroundColor(ColorUtils.getColor(this, R.color.black));
                idOptionsListLayout.addView(divider);
            }

            idOption.setOnClickListener(new IdChooserClickListener(this, idType));
        }
    }
}
