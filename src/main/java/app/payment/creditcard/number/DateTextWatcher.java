package app.payment.creditcard.number;

import kotlin.text.StringsKt;
import android.text.Editable;
import android.text.TextWatcher;

import app.creditcard.flow.CardEntryViewModel;

public final class DateTextWatcher implements TextWatcher {

    public final CreditCardNumberFragment fragment;

    public DateTextWatcher(CreditCardNumberFragment fragment) {
        this.fragment = fragment;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        // Read date
        String date = String.valueOf(s);
        // Only four-character text that parses as a number is stored. Any other text leaves
        // the date as it is. Month and year ranges are checked later by isValid.
        if (date.length() == 4 && StringsKt.toIntOrNull(date) != null) {
            CardEntryViewModel paymentViewModel = fragment.getPaymentViewModel();
            paymentViewModel.expiryDateInput.setDate(date);
        }
    }
}
