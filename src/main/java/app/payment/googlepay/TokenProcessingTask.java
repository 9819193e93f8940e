package app.payment.googlepay;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/** The coroutine that sends Google Pay's token to the payment server (startWalletRequestCoroutine). */
public final class TokenProcessingTask implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final GooglePayViewModel viewModel;

    /** The completion is not used: the task is started through a coroutine builder. */
    public TokenProcessingTask(GooglePayViewModel viewModel, Continuation<?> completion) {
        this.viewModel = viewModel;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        return StartWalletRequestCoroutineKt.startWalletRequestCoroutine(viewModel, continuation);
    }
}
