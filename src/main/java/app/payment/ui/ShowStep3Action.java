/*
 * Moves the LoadingView to STEP3 and schedules HideLoadingAction with the same stepDuration, so
 * the step after STEP3 hides the view.
 */
package app.payment.ui;

import ch.datatrans.payment.bottomsheet.LoadingView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ShowStep3Action extends Lambda implements Function0 {
   public final LoadingView view;

   public ShowStep3Action(LoadingView view) {
      super(0);
      this.view = view;
   }

   @Override
   public Object invoke() {
      view.setStep(LoadingView.Step.STEP3);
      LoadingView loadingView = view;
      LoadingView.scheduleStep(loadingView, loadingView.stepDuration, new HideLoadingAction(loadingView));
      return Unit.INSTANCE;
   }
}
