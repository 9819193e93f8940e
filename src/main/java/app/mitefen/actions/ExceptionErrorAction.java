/*
 * When invoked, hands the captured exception to showError with no extra message; unlike
 * BackendErrorAction, it accepts any Exception.
 */
package app.mitefen.actions;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ExceptionErrorAction extends Lambda<Unit> implements Function0<Unit> {
    public final TokenizationRequestViewModel viewModel;
    public final Exception exception;

    public ExceptionErrorAction(TokenizationRequestViewModel viewmodel, Exception exception) {
        super(0);
        this.viewModel = viewmodel;
        this.exception = exception;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        this.viewModel.showError(this.exception, null);
        return Unit.INSTANCE;
    }
}
