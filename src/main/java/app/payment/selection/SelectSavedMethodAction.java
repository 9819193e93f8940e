/*
 * Tap action for a saved-method row: it records the saved method on the shared PaymentRequest,
 * sets saveCard to true, then fires selectionEvent. It does not assign paymentMethodType itself.
 */
package app.payment.selection;

import app.payment.model.PaymentRequest;

import ch.datatrans.payment.paymentmethods.SavedPaymentMethod;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SelectSavedMethodAction extends Lambda implements Function0 {

    public final SelectionViewModel viewModel;
    public final SavedPaymentMethod savedMethod;

    @Override
    public Object invoke() {
        this.viewModel.model.setSelectedSavedMethod(this.savedMethod);
        final PaymentRequest model = this.viewModel.model;
        // saveCard is turned on here and turned off again by the other-methods action in
        // SavedMethodSelectionFragment.
        model.saveCard = true;
        this.viewModel.selectionEvent.call(null);
        return Unit.INSTANCE;
    }

    public SelectSavedMethodAction(SelectionViewModel viewModel, SavedPaymentMethod savedMethod) {
        super(0);
        this.viewModel = viewModel;
        this.savedMethod = savedMethod;
    }
}
