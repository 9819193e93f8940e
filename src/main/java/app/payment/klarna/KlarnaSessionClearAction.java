/*
 * Clears paymentResult, whose null the fragment turns into clearError, then fires resetEvent,
 * which the fragment answers by asking PaymentViewModel to go back.
 */
package app.payment.klarna;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class KlarnaSessionClearAction extends Lambda<Unit> implements Function0<Unit> {
	public final KlarnaViewModel viewModel;

	public KlarnaSessionClearAction(final KlarnaViewModel viewModel) {
		super(0);
		this.viewModel = viewModel;
	}

	@Override
	public Unit invoke() {
		this.viewModel.paymentResult.setValue(null);
		this.viewModel.resetEvent.setValue(null);
		return Unit.INSTANCE;
	}
}
