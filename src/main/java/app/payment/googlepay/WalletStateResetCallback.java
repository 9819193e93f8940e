package app.payment.googlepay;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Passes null to cancelEvent first, then to walletResultEvent, on the held view model.
 */
public final class WalletStateResetCallback extends Lambda<Unit> implements Function0<Unit> {
	public final GooglePayViewModel viewModel;

	public WalletStateResetCallback(final GooglePayViewModel viewModel) {
		super(0);
		this.viewModel = viewModel;
	}

	@Override
	public Unit invoke() {
		viewModel.cancelEvent.setValue(null);
		viewModel.walletResultEvent.setValue(null);
		return Unit.INSTANCE;
	}
}
