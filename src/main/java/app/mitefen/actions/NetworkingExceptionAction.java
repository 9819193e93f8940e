/*
 * When invoked, starts a NetworkingExceptionJob in the scope returned for the view model, with an
 * empty context and default start. The retry therefore runs as a coroutine, and invoke returns
 * Unit without waiting for it.
 */
package app.mitefen.actions;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;
import app.util.CommonUtilsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class NetworkingExceptionAction extends Lambda<Unit> implements Function0<Unit> {
    public final TokenizationRequestViewModel viewModel;

    public NetworkingExceptionAction(TokenizationRequestViewModel viewmodel) {
        super(0);
        this.viewModel = viewmodel;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        // The job is built with a null continuation; its create method makes the instance that
        // actually runs.
        CommonUtilsKt.startAsyncWithDefaults(CommonUtilsKt.getViewModelScope(this.viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new NetworkingExceptionJob(this.viewModel, null));
        return Unit.INSTANCE;
    }
}
