/*
 * When invoked, sets screenState to null and then passes the stored AuthorizationException to
 * errorEvent. Anything watching both sees the cleared state before it gets the error.
 */
package app.payment.authorization;

import ch.datatrans.payment.exception.AuthorizationException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AuthorizationFailureNotifier extends Lambda<Unit> implements Function0<Unit> {
   public final AuthorizationException exception;
   public final AuthorizationViewModel viewModel;

   public AuthorizationFailureNotifier(AuthorizationViewModel viewModel, AuthorizationException it) {
      super(0);
      this.viewModel = viewModel;
      this.exception = it;
   }

   @Override
   public Unit invoke() {
      this.viewModel.screenState.setValue(null);
      this.viewModel.errorEvent.setValue(this.exception);
      return Unit.INSTANCE;
   }
}
