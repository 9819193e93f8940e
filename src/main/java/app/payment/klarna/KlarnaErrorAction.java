/*
 * Deferred handler for a failed Klarna step: it clears the shown error state first, then fires
 * errorEvent with a TechnicalException wrapping the held cause.
 */
package app.payment.klarna;

import ch.datatrans.payment.exception.BackendException;
import ch.datatrans.payment.exception.TechnicalException;
import ch.datatrans.payment.paymentmethods.PaymentMethodType;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class KlarnaErrorAction extends Lambda<Unit> implements Function0<Unit> {
	public final Exception cause;
	public final KlarnaViewModel viewModel;

	public KlarnaErrorAction(final KlarnaViewModel viewModel, final Exception cause) {
		super(0);
		this.viewModel = viewModel;
		this.cause = cause;
	}

	@Override
	public Unit invoke() {
		this.viewModel.paymentResult.setValue(null);
		final Exception e = this.cause;
		// The transaction id comes from a BackendException cause, so id "T1" gives "T1"; any other
		// cause, or a null id, falls back to the order number.
		String s = (e instanceof BackendException) ? ((BackendException) e).getTransactionId() : null;
		if (null == s) {
			s = this.viewModel.transactionModel.orderNumber;
		}
		this.viewModel.errorEvent.setValue(new TechnicalException(
				"An unexpected error occurred", this.cause, PaymentMethodType.KLARNA, s));
		return Unit.INSTANCE;
	}
}
