package app.payment.carddetails;

import ch.datatrans.payment.creditcard.PlaceholderTextField;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.creditcard.flow.CardEntryViewModel;
import app.payment.ui.PaymentViewModel;
import app.util.CommonUtilsKt;
import ch.datatrans.payment.R;
import ch.datatrans.payment.paymentmethods.Card;
import ch.datatrans.payment.paymentmethods.CardExpiryDate;
import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Reflection;

/**
 * Second step of the card entry: the expiry date and the CVV. The confirm button hands the
 * complete card to the card entry model of the parent fragment.
 */
public final class CreditCardDateFragment extends Fragment {
    public final Lazy entryViewModel = CommonUtilsKt.viewModelLazy(this,
            Reflection.getOrCreateKotlinClass(CardEntryViewModel.class),
            () -> requireParentFragment().getViewModelStore(),
            () -> requireParentFragment().getDefaultViewModelProviderFactory());
    public final Lazy viewModel = CommonUtilsKt.viewModelLazy(this,
            Reflection.getOrCreateKotlinClass(CardDetailsViewModel.class),
            this::getViewModelStore,
            () -> new CardDetailsViewModelFactory(getEntryViewModel().expiryDateInput,
                    getEntryViewModel().cardNumberInput, false));
    public final Lazy toolbarViewModel = CommonUtilsKt.viewModelLazy(this,
            Reflection.getOrCreateKotlinClass(PaymentViewModel.class),
            () -> requireActivity().getViewModelStore(),
            () -> requireActivity().getDefaultViewModelProviderFactory());

    public EditText dateInput;
    public EditText cvvInput;
    public Button confirmButton;

    public final CardEntryViewModel getEntryViewModel() {
        return (CardEntryViewModel) entryViewModel.getValue();
    }

    public final CardDetailsViewModel getViewModel() {
        return (CardDetailsViewModel) viewModel.getValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dtpl_credit_card_date_fragment, container, false);
        dateInput = view.findViewById(R.id.credit_card_date_input);
        cvvInput = view.findViewById(R.id.credit_card_cvv_input);
        confirmButton = view.findViewById(R.id.confirm_button);
        dateInput.addTextChangedListener(afterChange(new ExpiryInputWatcher(this)));
        cvvInput.addTextChangedListener(afterChange(new CvvInputWatcher(this)));
        confirmButton.setOnClickListener(button -> confirm());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        CardEntryViewModel entry = getEntryViewModel();
        CardDetailsViewModel details = getViewModel();
        PaymentViewModel.showToolbarTitle((PaymentViewModel) toolbarViewModel.getValue(),
                getString(R.string.credit_card_date_input_title), false, null, 6);
        cvvInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(entry.cardNumberInput.cvvLength)});
        cvvInput.setVisibility(entry.cardNumberInput.cvvLength > 0 ? View.VISIBLE : View.GONE);
        details.dateText.observe(getViewLifecycleOwner(), text -> setIfChanged(dateInput, text));
        details.cvvText.observe(getViewLifecycleOwner(), text -> setIfChanged(cvvInput, text));
        details.dateErrorEvent.observe(getViewLifecycleOwner(), unit -> dateInput.setError(getString(R.string.invalid_expiry_date)));
        details.cvvErrorEvent.observe(getViewLifecycleOwner(), unit -> cvvInput.setError(getString(R.string.incomplete_cvv)));
        entry.messages.observe(getViewLifecycleOwner(), label -> CommonUtilsKt.setUiText(confirmButton, label));
    }

    /** Hands on the card once date and CVV are valid; otherwise shows what is missing. */
    private void confirm() {
        CardDetailsViewModel details = getViewModel();
        if (!Boolean.TRUE.equals(details.isFormValid.getValue())) {
            details.emitErrors(true);
            return;
        }
        CardEntryViewModel entry = getEntryViewModel();
        CreditCardDateModel date = details.dateModel;
        String cvv = details.cvvModel.cvv;
        entry.cvv.setValue(cvv);
        // the date is typed as MMYY; the card keeps the full year, as the saved aliases do
        entry.card.setValue(new Card(entry.formState.cardType.singleMethod, entry.formState.number,
                new CardExpiryDate(date.getMonth(), 2000 + date.getYear()), cvv));
    }

    private static void setIfChanged(EditText input, String text) {
        if (text != null && !text.equals(input.getText().toString())) {
            input.setText(text);
            input.setSelection(text.length());
        }
    }

    private static TextWatcher afterChange(Function1<Editable, Unit> watcher) {
        return PlaceholderTextField.afterChange(watcher);
    }
}
