/*
 * Normalises each edit of the expiry field and stores the result in the date model and dateText,
 * then runs error or completion handling and refreshes form validity.
 */
package app.payment.carddetails;

import android.text.Editable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ExpiryInputWatcher extends Lambda implements Function1 {
    public final CreditCardDateFragment owner;

    public ExpiryInputWatcher(CreditCardDateFragment fragment) {
        super(1);
        this.owner = fragment;
    }

    @Override
    public Object invoke(Object obj) {
        Editable editable = (Editable) obj;
        CardDetailsViewModel viewModel = this.owner.getViewModel();
        // Runs only when the edited text differs from dateText.getValue().
        if (!Intrinsics.areEqual(String.valueOf(editable), viewModel.dateText.getValue())) {
            // A first digit other than 0 or 1 can only be a one-digit month, so a zero is
            // prepended: "5" becomes "05".
            if (editable.length() == 1 && editable.charAt(0) != '1' && editable.charAt(0) != '0') {
                editable.insert(0, "0");
            }
            // A 1 followed by 3 or more would make month 13 or above, so "14" is cut back to "1".
            if (editable.length() == 2 && editable.charAt(0) == '1' && Intrinsics.compare(editable.charAt(1), (int) '3') >= 0) {
                editable.delete(1, 2);
            }
            // A third character stays only if some final digit from 0 to 9 can still complete a
            // valid date.
            if (editable.length() == 3 && !viewModel.isPartialDateValid(editable)) {
                editable.delete(2, 3);
            }
            if (editable.length() == 4 && !viewModel.isPartialDateValid(editable)) {
                editable.delete(3, 4);
            }
            // The model is set before emitErrors and updateFormValidity, which both read it.
            viewModel.dateModel.setDate(editable.toString());
            viewModel.dateText.setValue(editable.toString());
            if (viewModel.dateModel.isValid()) {
                viewModel.emitErrors(false);
            }
            viewModel.updateFormValidity();
        }
        return Unit.INSTANCE;
    }
}
