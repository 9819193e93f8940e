/*
 * Zero-argument function that reports a PayPal authentication failure to its PairingViewModel. It
 * clears paymentParameters, then posts an AuthenticationException wrapping the error to
 * errorEvent. The fragment forwards that exception to the transaction model.
 */
package payment.ui;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import ch.datatrans.payment.exception.AuthenticationException;
import ch.datatrans.payment.exception.BackendException;
import ch.datatrans.payment.paymentmethods.PaymentMethodType;

public final class PayPalAuthFailure extends Lambda implements Function0 {
    public final Exception $error;
    public final PairingViewModel this$0;

    public PayPalAuthFailure(PairingViewModel pairingViewModel, Exception exc) {
        super(0);
        this.this$0 = pairingViewModel;
        this.$error = exc;
    }

    @Override
    public Object invoke() {
        String str;
        // Clearing first means the fragment clears any shown error before the failure is reported.
        this.this$0.paymentParameters.setValue(null);
        Exception exc = this.$error;
        BackendException backendException = null;
        if (exc instanceof BackendException) {
            backendException = (BackendException) exc;
        }
        // Prefer the backend's transaction id, fall back to the request's own.
        if (backendException == null || (str = backendException.getTransactionId()) == null) {
            str = this.this$0.transactionModel.orderNumber;
        }
        this.this$0.errorEvent.setValue(new AuthenticationException(this.$error, PaymentMethodType.PAY_PAL, str));
        return Unit.INSTANCE;
    }
}
