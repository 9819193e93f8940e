/*
 * Runnable that runs the stored action only if the LoadingView's isRunning flag is still true when
 * it fires. Otherwise the pending action is dropped.
 */
package app.payment.ui;

import ch.datatrans.payment.bottomsheet.LoadingView;

import kotlin.jvm.functions.Function0;

public final  class DelayedActionRunnable implements Runnable {
   public final LoadingView view;
   public final Function0 action;

   public DelayedActionRunnable(LoadingView view, Function0 action) {
      this.view = view;
      this.action = action;
   }

   @Override
   public final void run() {
      if (this.view.isRunning) {
         this.action.invoke();
      }

   }
}
