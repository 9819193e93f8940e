/*
 * Collects a person's name, street, street number, zip, city, country and, for request codes 2000
 * and 2001, a birth date, and writes them into a Ticket model. onCreate looks up its views,
 * restores the form from the model and fills the country and zip lists from their caches or loads
 * them. For other request codes it locks zip, city and sometimes the country. validateAndContinue
 * checks the fields and, for those two codes, stores the form in the model and the result intent,
 * then calls proceedToNextStep. That step needs a paired device and otherwise starts inline
 * validation.
 */
package ch.dravitor.mobile.android.ui.input;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.service.data.model.CountryModel;
import ch.dravitor.mobile.android.service.data.model.PostalCodeModel;
import ch.dravitor.mobile.android.ui.base.view.TitleAndMessageView;
import ch.dravitor.mobile.android.ui.input.view.CountryAutoCompleteView;
import ch.dravitor.mobile.android.ui.input.view.ZipAndCityView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.billing.model.Ticket;
import app.device2.DeviceService;
import app.input.ui.InputActivityBase;
import app.inject.annotation.Inject;
import app.resource.CountryService;
import app.resource.OfflineResourceService;
import app.resource.PostalCodeService;
import app.resource.TrilingualTextResolver;
import app.season.TicketDateCalculator;
import app.ui.base.callback.ActivityBoundCallback;
import app.ui.util.ColorUtils;
import app.ui.util.DateFormatter;
import app.ui.util.DateFormats;
import app.ui.util.DensityUtils;
import app.validation.ValidationLauncher;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PersonalInfoInputActivity extends InputActivityBase implements View.OnClickListener {

    @Inject
    public DeviceService devicePairservice;
    @Inject
    public ValidationLauncher loginAboManager;
    @Inject
    public CountryService countryService;
    @Inject
    public TrilingualTextResolver textService;
    @Inject
    public PostalCodeService postalCodeService;
    /**
     * Computes age in years for the birth date check and the passenger type stored in the ticket.
     */
    @Inject
    public TicketDateCalculator buyTicketUtilityService;

    /**
     * These views are not injected; onCreate assigns them with findViewById, so they are null
     * until then.
     */
    public TextInputLayout firstNameLayout, lastNameLayout, birthDateLayout, streetLayout;
    public TextInputEditText firstNameInput, lastNameInput, birthDateInput, streetInput, streetNoInput;
    public CountryAutoCompleteView countrySelector;
    public Button continueButton;
    public ZipAndCityView zipAndCityView;

    @Override
    public Serializable createDefaultModel() {
        // A fresh Ticket is the model when none is supplied; onCreate restores the form fields
        // only from a non-null model.
        return new Ticket();
    }

    @Override
    public void proceedToNextStep() {
        // An unpaired device does not continue; inline validation starts instead, and a later
        // result carrying fnshExt reruns validateAndContinue.
        if (devicePairservice.isPaired()) {
            super.proceedToNextStep();
        } else {
            loginAboManager.startValidation(this, ValidationLauncher.ValidationMode.INLINE);
        }
    }


    public final void setDefaultCountry() {
        // Starts from an empty list, so a null service and a null or empty cache both skip the
        // selection.
        List<CountryModel> countries = Collections.emptyList();
        if (countryService != null) {
            countries = countryService.getCache();
        }
        if (countries != null && !countries.isEmpty()) {
            // The selector index comes from indexOfCountry for the "CH" entry, which relies on the
            // selector listing countries in cache order.
            CountryModel switzerland = countryService.findCountry(countryService.getCache(), "CH");
            // set to switzerland
            countrySelector.setSelection(countryService.indexOfCountry(switzerland));
        }
    }

    public final void validateAndContinue() {
        final String mandatory = getString(R.string.required);
        // valid starts as the result of requireAll over the first name, last name and street
        // layouts, with the required text as the error.
        boolean valid = DensityUtils.requireAll(mandatory,
                firstNameLayout, lastNameLayout, streetLayout);

        // Because of &&, the zip and city check, along with any errors it would show, is skipped
        // when a name or street field already failed.
        valid = valid && zipAndCityView.validate();

        // The birth date is checked only when its layout is visible, which onCreate ensures for
        // request codes 2000 and 2001.
        boolean birthDateRequired = birthDateLayout.getVisibility() == View.VISIBLE;

        // if required validate field
        final boolean birthDateFilled = birthDateRequired && DensityUtils.requireField(birthDateLayout, mandatory);
        // When the field is hidden this value stays true; when it is shown, the parse block below
        // sets it either way.
        boolean birthDateValid = !(birthDateRequired && birthDateFilled);

        if (birthDateRequired) {
            final String birthDate = birthDateInput.getText().toString();
            try {
                final Date bday = DateFormats.parse(birthDate);

                final Calendar birthCal = Calendar.getInstance();
                birthCal.setTime(bday);

                // A birth date less than six full years back is rejected: someone born four years
                // ago gives 4, below 6, so the field shows the invalid date error.
                final int yearsBetween = buyTicketUtilityService.yearsBetween(birthCal, Calendar.getInstance());

                if (yearsBetween >= 6) {
                    // The parsed date goes into the model here, before copyFormToModel computes
                    // the passenger type from the ticket.
                    birthDateValid = true;
                    ((Ticket) model).details.birthDate = bday;
                } else {
                    birthDateValid = false;
                    birthDateLayout.setError(getString(R.string.invalid_date));
                }
            } catch (ParseException | NumberFormatException pe) {
                birthDateValid = false;
                birthDateLayout.setError(getString(R.string.invalid_date));
            }

        }

        if (valid && birthDateValid) {
            // Only these two request codes copy the form into the model and return it under
            // "resDt"; other codes go straight to proceedToNextStep.
            if (requestCode == 2001
                    || requestCode == 2000) {
                copyFormToModel((Ticket) model);

                final Ticket ticket = (Ticket) model;
                ensureResultIntent();
                if (ticket != null) {
                    resultIntent.putExtra("resDt", ticket);
                }
            }
            proceedToNextStep();
        }
    }

    /**
     * Restores the country from contact.phone, where copyFormToModel stores the alpha-2 code. A
     * null ticket, or a code that StringUtils.isBlank flags, falls back to the "CH" default.
     */
    public final void applyCountry(Ticket ticket) {
        if (ticket != null) {
            // restore state - country
            final String restoredCountryCode = ticket.details.contact.phone;
            if (StringUtils.isBlank(restoredCountryCode)) {
                setDefaultCountry();
            } else {
                if (countrySelector != null) {
                    final CountryService countryService = this.countryService;
                    final CountryModel restoredCountry = countryService.findCountry(countryService.getCache(), restoredCountryCode);
                    // set to restored country
                    countrySelector.setSelection(countryService.indexOfCountry(restoredCountry));
                }
            }
        } else {
            setDefaultCountry();
        }
    }

    public void copyFormToModel(Ticket ticket) {
        // StringUtils.capitalize uppercases only the first character, so "anna maria" becomes
        // "Anna maria".
        ticket.details.firstName = StringUtils.capitalize(firstNameInput.getText().toString());
        ticket.details.lastName = StringUtils.capitalize(lastNameInput.getText().toString());

        // set selected country
        final OfflineResourceService countriesCache = countryService;
        // The selected position indexes the country cache directly, which holds because populate
        // filled the selector from that same cache list.
        final int indexOfCountry = countrySelector.getSelectedItemPosition();

        final CountryModel country = (CountryModel) countriesCache.getCache().get(indexOfCountry);

        // applyCountry reads this alpha-2 code back from contact.phone to restore the selection.
        ticket.details.contact.phone = country.getAlpha2();

        // set details - street
        ticket.details.contact.firstName = StringUtils.capitalize(streetInput.getText().toString());
        // st.no.
        ticket.details.contact.lastName = streetNoInput.getText().toString();

        // Index 0 holds the zip and index 1 the city; they are stored in contact.email and
        // contact.address.
        final String[] zipAndCity = zipAndCityView.getZipAndCitySeparate();
        // set details - zip and city
        ticket.details.contact.email = zipAndCity[0];
        ticket.details.contact.address = StringUtils.capitalize(zipAndCity[1]);

        // set passenger type
        ticket.details.ageGroup = buyTicketUtilityService.calculatePassengerType(ticket);

        // The ticket becomes the model with every form field filled; the passenger type is
        // computed only after the other fields because it is given this filled ticket.
        this.model = ticket;
    }

    @Override
    public void onResult(Object params) {
        // Copies the current form into the delivered ticket, which then also becomes the model.
        final Ticket ticket = (Ticket) params;
        copyFormToModel(ticket);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A result whose fnshExt is true reruns validateAndContinue, and any other non-null result
        // is dropped; only a null intent reaches the superclass.
        if (intent != null) {
            final boolean finished = intent.getBooleanExtra("fnshExt", false);
            if (finished) {
                validateAndContinue();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, null);
        }
    }

    @Override
    public void onClick(View v) {
        // default sits on the continue case, so a click from any view using this listener
        // validates and continues.
        switch (v.getId()) {
            default:
            case R.id.btnContinuePersonal:
                validateAndContinue();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_buy_personal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.bindActivity(this);

        final Ticket ticket = (Ticket) model;

        // Views are looked up by id in the layout chosen by getLayoutId.
        firstNameLayout = findViewById(R.id.buyAboFirstName);
        lastNameLayout = findViewById(R.id.buyAboLasttName);
        zipAndCityView = findViewById(R.id.buyAboZipCode);
        streetLayout = findViewById(R.id.buyAboStreet);
        // st. no.
        final TextInputLayout streetNoLayout = findViewById(R.id.buyAboStreetNo);
        // bday
        birthDateLayout = findViewById(R.id.buyGenderBirthDate);

        countrySelector = findViewById(R.id.countriesAutoComplete);

        continueButton = findViewById(R.id.btnContinuePersonal);

        firstNameInput = findViewById(R.id.buyAboFirstNameEditText);
        lastNameInput = findViewById(R.id.buyAboLastNameEditText);
        streetInput = findViewById(R.id.buyAboStreetEditText);
        streetNoInput = findViewById(R.id.buyAboStreetNoEditText);
        birthDateInput = findViewById(R.id.buyGenderBirthDateInput);

        final Intent in = getIntent();

        final TitleAndMessageView titleAndMessageView =
                findViewById(R.id.titleAndMessagePersonalInfo);

        if (in != null) {
            // Title and message arrive as string resource ids; -1 means the extra is absent, and
            // the view then keeps its own text.
            final int title = in.getIntExtra("lakIujsma", -1);
            final int message = in.getIntExtra("AdjdaIIOksda", -1);

            if (title != -1) {
                titleAndMessageView.setTitle(titleAndMessageView.getContext().getString(title));
            }

            if (message != -1) {
                titleAndMessageView.setMessage(titleAndMessageView.getContext().getString(message));
            }
        }

        Intent intent = getIntent();

        if (intent != null) {
            // An optional resource id for the continue button label; a failure in setText is
            // logged instead of stopping onCreate.
            int extraTitle = intent.getIntExtra("extra_btn_title", -1);
            if (extraTitle != -1) {
                try {
                    continueButton.setText(extraTitle);
                } catch (Exception e) {
                    Log.w("PersonalInfoInput", "Failed to set text to button.");
                }
            }
        }

        final EditText cityInput = zipAndCityView.getCityInputLayout().getEditText();
        final EditText zipInput = zipAndCityView.getZipInputLayout().getEditText();
        // All remaining setup, including restoring the form and loading the lists, runs only when
        // both the zip and the city layouts expose an EditText.
        if (cityInput != null && zipInput != null) {
            cityInput.setTextColor(ColorUtils.getColor(this, R.color.primary_text));
            zipInput.setTextColor(ColorUtils.getColor(this, R.color.primary_text));


            // Restores the form from the model with the same field mapping that copyFormToModel
            // writes.
            if (ticket != null) {
                // restore state
                if (firstNameInput != null && lastNameInput != null) {
                    firstNameInput.setText(ticket.details.firstName);
                    lastNameInput.setText(ticket.details.lastName);
                }

                if (streetInput != null) {
                    streetInput.setText(ticket.details.contact.firstName);
                }

                if (streetNoInput != null) {
                    // st. no.
                    streetNoInput.setText(ticket.details.contact.lastName);
                }

                // zip and city
                final String zip = ticket.details.contact.email;
                final String city = ticket.details.contact.address;

                // Zip and city are rejoined with a space, so "8000" and "Zurich" give "8000
                // Zurich".
                zipAndCityView.setText(zip + " " + city);
            }

            if (countryService != null) {
                // setup selector
                final List<CountryModel> countries = countryService.getCache();
                // With countries cached, the selector is filled and the stored country applied at
                // once; otherwise both happen in the load callback, and a load error leaves the
                // selector unpopulated here.
                if (countries != null && countries.size() > 0) {
                    countrySelector.populate(countries, textService);
                    applyCountry(ticket);
                } else {
                    countryService.load(new ActivityBoundCallback(this) {
                        @Override
                        public void onError2(Throwable caught) {
                        }

                        @Override
                        public void onResult(Object obj) {
                            // The delivered list is ignored; populateCountries rereads the cache.
                            List<CountryModel> list = (List<CountryModel>) obj;
                            populateCountries();
                        }

                        public void populateCountries() {
                            countrySelector.populate(countryService.getCache(), textService);
                            applyCountry(ticket);
                        }
                    });
                }
            }

            if (postalCodeService != null) {

                final List<PostalCodeModel> postalCodes = postalCodeService.getCache();
                if (postalCodes != null && postalCodes.size() > 0) {
                    // Same pattern for the zip suggestions: the cache is used directly when
                    // filled, otherwise the load callback rereads it.
                    zipAndCityView.setZipCodes(postalCodeService.getCache());
                } else {
                    postalCodeService.load(new ActivityBoundCallback(this) {
                        @Override
                        public void onError2(Throwable caught) {
                        }

                        @Override
                        public void onResult(Object obj) {
                            List<PostalCodeModel> list = (List<PostalCodeModel>) obj;
                            applyZipCodes();
                        }

                        public void applyZipCodes() {
                            zipAndCityView.setZipCodes(postalCodeService.getCache());
                        }
                    });
                }
            }

            // lock zip and city input; the country stays selectable only for a zip not found in the cache
            if (requestCode != 2001 &&
                    requestCode != 2000) {

                cityInput.setEnabled(false);
                zipInput.setEnabled(false);

                // The secondary text color marks the disabled fields as read-only.
                cityInput.setTextColor(ColorUtils.getColor(this, R.color.secondary_text));
                zipInput.setTextColor(ColorUtils.getColor(this, R.color.secondary_text));

                // The lookup key is the zip and city text, lowercased and trimmed, as restored
                // from the ticket above.
                final boolean enabled = postalCodeService.findCompany(postalCodeService.getCache(),
                        zipAndCityView.getZipAndCityCodeLowerCaseTrimmed()) == null;

                if (countrySelector != null) {
                    countrySelector.setEnabled(enabled);
                }
            }

            if (birthDateInput != null) {
                if (requestCode == 2001 ||
                        requestCode == 2000) {
                    // Only these request codes show the birth date; other codes leave its
                    // visibility to the layout, and validateAndContinue skips a hidden field.
                    birthDateLayout.setVisibility(View.VISIBLE);
                    if (requestCode == 2001) {
                        // The date is restored only for 2001, which requires
                        // ticket.details.birthDate to be set; it is formatted through
                        // DateFormatter back into the text field.
                        if (ticket != null) {
                            // restore state - birthdate
                            final Calendar cal = Calendar.getInstance();
                            cal.setTime(ticket.details.birthDate);
                            final String birthDateText = DateFormatter.format(cal);
                            birthDateInput.setText(birthDateText);
                        }
                    }
                }

                birthDateInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Reruns the required check on each edit; the format and age checks wait
                        // for validateAndContinue.
                        DensityUtils.requireField(birthDateLayout, getString(R.string.required));
                    }
                });
            }
        }

    }
}
