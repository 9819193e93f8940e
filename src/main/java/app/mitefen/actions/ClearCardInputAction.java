/*
 * When invoked, clears the view model's cardInput by posting null; postValue delivers the value on
 * the main thread, so the callback may run from any thread.
 */
package app.mitefen.actions;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ClearCardInputAction extends Lambda<Unit> implements Function0<Unit> {
    public final TokenizationRequestViewModel viewModel;

    public ClearCardInputAction(TokenizationRequestViewModel viewmodel) {
        super(0);
        this.viewModel = viewmodel;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        this.viewModel.cardInput.postValue(null);
        return Unit.INSTANCE;
    }
}
