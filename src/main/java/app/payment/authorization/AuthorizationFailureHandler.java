/*
 * Callback that, when invoked, first sets the view model's screenState to null and then emits the
 * stored AuthorizationException on errorEvent. Because of this order, the screen state is cleared
 * before the error is reported.
 */
package app.payment.authorization;

import ch.datatrans.payment.exception.AuthorizationException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final  class AuthorizationFailureHandler extends Lambda<Unit> implements Function0<Unit> {
   public final AuthorizationException exception;
   public final AuthorizationViewModel viewModel;

   public AuthorizationFailureHandler(AuthorizationViewModel viewModel, AuthorizationException it) {
      super(0);
      this.viewModel = viewModel;
      this.exception = it;
   }

   @Override
   public Unit invoke() {
      // Clearing comes first so that anything reacting to errorEvent already sees the cleared
      // screenState.
      viewModel.screenState.setValue(null);
      viewModel.errorEvent.setValue(exception);
      return Unit.INSTANCE;
   }
}
