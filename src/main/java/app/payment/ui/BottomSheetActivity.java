/*
 * Builds the shared frame for the payment screens. onCreate inflates one layout, installs its
 * toolbar as the action bar with the default title hidden, and looks up the views the other
 * methods drive. Subclasses and their screens then call setLoadingVisible, showToolbarTitle and
 * showError, and these need onCreate to have run first, because every view field is null until
 * then.
 */
package app.payment.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.datatrans.payment.R;
import ch.datatrans.payment.bottomsheet.ErrorView;
import ch.datatrans.payment.bottomsheet.LoadingView;

/**
 * The frame of the payment screens: a toolbar, the sheet holding the current screen (container),
 * the loading progress and the error view, and a footer line.
 */
public abstract class BottomSheetActivity extends AppCompatActivity {
    public ViewGroup bottomSheet;
    public TextView footerLabel;
    public ImageView footerIcon;
    public TextView toolbarTitle;
    public View container;
    public LoadingView loadingBox;
    public ErrorView errorView;
    public Button errorCancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dtpl_bottom_sheet_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // before. The default title is hidden so that toolbarTitle alone shows the text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        bottomSheet = findViewById(R.id.bottomSheet);
        container = findViewById(R.id.container);
        loadingBox = findViewById(R.id.loadingBox);
        errorView = findViewById(R.id.errorView);
        errorCancelButton = findViewById(R.id.errorCancel);
        footerLabel = findViewById(R.id.footerLabel);
        footerIcon = findViewById(R.id.footerIcon);
    }

    /** Starts the progress, or lets it finish its steps and hide. */
    public void setLoadingVisible(boolean visible) {
        if (visible) {
            loadingBox.start();
        } else {
            loadingBox.finish();
        }
    }

    public void showToolbarTitle(CharSequence title, boolean centered, String contentDescription) {
        toolbarTitle.setText(title);
        // A centered title uses Gravity.CENTER; any other keeps to the start edge but stays
        // centered vertically in the toolbar.
        toolbarTitle.setGravity(centered ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
        toolbarTitle.setContentDescription(contentDescription);
    }

    /**
     * Shows the error in place of the current screen, with the buttons its model offers; null
     * shows the screen again.
     */
    public void showError(ErrorModel model) {
        // A null model restores the screen: the container becomes visible and the error view is
        // hidden. None of the branches below matches null, so the ErrorView content is left as it
        // was.
        boolean shown = model != null;
        container.setVisibility(shown ? View.GONE : View.VISIBLE);
        errorView.setVisibility(shown ? View.VISIBLE : View.GONE);
        // The cancel button belongs only to ErrorWithActionsModel. Every other model, and null,
        // hides it, so a listener set earlier cannot be reached.
        errorCancelButton.setVisibility(model instanceof ErrorWithActionsModel ? View.VISIBLE : View.GONE);
        if (model instanceof ErrorMessageModel) {
            errorView.showError(model.code, model.message, false, ((ErrorMessageModel) model).dismissAction);
        } else if (model instanceof RetryErrorModel) {
            errorView.showError(model.code, model.message, true, ((RetryErrorModel) model).isRetriesOn);
        } else if (model instanceof ErrorWithActionsModel) {
            ErrorWithActionsModel actions = (ErrorWithActionsModel) model;
            errorView.showError(model.code, model.message, true, actions.retryAction);
            // The listener is replaced each time such a model is shown, so cancel runs the action
            // of the latest model.
            errorCancelButton.setOnClickListener(view -> actions.cancelAction.invoke());
        }
    }
}
