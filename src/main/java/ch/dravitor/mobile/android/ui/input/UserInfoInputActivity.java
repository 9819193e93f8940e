/*
 * Collects a gender choice, a birth date and a postal code with city on one screen, and builds a
 * Ticket model from them. onCreate fills the zip view from the postal code cache, or loads the
 * cache first and fills the view when the load calls back. Selecting a gender option records its
 * index and enables the continue button. Continue validates the date and zip inputs, parses the
 * date into the shared birthDate field and moves to the next step only when the age is at least
 * six. fillUserInfo later reads birthDate, genderIndex and the zip view to replace the model.
 */
package ch.dravitor.mobile.android.ui.input;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.input.view.OptionsView;
import ch.dravitor.mobile.android.ui.input.view.ZipAndCityView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.customer.model.Customer;
import app.resource.PostalCodeService;
import app.season.TicketDateCalculator;
import app.billing.model.Ticket;
import app.ui.base.callback.ActivityBoundCallback;
import app.input.ui.InputActivityBase;
import app.ui.util.DateFormats;
import app.ui.util.DensityUtils;
import app.inject.annotation.Inject;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UserInfoInputActivity extends InputActivityBase implements View.OnClickListener {


    /*
     * The gender selection index for female
     */
    public static final int INDEX_FEMALE = 0;

    /*
     * The selected gender index
     */
    public int genderIndex = INDEX_FEMALE;

    /**
     * The birth date of the user
     */
    public Date birthDate;

    /*
     * UI
     */
    @Inject(R.id.abGenderContinue)
    public Button btnContinue;

    /**
     * Wraps the date edit text and shows both the required error and the invalid-date error for
     * it.
     */
    @Inject(R.id.buyGenderBirthDate)
    public TextInputLayout tvDate;

    @Inject(R.id.buyGenderBirthDateInput)
    public TextInputEditText dateEditText;

    @Inject(R.id.buyGenderOption)
    public OptionsView ovGender;

    @Inject(R.id.buyGenderZip)
    public ZipAndCityView vZip;

    /*
     * Services
     */
    @Inject
    public TicketDateCalculator buyTicketUtilityService;

    /**
     * Its cache feeds the zip view in onCreate and the postal code lookup in fillUserInfo;
     * onCreate checks it for null before use.
     */
    @Inject
    public PostalCodeService postalCodeService;

    /**
     * Starts the model as an empty Ticket; fillUserInfo later swaps in a fresh instance instead of
     * modifying this one.
     */
    @Override
    public Serializable createDefaultModel() {
        return new Ticket();
    }

    /**
     * Collects user info from the inputs visible on this screen and
     * stores it as the model.
     */
    public void fillUserInfo() {
        // A new Ticket is built on every call, so any data held by the previous model is not
        // carried over.
        Ticket order = new Ticket();
        order.details.birthDate = birthDate;
        // Every index other than INDEX_FEMALE maps to MALE, so 1 and 2 both give MALE.
        order.details.gender = (genderIndex == INDEX_FEMALE) ? Customer.Gender.FEMALE : Customer.Gender.MALE;

        String[] zipAndCity = vZip.getZipAndCitySeparate();
        order.details.contact.email = zipAndCity[0];
        // The city comes from the view's auto-selected entry only when the typed zip is found in
        // the cached list and the view has an auto-selected entry; in every other case the typed
        // city part is kept.
        Object postalCode = postalCodeService.findCompanyByPostalCode(postalCodeService.getCache(), zipAndCity[0]);
        if (postalCode != null) {
            Object zipItem = vZip.getAutoSelectedModel();
            if (zipItem != null) {
                order.details.contact.phone = "CH";
                order.details.contact.address = vZip.getAutoSelectedModel().getCity();
            } else {
                order.details.contact.address = zipAndCity[1];
            }
        } else {
            order.details.contact.address = zipAndCity[1];
        }

        this.model = order;
    }

    /**
     * Processes a result received from other activities.
     *
     * @param result the result object
     */
    @Override
    public void onResult(Object result) {
        Ticket ticket = (Ticket) result;
        // The incoming result is not read here; the model is rebuilt from whatever the inputs
        // currently hold.
        fillUserInfo();
    }

    /**
     * Checks if the birth date and the zip and city input are valid and proceeds to the
     * next screen if the user is at least six years old.
     */
    @Override
    public void onClick(View v) {
        // Only the continue button is handled, and any other view id does nothing.
        switch (v.getId()) {
            case R.id.abGenderContinue:
                // validate that the date is valid
                String requiredMessage = getString(R.string.required);
                // The && chain short-circuits, so the zip view is validated only after the date
                // field passes its required check.
                if (DensityUtils.validateRequired(tvDate, requiredMessage)
                        && vZip.validate()
                        && dateEditText.getText() != null) {
                    String dateInput = dateEditText.getText().toString();

                    try {
                        // The field is set before the age check, so it keeps the parsed date even
                        // when the user is too young.
                        birthDate = DateFormats.parse(dateInput);
                        // This local Calendar shadows the field, which is why the Date is reached
                        // through this.birthDate.
                        Calendar birthDate = Calendar.getInstance();
                        birthDate.setTime(this.birthDate);

                        // Example: a date 10 years back gives 10 and proceeds, one 5 years back
                        // gives 5 and shows the invalid-date error, and 6 passes.
                        if (buyTicketUtilityService.yearsBetween(birthDate, Calendar.getInstance()) >= 6) {
                            setResult(RESULT_OK);
                            proceedToNextStep();
                        } else {
                            tvDate.setError(getString(R.string.invalid_date));
                        }
                    } catch (ParseException | NumberFormatException ex) {
                        tvDate.setError(getString(R.string.invalid_date));
                    }
                }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.bindActivity(this);

        // Defaults to the current time so the field is non-null before any date has been parsed.
        birthDate = Calendar.getInstance().getTime();
        // A non-empty cache fills the view at once, an empty or missing cache triggers an
        // asynchronous load, and a null service leaves the zip view unfilled.
        List<?> cache = postalCodeService != null ? postalCodeService.getCache() : null;
        if (cache != null && cache.size() > 0) {
            vZip.setZipCodes(postalCodeService.getCache());
        } else {
            if (postalCodeService != null) {
                postalCodeService.load(new ActivityBoundCallback(this) {
                    @Override
                    public void onResult(Object result) {
                        updateZipCodes();
                    }

                    public void updateZipCodes() {
                        vZip.setZipCodes(postalCodeService.getCache());
                    }

                    @Override
                    public void onError2(Throwable error) {
                    }
                });
            }
        }

        ovGender.setOptionsViewListener(new OptionsView.OptionsViewListener() {
            @Override
            public void onOptionSelected(int index) {
                // Deselecting an option leaves the button enabled, so once any option is picked,
                // continue stays available.
                genderIndex = index;
                btnContinue.setEnabled(true);
            }

            @Override
            public void onOptionDeselected(int index) {
                // don't care
            }
        });

        if (dateEditText != null) {
            dateEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Re-runs the required check after every edit, so the error appears or clears
                    // while typing.
                    DensityUtils.validateRequired(tvDate, getString(R.string.required));
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_buy_gender;
    }
}
