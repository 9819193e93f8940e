/*
 * Same steps as ClearStateActionA: a null errorEvent makes FlowFragment remove the shown error,
 * and the backStackEvent emission hides the footer and may request back.
 */
package app.creditcard.flow;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ClearStateActionB extends Lambda<Unit> implements Function0<Unit> {
  public final CreditCardFlowViewModel viewModel;

  public ClearStateActionB(CreditCardFlowViewModel creditCardFlowViewModel) {
    super(0);
    this.viewModel = creditCardFlowViewModel;
  }

  @Override
  public Unit invoke() {
    this.viewModel.errorEvent.setValue(null);
    this.viewModel.backStackEvent.setValue(null);
    return Unit.INSTANCE;
  }
}
