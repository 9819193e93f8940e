package app.payment.authorization;

import app.payment.model.PaymentRequest;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Invoking it hands null to screenState and calls authorize again with the stored request, so each
 * invocation starts another authorization.
 */
public final class ShowErrorDialogAction extends Lambda implements Function0 {
   public final PaymentRequest request;
   public final AuthorizationViewModel viewModel;

   public ShowErrorDialogAction(AuthorizationViewModel viewModel, PaymentRequest failure) {
      super(0);
      this.viewModel = viewModel;
      this.request = failure;
   }

   @Override
   public Object invoke() {
      this.viewModel.screenState.i(null);
      this.viewModel.authorize(this.request);
      return Unit.INSTANCE;
   }
}
