/*
 * Tap action for a Boncard row: it writes the chosen method type and Boncard variant into the
 * shared PaymentRequest, then fires the view model's selectionEvent.
 */
package app.payment.selection;

import app.payment.model.PaymentRequest;

import ch.datatrans.payment.paymentmethods.PaymentMethodType;
import ch.datatrans.payment.paymentmethods.boncard.BoncardType;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SelectBoncardAction extends Lambda<Unit> implements Function0<Unit> {

    public final SelectionViewModel viewModel;
    public final PaymentMethodType type;
    public final BoncardType boncardType;

    @Override
    public Unit invoke() {
        final PaymentRequest paymentRequest = this.viewModel.model;
        // Both fields are written before the event fires, so an observer reading the request on
        // the event sees the type and variant as a pair.
        paymentRequest.paymentMethodType = this.type;
        paymentRequest.boncardType = this.boncardType;
        this.viewModel.selectionEvent.call(null);
        return Unit.INSTANCE;
    }

    public SelectBoncardAction(SelectionViewModel viewModel, PaymentMethodType type, BoncardType boncardType) {
        super(0);
        this.viewModel = viewModel;
        this.type = type;
        this.boncardType = boncardType;
    }
}
