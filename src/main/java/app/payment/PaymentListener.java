package app.payment;

import app.payment.alias.model.PaymentAlias;

/**
 * Callbacks for the result of a payment transaction.
 */
public interface PaymentListener {

	/**
	 * Called when a payment information was saved during the transaction.
	 *
	 * @param alias The saved payment alias, or {@code null} when none was returned.
	 */
	public void onPaymentSaved(final String orderId, PaymentAlias alias);

	/**
	 * Show an eventual error message.
	 *
	 * @param message   The error message.
	 * @param allowRetry {@code true} when retry is allowed.
	 */
	public void showError(final String orderId, final String message,
			final boolean allowRetry);

	/**
	 * Show an information message.
	 *
	 * @param message The information message.
	 */
	public void showInfo(final String orderId, final String message);

}
