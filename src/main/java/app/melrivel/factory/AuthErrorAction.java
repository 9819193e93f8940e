/*
 * Turns a failed wallet request into an error event on the shared SamsungPayViewModel. It first
 * clears the view model's error model. It then posts a TransactionException on errorEvent, where
 * SamsungPayFragment forwards it to the TransactionViewModel.
 */
package app.melrivel.factory;

import app.net.SingleLiveEvent;

import ch.datatrans.payment.exception.AuthenticationException;
import ch.datatrans.payment.exception.BackendException;
import ch.datatrans.payment.exception.TransactionException;
import ch.datatrans.payment.paymentmethods.PaymentMethodType;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AuthErrorAction extends Lambda implements Function0 {
    public final SamsungPayViewModel viewModel;
    public final Exception exception;

    public AuthErrorAction(SamsungPayViewModel viewModel, Exception exception) {
        super(0);
        this.viewModel = viewModel;
        this.exception = exception;
    }

    @Override
    public final Object invoke() {
        // Posting null here makes the fragment's errorModel observer clear any shown error before
        // the failure is reported.
        viewModel.errorModel.setValue(null);
        SingleLiveEvent<TransactionException> singleLiveEvent = this.viewModel.errorEvent;
        Exception exception = this.exception;
        TransactionException transactionErrorException;
        // A TransactionException is forwarded unchanged; any other exception is wrapped in an
        // AuthenticationException tagged SAMSUNG_PAY.
        if (exception instanceof TransactionException) {
            transactionErrorException = (TransactionException) exception;
        } else {
            BackendException backendException = exception instanceof BackendException ? (BackendException) exception : null;
            String transactionId = backendException == null ? null : backendException.getTransactionId();
            // The transaction id comes from a BackendException when it carries one. Otherwise,
            // including for every non-backend exception, the payment request's order number is
            // used.
            if (transactionId == null) {
                transactionId = this.viewModel.paymentRequest.orderNumber;
            }
            transactionErrorException = new AuthenticationException(this.exception, PaymentMethodType.SAMSUNG_PAY, transactionId);
        }
        singleLiveEvent.setValue(transactionErrorException);
        return Unit.INSTANCE;
    }
}
