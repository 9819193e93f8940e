/*
 * Three payment method kinds; the constants carry no data or behaviour.
 */
package app.payment.method;

public enum PaymentMethodKind {
	EXTERNAL_WEB_PROCESS,
	CREDIT_CARD,
	REQUIRES_APP_CALLBACK_SCHEME,
}
