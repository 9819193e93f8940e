/*
 * Error model with a resource-id message and one retry callback, which must be non-null and is
 * stored in isRetriesOn.
 */
package app.payment.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class RetryErrorModel extends ErrorModel {
   public final Function0<Unit> isRetriesOn;

   public RetryErrorModel(int code, int messageId, Function0<Unit> retryAction) {
      super(code, messageId, null);
      Intrinsics.checkNotNullParameter(retryAction, "retryAction");
      this.isRetriesOn = retryAction;
   }
}
