package app.payment.klarna;

import com.klarna.mobile.sdk.api.payments.KlarnaPaymentViewCallback;

/**
 * Registered on the Klarna payment view in onKlarnaSessionReady.
 */
public final class KlarnaPaymentCallback implements KlarnaPaymentViewCallback {
	public KlarnaPaymentCallback(final KlarnaPaymentFragment fragment) {
	}
}
