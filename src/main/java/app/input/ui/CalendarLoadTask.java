package app.input.ui;

import android.app.Activity;
import android.view.View;

import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.input.TorraBexDetailsActivity;

import app.billing.model.Ticket;
import app.resource.ArticleType;
import app.ui.base.callback.ActivityBoundCallback;
import app.ui.util.DateFormatter;
import app.ui.util.InfoTextBuilder;

import java.util.Calendar;

/**
 * Fills the TorraBexDetailsActivity date picker once the selectable valid-from dates are loaded. A
 * null or empty array means no date can be chosen, and the UI then shows why.
 */
public class CalendarLoadTask extends ActivityBoundCallback<Calendar[]> {
    public final TorraBexDetailsActivity detailsActivity;
    public final ArticleType type;

    public CalendarLoadTask(final TorraBexDetailsActivity detailsActivity, final Activity activity, final ArticleType type){
        super(activity);
        this.detailsActivity = detailsActivity;
        this.type = type;
    }

    @Override
    public void onResult(Calendar[] datePickerOptions){
        // Enable the button and the date inputs again.
        this.detailsActivity.continueButton.setEnabled(true);
        this.detailsActivity.validFromLayout.setEnabled(true);
        this.detailsActivity.validFromInput.setEnabled(true);

        // Null and an empty array are handled the same way and go to the not-available branch.
        if (datePickerOptions != null && datePickerOptions.length > 0) {
            this.detailsActivity.regularDatePickerContainer.setVisibility(View.VISIBLE);
            this.detailsActivity.vgInfoText.setVisibility(View.GONE);
            // The first option is the default valid-from date when nothing was chosen in an
            // earlier load.
            final Calendar initialDate = datePickerOptions[0];
            // the date field is not set for request code 3001
            if (3001 != this.detailsActivity.requestCode) {
                // reuse a previously selected date if there is one
                if(null != this.detailsActivity.validFromDate){
                    Calendar selectedDate = Calendar.getInstance();
                    selectedDate.setTime(this.detailsActivity.validFromDate);
                    this.detailsActivity.onDateSelected(selectedDate, DateFormatter.format(selectedDate));
                } else {
                    // The default is stored before onDateSelected, so the next reload takes the
                    // branch above and keeps it.
                    this.detailsActivity.validFromDate = initialDate.getTime();
                    this.detailsActivity.onDateSelected(initialDate, DateFormatter.format(initialDate));
                }
            }

            // update the info text and the price for the model
            this.detailsActivity.updateInfoText((Ticket) this.detailsActivity.model);
            this.detailsActivity.loadPrice((Ticket) this.detailsActivity.model);
        }else{
            // there's no date selectable
            // let the user know
            if (ArticleType.JOB.equals(this.type)) {
                InfoTextBuilder builder = InfoTextBuilder.of(this.detailsActivity.getString(R.string.annual_job_not_available));
                builder.addDivider();
                builder.appendLine(this.detailsActivity.getString(R.string.annual_job_not_available_info));
                this.detailsActivity.tvInfoText.setText(builder.text);
            }

            // hide the selection option & disable the date input
            this.detailsActivity.regularDatePickerContainer.setVisibility(View.GONE);
            this.detailsActivity.validFromLayout.setEnabled(false);
            // show the user the reason for it
            this.detailsActivity.vgInfoText.setVisibility(View.VISIBLE);
            if (!ArticleType.JOB.equals(this.type)) {
                CharSequence consumptionReason = InfoTextBuilder.of(this.detailsActivity.getString(R.string.already_a_ticket)).text;
                this.detailsActivity.tvInfoText.setText(consumptionReason);
            }
            // With no date there is no price, so the price UI is cleared.
            TorraBexDetailsActivity.resetPriceUi(this.detailsActivity);
        }

        // This runs last for every result, including null, so the activity always holds the latest
        // load outcome.
        this.detailsActivity.datePickerOptions = datePickerOptions;
    }

    @Override
    public void onError2(Throwable error) {
    }
}
