package ch.datatrans.payment.exception;

import ch.datatrans.payment.paymentmethods.PaymentMethodType;

/** The MELRIVEL wallet app needed for the payment is not installed. */
public final class MELRIVELNotInstalledException extends TransactionException {
    public MELRIVELNotInstalledException() {
        super("The MELRIVEL app is not installed.", null, PaymentMethodType.MELRIVEL, null);
    }
}
