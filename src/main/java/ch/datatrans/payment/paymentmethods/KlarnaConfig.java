package ch.datatrans.payment.paymentmethods;

/** Klarna settings of a transaction; none are needed beyond its presence. */
public final class KlarnaConfig {
}
