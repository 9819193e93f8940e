package payment.ui;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/** The coroutine that starts the PayPal transaction for the pairing (requestPairingToken). */
public final class PairingTask implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final PairingViewModel viewModel;

    /** The completion is not used: the task is started through a coroutine builder. */
    public PairingTask(PairingViewModel viewModel, Continuation<?> completion) {
        this.viewModel = viewModel;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        return PairingRequestKt.requestPairingToken(viewModel, continuation);
    }
}
