package app.payment.klarna;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/** The coroutine that opens the Klarna session with the payment server (startTokenRequestCoroutine). */
public final class StartTokenRequestCoroutine implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final KlarnaViewModel viewModel;

    /** The completion is not used: the task is started through a coroutine builder. */
    public StartTokenRequestCoroutine(KlarnaViewModel viewModel, Continuation<?> completion) {
        this.viewModel = viewModel;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        return StartTokenRequestCoroutineKt.startTokenRequestCoroutine(viewModel, continuation);
    }
}
