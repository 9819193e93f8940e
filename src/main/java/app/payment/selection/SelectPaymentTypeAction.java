/*
 * Tap action that stores a fixed method type on the shared PaymentRequest and then fires the view
 * model's selectionEvent.
 */
package app.payment.selection;

import app.payment.model.PaymentRequest;

import ch.datatrans.payment.paymentmethods.PaymentMethodType;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SelectPaymentTypeAction extends Lambda<Unit> implements Function0<Unit> {

    public final SelectionViewModel viewModel;
    public final PaymentMethodType type;

    @Override
    public Unit invoke() {
        final PaymentRequest paymentRequest = this.viewModel.model;
        // The type is written before the event fires, so observers reacting to the event read the
        // new type.
        paymentRequest.paymentMethodType = this.type;
        this.viewModel.selectionEvent.call(null);
        return Unit.INSTANCE;
    }

    public SelectPaymentTypeAction(SelectionViewModel viewModel, PaymentMethodType type) {
        super(0);
        this.viewModel = viewModel;
        this.type = type;
    }
}
