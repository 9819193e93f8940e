/*
 * When invoked, clears the transaction's errorModel and reports a TechnicalException on
 * failureEvent. The clear takes effect at once through setValue, while postValue delivers the
 * failure on a later main-thread pass.
 */
package app.payment.ui;

import ch.datatrans.payment.exception.TechnicalException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class NoPaymentMethodAction extends Lambda implements Function0 {
   public final TransactionViewModel viewModel;

   public NoPaymentMethodAction(TransactionViewModel viewModel) {
      super(0);
      this.viewModel = viewModel;
   }

   @Override
   public Object invoke() {
      this.viewModel.errorModel.setValue(null);
      // Only the message is given; the other three constructor arguments are null.
      this.viewModel.failureEvent.postValue(new TechnicalException("No payment method available", null, null, null));
      return Unit.INSTANCE;
   }
}
