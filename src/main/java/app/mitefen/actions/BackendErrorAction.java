/*
 * Deferred callback that, when invoked, passes the stored BackendException to
 * TokenizationRequestViewModel.showError with no extra message, leaving the choice of what to show
 * to the view model.
 */
package app.mitefen.actions;

import ch.datatrans.payment.exception.BackendException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class BackendErrorAction extends Lambda<Unit> implements Function0<Unit> {
    public final TokenizationRequestViewModel viewModel;
    public final BackendException exception;

    public BackendErrorAction(TokenizationRequestViewModel viewmodel, BackendException backendexception) {
        super(0);
        this.viewModel = viewmodel;
        this.exception = backendexception;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        this.viewModel.showError(this.exception, null);
        return Unit.INSTANCE;
    }
}
