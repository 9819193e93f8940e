/*
 * Base activity for reviewing captured ID photos in a swipeable pager. onCreate binds the views,
 * converts the pager container's layout weight into a fixed height, and installs the subclass's
 * adapter with a page margin, an indicator and optional valid/invalid background colors. It then
 * fills the title and info texts from the subclass and starts with the validity checkbox disabled.
 * Subclasses supply the texts, the adapter and the confirm and checkbox listeners, and may turn on
 * validation colors or the up arrow.
 */
package app.photo.verification;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.base.view.PageIndicatorView;
import ch.dravitor.mobile.android.ui.base.view.TitleAndMessageView;

import app.torrabex.CardSizer;
import app.identity.IdInputModel;
import app.input.ui.InputActivityBase;
import app.ui.util.ColorUtils;

import androidx.viewpager.widget.PagerAdapter;

public abstract class BasePhotoOverviewActivity extends InputActivityBase<IdInputModel> {

    public Button confirmButton;

    public FrameLayout container;

    public PageIndicatorView pageIndicator;

    public ViewPager photoPager;

    public PhotoPagerAdapter pagerAdapter;

    public CheckBox validCheckBox;

    public TextView titleView;

    public TitleAndMessageView infoTextView;

    /**
     * Will be filled with 2 color ressources (first = valid, second = invalid)
     * for valid/invalid background fill
     */
    public int[] backgroundColors = {};

    /**
     * Copied from shouldUseValidationColors once in onCreate; PhotoPageChangeListener calls that
     * method again on every page change instead of reading this field.
     */
    public boolean useValidationColors = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.bindActivity(this);

        container = findViewById(R.id.photoPagerContainer);
        pageIndicator = findViewById(R.id.photoIndicatorLayout);
        photoPager = findViewById(R.id.photoOverviewPager);
        titleView = findViewById(R.id.photoOverviewTitle);
        infoTextView = findViewById(R.id.photoOverviewInfotext);
        confirmButton = findViewById(R.id.photoValidConfirmButton);
        validCheckBox = findViewById(R.id.photoValidCheckBox);

        useValidationColors = shouldUseValidationColors();

        // turn the container's layout weight into a fixed height based on the screen height
        LinearLayout.LayoutParams containerLayoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
        float weight = containerLayoutParams.weight;
        // Example: weight 0.4 on a 2000-pixel-tall display gives an 800-pixel height. The weight
        // is then zeroed so the parent LinearLayout uses that fixed height instead of sharing
        // leftover space.
        containerLayoutParams.height = (int) (weight * getResources().getDisplayMetrics().heightPixels);
        containerLayoutParams.weight = 0;

        container.setLayoutParams(containerLayoutParams);

        // getPagerAdapter must return a PhotoPagerAdapter or null; any other PagerAdapter throws
        // ClassCastException here.
        pagerAdapter = (PhotoPagerAdapter) getPagerAdapter();

        if (pagerAdapter != null) {
            // The pager receives the result of a second getPagerAdapter call, while pagerAdapter
            // keeps the first; the page count below is read from the field.
            photoPager.setAdapter(getPagerAdapter());
            // negative page margin of twice the card offset
            CardSizer sizer = App.getComponent().getTicketSizeService();
            // Example: a left offset of 20 gives -40, so neighbouring pages overlap; without a
            // sizer the margin is -1.
            int margin = sizer != null ? sizer.getLeftOffset() * -1 * 2 : -1;
            photoPager.setPageMargin(margin);

            int pageCount = pagerAdapter.getCount();
            // A single page gets neither a page count on the indicator nor the change listener, so
            // backgroundColors is only read by the listener when at least two pages exist.
            boolean indicatePager = pageCount > 1;

            if (indicatePager) {
                int numPages = pagerAdapter.getCount();
                pageIndicator.setNumberOfPages(numPages);
                photoPager.addOnPageChangeListener(new PhotoPageChangeListener(this));
            }


            if (useValidationColors) {
                // Index 0 is the valid color and starts as the background; PhotoPageChangeListener
                // then alternates between the entries by position parity.
                backgroundColors = new int[2];
                backgroundColors[0] = R.color.light_green;
                backgroundColors[1] = R.color.light_red;
                photoPager.setBackgroundColor(ColorUtils.getColor(this, backgroundColors[0]));
            }
        }

        String infoTitle = getInfoTitle();
        String title = getTitleText();
        String message = getMessageText();

        // A null or empty info title hides the title view entirely. An empty title or message
        // instead leaves the info view showing whatever it already had.
        if (!com.google.common.base.Strings.isNullOrEmpty(infoTitle)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(infoTitle);
        } else {
            titleView.setVisibility(View.GONE);

        }

        if (!com.google.common.base.Strings.isNullOrEmpty(title)) {
            infoTextView.setTitle(title);
        }

        if (!com.google.common.base.Strings.isNullOrEmpty(message)) {
            infoTextView.setMessage(message);
            infoTextView.setMsgTextColor(ColorUtils.getColor(this, R.color.black));
        }

        // Initial state: the checkbox is disabled and keeps its layout visibility, so the text
        // argument is not used.
        setValidationState(false, "");

        confirmButton.setText(getConfirmText());
        confirmButton.setOnClickListener(getConfirmClickListener());

        // The capture screens show the toolbar's up arrow; the review screens go back by a tap on
        // a photo or by the back key.
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isBackEnabled());
        }
    }

    /**
     * Override to show the toolbar's up arrow.
     *
     * @return false by default
     */
    public boolean isBackEnabled() {
        return false;
    }

    /**
     * Only true shows the checkbox, sets its text and listener, and disables confirm. False merely
     * disables the checkbox and leaves its visibility, its text and the button as they were.
     */
    public void setValidationState(boolean isValid, String text) {

        if (isValid) {
            validCheckBox.setVisibility(View.VISIBLE);
            validCheckBox.setText(text);
            // No code in this class enables the confirm button again.
            confirmButton.setEnabled(false);
            validCheckBox.setOnCheckedChangeListener(getCheckedChangeListener());
        }
        validCheckBox.setEnabled(isValid);
    }

    public abstract View.OnClickListener getConfirmClickListener();

    public abstract String getConfirmText();

    public abstract CompoundButton.OnCheckedChangeListener getCheckedChangeListener();

    public abstract String getTitleText();

    public abstract String getMessageText();

    public abstract String getInfoTitle();

    @Override
    public void onResult(IdInputModel model) {
    }

    public abstract PagerAdapter getPagerAdapter();

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_overview;
    }

    /**
     * Override if support for valid and invalid colors is needed
     *
     * @return false by default
     */
    public boolean shouldUseValidationColors() {
        return false;
    }
}
