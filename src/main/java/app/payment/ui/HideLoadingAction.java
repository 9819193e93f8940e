/*
 * Final step of the loading sequence: ShowStep3Action schedules it, and invoking it calls hide on
 * the LoadingView, then returns Unit.
 */
package app.payment.ui;

import ch.datatrans.payment.bottomsheet.LoadingView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class HideLoadingAction extends Lambda implements Function0 {
   public final LoadingView view;

   public HideLoadingAction(LoadingView view) {
      super(0);
      this.view = view;
   }

   @Override
   public Object invoke() {
      this.view.hide();
      return Unit.INSTANCE;
   }
}
