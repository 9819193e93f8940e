package app.payment.ui;

import ch.datatrans.payment.exception.TechnicalException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Hands null to errorModel, then the stored exception to failureEvent. The same exception
 * instance is reused on every invoke.
 */
public final  class TechnicalErrorAction extends Lambda implements Function0 {
   public final TechnicalException exception;
   public final TransactionViewModel viewModel;

   public TechnicalErrorAction(TransactionViewModel viewModel, TechnicalException it) {
      super(0);
      this.viewModel = viewModel;
      this.exception = it;
   }

   @Override
   public Object invoke() {
      viewModel.errorModel.setValue(null);
      viewModel.failureEvent.setValue(exception);
      return Unit.INSTANCE;
   }
}
