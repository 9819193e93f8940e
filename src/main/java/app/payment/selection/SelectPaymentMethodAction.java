/*
 * Tap action that sets the shared PaymentRequest's method type to a fixed value and fires
 * selectionEvent. It leaves the saved-method selection and saveCard untouched, so those keep their
 * previous values.
 */
package app.payment.selection;

import app.payment.model.PaymentRequest;

import ch.datatrans.payment.paymentmethods.PaymentMethodType;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SelectPaymentMethodAction extends Lambda<Unit> implements Function0<Unit> {

    public final SelectionViewModel viewModel;
    public final PaymentMethodType type;

    @Override
    public Unit invoke() {
        final PaymentRequest paymentRequest = this.viewModel.model;
        paymentRequest.paymentMethodType = this.type;
        this.viewModel.selectionEvent.call(null);
        return Unit.INSTANCE;
    }

    public SelectPaymentMethodAction(SelectionViewModel viewModel, PaymentMethodType type) {
        super(0);
        this.viewModel = viewModel;
        this.type = type;
    }
}
