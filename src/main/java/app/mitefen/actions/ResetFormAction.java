/*
 * When invoked, resets the captured view model through the static resetState; each invocation
 * resets again, since the action holds only the view model.
 */
package app.mitefen.actions;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ResetFormAction extends Lambda<Unit> implements Function0<Unit> {
    public final TokenizationRequestViewModel viewModel;

    public ResetFormAction(TokenizationRequestViewModel viewmodel) {
        super(0);
        this.viewModel = viewmodel;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        TokenizationRequestViewModel.resetState(this.viewModel);
        return Unit.INSTANCE;
    }
}
