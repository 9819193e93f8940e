/*
 * Callback that both back paths of BasePaymentActivity hand to popBackStackOrFinish. Invoking it
 * calls the activity's onFooterUpdate and returns Unit.
 */
package app.payment.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CloseActivityAction extends Lambda implements Function0 {
   public final BasePaymentActivity activity;

   public CloseActivityAction(BasePaymentActivity basePaymentActivity) {
      super(0);
      this.activity = basePaymentActivity;
   }

   @Override
   public Object invoke() {
      this.activity.onFooterUpdate();
      return Unit.INSTANCE;
   }
}
