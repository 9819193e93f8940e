/*
 * Runs as a no-argument callback that reports a failed authentication for the credit card flow. It
 * first clears the view model's current error, then emits an AuthenticationException on
 * transactionErrorEvent, and FlowFragment forwards that exception to
 * TransactionViewModel.onTransactionError.
 */
package app.creditcard.flow;

import ch.datatrans.payment.exception.AuthenticationException;
import ch.datatrans.payment.exception.TransactionException;
import ch.datatrans.payment.paymentmethods.PaymentMethodType;

import app.net.SingleLiveEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AuthenticationFailureAction extends Lambda<Unit> implements Function0<Unit> {
  public final CreditCardFlowViewModel processModel;
  public final Exception exception;
  public final String message;

  public AuthenticationFailureAction(CreditCardFlowViewModel creditCardFlowViewModel, Exception exc, String str) {
    super(0);
    this.processModel = creditCardFlowViewModel;
    this.exception = exc;
    this.message = str;
  }

  @Override
  public Unit invoke() {
    this.processModel.errorEvent.setValue(null);
    SingleLiveEvent<TransactionException> singleLiveEvent = this.processModel.transactionErrorEvent;
    Exception exc = this.exception;
    PaymentMethodType paymentMethodType = this.processModel.paymentRequest.paymentMethodType;
    // Throws if the payment request has no payment method type, so the exception is never built
    // without one.
    Intrinsics.checkNotNull(paymentMethodType);
    String str = this.message;
    singleLiveEvent.setValue(new AuthenticationException(exc, paymentMethodType, str));
    return Unit.INSTANCE;
  }
}
