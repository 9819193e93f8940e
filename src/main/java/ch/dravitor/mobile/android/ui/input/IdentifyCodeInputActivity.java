/*
 * Collects an identification code, a birth date and a zip code for the service type held in the
 * model, checks them, and sends them off on a background executor. onCreate fills the zip dropdown
 * from the postal code cache, loading it when the cache is empty. It also sets a hint and a sample
 * image per service type and attaches watchers that toggle required-field errors while typing.
 * onClick strips the code and checks all three inputs so each field can show its own error. Only
 * when every check passes does it submit an IdentifyCallable, whose result goes to an
 * IdentifyResultHandler that holds the progress dialog.
 */
package ch.dravitor.mobile.android.ui.input;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.service.data.model.PostalCodeModel;
import ch.dravitor.mobile.android.ui.base.view.TitleAndMessageView;
import ch.dravitor.mobile.android.ui.input.view.BirthDayEditText;
import ch.dravitor.mobile.android.ui.input.view.ZipAutoCompleteView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.appcompat.app.AlertDialog;

import app.account.service.AccountService;
import app.async.HandlerFactory;
import app.async.future.ChainedFuture;
import app.async.future.ListeningExecutorBase;
import app.billing.store.PurchaseStore;
import app.camera.ServiceType;
import app.customer.serializer.CustomerStorage;
import app.identify.flow.IdentifyCodeStep;
import app.input.ui.IdentifyCallable;
import app.input.ui.IdentifyResultHandler;
import app.input.ui.InputActivityBase;
import app.inject.annotation.Inject;
import app.resource.PostalCodeService;
import app.season.IdentifyService;
import app.season.SynchronizeTask;
import app.ui.base.callback.ActivityBoundCallback;
import app.ui.util.DateFormats;
import app.ui.util.DialogUtils;
import app.ui.util.IdentifyCodeValidator;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class IdentifyCodeInputActivity extends InputActivityBase implements View.OnClickListener {
    @Inject
    public IdentifyCodeStep identificationProcess;
    @Inject
    public SynchronizeTask synchronizeService;
    @Inject
    public IdentifyService identifyService;
    @Inject
    public PurchaseStore purchaseStorage;
    @Inject
    public CustomerStorage personalDataStorage;
    @Inject(R.id.identifyGenderBirthDateInput)
    public BirthDayEditText identifyGenderBirthDateInput;
    @Inject(R.id.identifyZipInput)
    public ZipAutoCompleteView identifyZipInput;
    @Inject(R.id.identifyImageView)
    public ImageView identifyImageView;
    @Inject(R.id.identifyCodeInput)
    public TextInputEditText identifyCodeInput;
    @Inject(R.id.identifyCodeInputLayout)
    public TextInputLayout identifyCodeInputLayout;
    @Inject(R.id.identifyBirthDateInputLayout)
    public TextInputLayout identifyBirthDateInputLayout;
    @Inject(R.id.identifyZipInputLayout)
    public TextInputLayout identifyZipInputLayout;
    /**
     * Supplies both the executor that runs the identification job and the handler factory that
     * ChainedFuture uses to deliver its listener callback.
     */
    @Inject
    public ListeningExecutorBase dispatch;

    @Inject
    public AccountService customerSyncService;

    @Inject
    public PostalCodeService postalCodeService;

    @Inject(R.id.identifyTitleAndMessage)
    public TitleAndMessageView identifyTitleAndMessage;

    /**
     * Empty hook; onResult calls it after receiving a service type, so a result has no visible
     * effect here.
     */
    public void onDataReady() {
    }

    @Override
    public Serializable createDefaultModel() {
        // Used as the model when none is supplied; an ESR model selects the ESR pattern in onClick
        // and the ESR hint and image in onCreate, the same as any type without its own case.
        return ServiceType.ESR;
    }

    public final String editableToString(Editable editable) {
        // Maps a null Editable to an empty string so callers can pass getText() straight to
        // replace or StringUtils checks without a null test.
        return editable != null ? editable.toString() : "";
    }

    public void onZipAutoCompleteSelected(String item) {
        // Splits the chosen entry on single spaces and writes only the first token back into the
        // zip field; for "8000 Zurich" the field becomes "8000", while the remaining tokens are
        // rejoined with spaces.
        final String[] segments = item.split(" ");
        final String[] output = new String[2];
        output[0] = segments[0];
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < segments.length; i++) {
            sb.append(segments[i]).append(" ");
        }
        output[1] = sb.substring(0, sb.length() - 1);
        identifyZipInput.setText(output[0]);
    }

    public final void setZipCodes(List<PostalCodeModel> codes) {
        // A null list leaves the current adapter in place; otherwise each postal code is shown
        // through its toString, in list order, as a one-line dropdown row.
        if (codes != null) {
            String[] values = new String[codes.size()];
            for (int i = 0; i < codes.size(); i++) {
                values[i] = codes.get(i).toString();
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, values);
            this.identifyZipInput.setAdapter(adapter);
        }
    }

    @Override
    public void onResult(Object obj) {
        // The cast requires a ServiceType result; the value is not used further and control passes
        // to the empty onDataReady.
        ServiceType service = (ServiceType) obj;

        onDataReady();
    }

    @Override
    public void onClick(View v) {
        // Only the continue button triggers validation; clicks from other views do nothing here.
        if (v.getId() == R.id.identifyContinue) {
            String identifyCodeText = editableToString(identifyCodeInput.getText());
            // strip spaces AND dashes!
            identifyCodeText = identifyCodeText.replace(" ", "").replace("-", "");
            // valid starts from the code check and is only ever cleared afterwards, so a bad birth
            // date or an empty zip blocks submission even when the code passes.
            boolean valid;

            Date birthDay = null;

            // Each service type has its own code rule: SBB and SWISS_PASS share the SBB format
            // check, and any type without a case falls back to the ESR pattern.
            switch ((ServiceType) model) {
                case WEB_SHOP:
                    valid = IdentifyCodeValidator.matches(IdentifyCodeValidator.WEB_SHOP, identifyCodeText);
                    break;
                case SBB:
                case SWISS_PASS:
                    valid = IdentifyCodeValidator.isSbbFormat(identifyCodeText);
                    break;
                case ESR:
                    valid = IdentifyCodeValidator.matches(IdentifyCodeValidator.ESR, identifyCodeText);
                    break;
                case TNW:
                    valid = IdentifyCodeValidator.matches(IdentifyCodeValidator.TNW, identifyCodeText);
                    // TNW codes must also parse as a number strictly between 1000000 and 99000000;
                    // for example "12345678" passes, while "1000000" and "99000000" fail. A value
                    // too long for a long lands in the catch and counts as invalid.
                    if (valid) {
                        try {
                            long cardNumber = Long.parseLong(identifyCodeText);
                            valid = cardNumber < 99000000 && cardNumber > 1000000;
                        } catch (NumberFormatException nfe) {
                            valid = false;
                        }
                    }
                    break;
                default:
                    valid = IdentifyCodeValidator.matches(IdentifyCodeValidator.ESR, identifyCodeText);
            }

            if (!valid) {
                // Web shop codes are email addresses, so they get the email error text; every
                // other type gets the number error.
                identifyCodeInputLayout.setError(model == ServiceType.WEB_SHOP
                        ? getString(R.string.support_email_error_invalid)
                        : getString(R.string.identify_error_number));
            }

            String bday = editableToString(identifyGenderBirthDateInput.getText());

            // Parsing runs even when the code already failed, so all field errors appear together;
            // a parse failure marks the date field and clears valid.
            try {
                birthDay = DateFormats.parse(bday);
            } catch (ParseException | NumberFormatException pe) {
                identifyBirthDateInputLayout.setError(getString(R.string.invalid_date));
                valid = false;
            }

            String zipCode = editableToString(identifyZipInput.getText());

            // When StringUtils.isEmpty reports true for the zip text, the zip is flagged as required and
            // submission is blocked.
            if (StringUtils.isEmpty(zipCode)) {
                identifyZipInputLayout.setError(getString(R.string.required));
                valid = false;
            }

            if (valid) {
                // The stripped code, not the raw input, is what gets recorded and sent.
                setResultDate(identifyCodeText);
                // Not cancelable, so the dialog cannot be dismissed while the job runs; it is
                // handed to IdentifyResultHandler together with this activity.
                final AlertDialog dlg = DialogUtils.showProgressDialog(this, getString(R.string.transmitting));
                dlg.setCancelable(false);
                // birthDay was set by a successful parse at this point, because a failed parse
                // clears valid.
                final IdentifyCallable job = new IdentifyCallable(this, identifyCodeText, birthDay, zipCode);
                final ListeningExecutorService executor = dispatch.executor;
                final HandlerFactory handlerFactory = dispatch.handlerFactory;
                final ListenableFuture future = executor.submit(job);
                // The job runs on the shared executor, and ChainedFuture attaches the result
                // handler using the handler factory from the same dispatch object.
                new ChainedFuture<>(future, executor, handlerFactory).addListener(new IdentifyResultHandler(this, this, dlg));
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_identify_code_input;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound before any injected field is read below.
        App.bindActivity(this);
        // Cached codes fill the dropdown right away; otherwise the load callback rereads the cache
        // once it completes. A load error is ignored, which leaves the zip field without
        // suggestions.
        if (postalCodeService != null) {
            final List<PostalCodeModel> postalCodes = postalCodeService.getCache();
            if (postalCodes != null && postalCodes.size() > 0) {
                setZipCodes(postalCodeService.getCache());
            } else {
                postalCodeService.load(new ActivityBoundCallback(this) {
                    @Override
                    public void onError2(Throwable caught) {
                    }

                    @Override
                    public void onResult(Object obj) {
                        // The delivered list is not used; applyZipCodes reads the refreshed cache
                        // instead.
                        List<PostalCodeModel> list = (List<PostalCodeModel>) obj;
                        applyZipCodes();
                    }

                    public void applyZipCodes() {
                        IdentifyCodeInputActivity.this.setZipCodes(postalCodeService.getCache());
                    }
                });
            }
        }

        // Selecting a suggestion reduces the field to its zip token, as traced in
        // onZipAutoCompleteSelected.
        identifyZipInput.setOnZipAutoCompleteSelected(this::onZipAutoCompleteSelected);

        ServiceType service = (ServiceType) model;

        // Title and message are the same for every service type; only the hint and image below
        // vary.
        identifyTitleAndMessage.setTitle(getString(R.string.identify_title));

        identifyTitleAndMessage.setMessage(getString(R.string.global_enter_info_message));

        // setup hint & image
        switch (service) {
            // Each hint joins a header and an example as "header (hint)"; WEB_SHOP hides the
            // sample image because it expects an email.
            case SBB:
                identifyCodeInputLayout.setHint(String.format("%s (%s)", getString(R.string.sbb_message_header), getString(R.string.sbb_hint)));
                identifyImageView.setImageResource(R.drawable.sbb_hint_template);
                break;
            case SWISS_PASS:
                identifyCodeInputLayout.setHint(String.format("%s (%s)", getString(R.string.sbb_message_header), getString(R.string.swisspass_hint)));
                identifyImageView.setImageResource(R.drawable.swisspass_hint_template);
                break;
            case TNW:
                identifyCodeInputLayout.setHint(String.format("%s (%s)", getString(R.string.tnwid_message_header), getString(R.string.tnwid_hint)));
                identifyImageView.setImageResource(R.drawable.tnw_hint_template);
                break;
            case WEB_SHOP:
                identifyCodeInputLayout.setHint(String.format("%s (%s)", getString(R.string.registration_email_enter), getString(R.string.webshop_hint)));
                identifyImageView.setVisibility(View.GONE);
                break;
            default:
                identifyCodeInputLayout.setHint(String.format("%s (%s)", getString(R.string.esr_message_header), getString(R.string.esr_hint)));
                identifyImageView.setImageResource(R.drawable.esr_hint_template);
        }

        // Each watcher reruns on every edit, showing the required error while its field is empty
        // and clearing it once text is entered; format checks wait until onClick.
        identifyGenderBirthDateInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                final String birthDate = editableToString(identifyGenderBirthDateInput.getText());
                if (StringUtils.isEmpty(birthDate)) {
                    identifyBirthDateInputLayout.setError(getString(R.string.required));
                } else {
                    identifyBirthDateInputLayout.setError(null);
                }
            }
        });

        identifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                final String text = editableToString(identifyCodeInput.getText());
                // This check is the reverse of the birth date one: a true result from StringUtils.isNotEmpty clears
                // the error.
                if (StringUtils.isNotEmpty(text)) {
                    identifyCodeInputLayout.setError(null);
                } else {
                    identifyCodeInputLayout.setError(getString(R.string.required));
                }
            }
        });

        // Same rule for the zip field; an empty zip also blocks submission in onClick.
        identifyZipInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                final String text = editableToString(identifyZipInput.getText());
                if (StringUtils.isNotEmpty(text)) {
                    identifyZipInputLayout.setError(null);
                } else {
                    identifyZipInputLayout.setError(getString(R.string.required));
                }
            }
        });
    }
}
