/*
 * Moves the LoadingView to STEP2 and schedules ShowStep3Action with the view's stepDuration. This
 * starts the chain STEP2, then STEP3, then hide.
 */
package app.payment.ui;

import ch.datatrans.payment.bottomsheet.LoadingView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ShowStep2Action extends Lambda implements Function0 {
   public final LoadingView view;

   public ShowStep2Action(LoadingView loadingView) {
      super(0);
      this.view = loadingView;
   }

   @Override
   public Object invoke() {
      this.view.setStep(LoadingView.Step.STEP2);
      LoadingView loadingView = this.view;
      LoadingView.scheduleStep(loadingView, loadingView.stepDuration, new ShowStep3Action(loadingView));
      return Unit.INSTANCE;
   }
}
