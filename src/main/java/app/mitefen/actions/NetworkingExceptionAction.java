package app.mitefen.actions;

import app.util.CommonUtilsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class NetworkingExceptionAction extends Lambda implements Function0<Unit> {
    public final TokenizationRequestViewModel viewModel;

    public NetworkingExceptionAction(TokenizationRequestViewModel viewmodel) {
        super(0);
        this.viewModel = viewmodel;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        // Starts the retry asynchronously in the view model's scope instead of calling
        // retryAuthorize directly from this callback.
        CommonUtilsKt.startAsyncWithDefaults(CommonUtilsKt.getViewModelScope(this.viewModel), null, null, new NetworkingExceptionJob(this.viewModel, null), 3, null);
        return Unit.INSTANCE;
    }
}
