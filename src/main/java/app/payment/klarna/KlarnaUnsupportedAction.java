/*
 * Error action built when the payment request carries a pending payment: it clears paymentResult,
 * then fires errorEvent with a TechnicalException saying a saved Klarna method cannot be
 * registered, tagged with the order number.
 */
package app.payment.klarna;

import ch.datatrans.payment.exception.TechnicalException;
import ch.datatrans.payment.paymentmethods.PaymentMethodType;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class KlarnaUnsupportedAction extends Lambda<Unit> implements Function0<Unit> {
	public final KlarnaViewModel viewModel;

	public KlarnaUnsupportedAction(final KlarnaViewModel viewModel) {
		super(0);
		this.viewModel = viewModel;
	}

	@Override
	public Unit invoke() {
		this.viewModel.paymentResult.setValue(null);
		this.viewModel.errorEvent.setValue(new TechnicalException("Registering a Klarna saved payment method is not supported.", null, PaymentMethodType.KLARNA, this.viewModel.transactionModel.orderNumber));
		return Unit.INSTANCE;
	}
}
