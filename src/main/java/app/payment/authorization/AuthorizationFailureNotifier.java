package app.payment.authorization;

import ch.datatrans.payment.exception.AuthorizationException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Same two calls as AuthorizationFailureHandler, in the same order: screenState gets null first,
 * then errorEvent gets the stored exception.
 */
public final class AuthorizationFailureNotifier extends Lambda implements Function0 {
   public final AuthorizationException exception;
   public final AuthorizationViewModel viewModel;

   public AuthorizationFailureNotifier(AuthorizationViewModel viewModel, AuthorizationException it) {
      super(0);
      this.viewModel = viewModel;
      this.exception = it;
   }

   @Override
   public Object invoke() {
      this.viewModel.screenState.i(null);
      this.viewModel.errorEvent.i(this.exception);
      return Unit.INSTANCE;
   }
}
