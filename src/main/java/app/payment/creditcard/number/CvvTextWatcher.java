package app.payment.creditcard.number;

import android.text.Editable;
import android.text.TextWatcher;

import app.creditcard.flow.CardEntryViewModel;
import kotlin.text.StringsKt;

/** Copies a CVV that autofill put into the hidden CVV field into the card entry. */
public final class CvvTextWatcher implements TextWatcher {
    public final CreditCardNumberFragment fragment;

    public CvvTextWatcher(CreditCardNumberFragment fragment) {
        this.fragment = fragment;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        // Only digits are taken; other text leaves the CVV as it is.
        String cvv = String.valueOf(s);
        if (!cvv.isEmpty() && StringsKt.toIntOrNull(cvv) != null) {
            CardEntryViewModel paymentViewModel = fragment.getPaymentViewModel();
            paymentViewModel.cardNumberInput.setCvv(cvv);
        }
    }
}
