/*
 * Wraps a receiver as a no-argument function; each invoke calls
 * GooglePayViewModel.startWalletRequest on it and returns Unit.
 */
package app.payment.googlepay;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class WalletRequestStartRef extends FunctionReferenceImpl implements Function0 {
	public WalletRequestStartRef(final Object receiver) {
		super(0, receiver, GooglePayViewModel.class, "startWalletRequest", "startWalletRequest()V", 0);
	}

	@Override
	public Unit invoke() {
		// The receiver must be a GooglePayViewModel or this cast throws.
		GooglePayViewModel.startWalletRequest((GooglePayViewModel) receiver);
		return Unit.INSTANCE;
	}
}
