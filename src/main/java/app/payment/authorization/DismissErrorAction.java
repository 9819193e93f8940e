/*
 * When invoked, clears screenState and calls authorize again with the stored PaymentRequest. Each
 * invoke therefore starts another authorization of that same request.
 */
package app.payment.authorization;

import app.payment.model.PaymentRequest;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DismissErrorAction extends Lambda<Unit> implements Function0<Unit> {
   public final PaymentRequest request;
   public final AuthorizationViewModel viewModel;

   public DismissErrorAction(AuthorizationViewModel viewModel, PaymentRequest failure) {
      super(0);
      this.viewModel = viewModel;
      this.request = failure;
   }

   @Override
   public Unit invoke() {
      this.viewModel.screenState.setValue(null);
      // The request comes from the constructor argument, so every retry reuses the original
      // PaymentRequest unchanged.
      this.viewModel.authorize(this.request);
      return Unit.INSTANCE;
   }
}
