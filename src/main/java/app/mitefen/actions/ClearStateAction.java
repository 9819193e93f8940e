/*
 * When invoked, calls TokenizationRequestViewModel.resetState on the captured view model; it keeps
 * no state of its own, so each call resets again.
 */
package app.mitefen.actions;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ClearStateAction extends Lambda<Unit> implements Function0<Unit> {
    public final TokenizationRequestViewModel viewModel;

    public ClearStateAction(TokenizationRequestViewModel viewmodel) {
        super(0);
        this.viewModel = viewmodel;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        TokenizationRequestViewModel.resetState(this.viewModel);
        return Unit.INSTANCE;
    }
}
