/*
 * Error model that adds a dismissAction to the code and message; on tablets BasePaymentActivity
 * runs that action immediately instead of showing the error. The int constructor wraps a string
 * resource id in a ResourceString.
 */
package app.payment.ui;

import app.net.ResourceString;
import app.net.StringResolver;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final  class ErrorMessageModel extends ErrorModel {
   public final Function0<Unit> dismissAction;

   public ErrorMessageModel(int code, StringResolver message, Function0<Unit> dismissAction) {
      super(code, message, null);
      Intrinsics.checkNotNullParameter(message, "message");
      Intrinsics.checkNotNullParameter(dismissAction, "dismissAction");
      this.dismissAction = dismissAction;
   }

   public ErrorMessageModel(int code, int messageId, Function0<Unit> dismissAction) {
      this(code, (StringResolver)(new ResourceString(messageId)), dismissAction);
   }
}
