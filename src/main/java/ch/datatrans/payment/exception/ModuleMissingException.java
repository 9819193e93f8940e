package ch.datatrans.payment.exception;

import ch.datatrans.payment.paymentmethods.PaymentMethodType;

/** A payment method was requested whose module is not part of this app. */
public final class ModuleMissingException extends RuntimeException {
    public final PaymentMethodType paymentMethodType;

    public ModuleMissingException(PaymentMethodType paymentMethodType) {
        super("The module for " + paymentMethodType + " is not available.");
        this.paymentMethodType = paymentMethodType;
    }
}
