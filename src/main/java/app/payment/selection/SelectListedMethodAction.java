/*
 * Tap action that takes the method type at a fixed index of a list, stores it on the shared
 * PaymentRequest and fires selectionEvent.
 */
package app.payment.selection;

import app.payment.model.PaymentRequest;

import ch.datatrans.payment.paymentmethods.PaymentMethodType;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SelectListedMethodAction extends Lambda<Unit> implements Function0<Unit> {

    public final SelectionViewModel viewModel;
    public final List<PaymentMethodType> methods;
    public final int index;

    @Override
    public Unit invoke() {
        final PaymentRequest paymentRequest = this.viewModel.model;
        // The list is kept by reference and indexed only on tap, so the type chosen is whatever
        // sits at index at tap time. An index outside the list throws here, not at construction.
        paymentRequest.paymentMethodType = this.methods.get(this.index);
        this.viewModel.selectionEvent.call(null);
        return Unit.INSTANCE;
    }

    public SelectListedMethodAction(SelectionViewModel viewModel, List<? extends PaymentMethodType> methods, int index) {
        super(0);
        this.viewModel = viewModel;
        this.methods = (List<PaymentMethodType>)methods;
        this.index = index;
    }
}
