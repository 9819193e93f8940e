/*
 * When invoked, calls TokenizationRequestViewModel.resetState on the captured view model, doing
 * the same work as ClearStateAction and ResetStateAction.
 */
package app.mitefen.actions;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RefreshStateAction extends Lambda<Unit> implements Function0<Unit> {
    public final TokenizationRequestViewModel viewModel;

    public RefreshStateAction(TokenizationRequestViewModel viewmodel) {
        super(0);
        this.viewModel = viewmodel;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        TokenizationRequestViewModel.resetState(this.viewModel);
        return Unit.INSTANCE;
    }
}
