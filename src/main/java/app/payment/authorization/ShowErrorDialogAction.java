/*
 * Invoking it sets screenState to null and then hands the stored PaymentRequest back to the view
 * model's authorize. Each call starts a fresh authorization attempt.
 */
package app.payment.authorization;

import app.payment.model.PaymentRequest;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ShowErrorDialogAction extends Lambda<Unit> implements Function0<Unit> {
   public final PaymentRequest request;
   public final AuthorizationViewModel viewModel;

   public ShowErrorDialogAction(AuthorizationViewModel viewModel, PaymentRequest failure) {
      super(0);
      this.viewModel = viewModel;
      this.request = failure;
   }

   @Override
   public Unit invoke() {
      this.viewModel.screenState.setValue(null);
      this.viewModel.authorize(this.request);
      return Unit.INSTANCE;
   }
}
