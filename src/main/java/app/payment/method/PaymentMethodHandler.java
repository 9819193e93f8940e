/*
 * Contract for a payment method: its type, and a suspending availability check whose Boolean
 * result arrives through the continuation.
 */
package app.payment.method;

import ch.datatrans.payment.paymentmethods.PaymentMethodType;

import kotlin.coroutines.Continuation;

public interface PaymentMethodHandler {
	PaymentMethodType getPaymentMethodType();

	Object isAvailable(final Continuation<? super Boolean> continuation);
}
