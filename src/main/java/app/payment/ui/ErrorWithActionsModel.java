/*
 * Error model with a resource-id message and two callbacks, one for retrying and one for
 * cancelling. Both are checked for null before they are stored, so each one can be invoked without
 * a null check.
 */
package app.payment.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ErrorWithActionsModel extends ErrorModel {
   public final Function0<Unit> retryAction;
   public final Function0<Unit> cancelAction;

   public ErrorWithActionsModel(int code, int messageId, Function0<Unit> retryAction, Function0<Unit> cancelAction) {
      super(code, messageId, null);
      Intrinsics.checkNotNullParameter(retryAction, "retryAction");
      Intrinsics.checkNotNullParameter(cancelAction, "cancelAction");
      this.retryAction = retryAction;
      this.cancelAction = cancelAction;
   }
}
