/*
 * Handles each edit of the CVV field: when the text differs from cvvText, it stores it in the CVV
 * model and cvvText, runs error or completion handling once the CVV is full length, then refreshes
 * form validity.
 */
package app.payment.carddetails;

import android.text.Editable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CvvInputWatcher extends Lambda implements Function1 {
    public final CreditCardDateFragment owner;

    public CvvInputWatcher(CreditCardDateFragment fragment) {
        super(1);
        this.owner = fragment;
    }

    @Override
    public Object invoke(Object obj) {
        Editable editable = (Editable) obj;
        CardDetailsViewModel viewModel = this.owner.getViewModel();
        if (!Intrinsics.areEqual(String.valueOf(editable), viewModel.cvvText.getValue())) {
            viewModel.cvvModel.setCvv(editable.toString());
            viewModel.cvvText.setValue(editable.toString());
            // With a full CVV, emitErrors(false) fires completedEvent if the date is valid, or
            // otherwise may fire dateErrorEvent.
            if (viewModel.cvvModel.isCvvComplete()) {
                viewModel.emitErrors(false);
            }
            viewModel.updateFormValidity();
        }
        return Unit.INSTANCE;
    }
}
