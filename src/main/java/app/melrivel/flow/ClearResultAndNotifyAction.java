/*
 * Zero-argument callback bound to one MELRIVEL view model. It clears the shown error and then
 * fires completionEvent, which the fragment turns into a back request.
 */
package app.melrivel.flow;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ClearResultAndNotifyAction extends Lambda<Unit> implements Function0<Unit> {
    public final MelrivelPaymentViewModel this$0;

    public ClearResultAndNotifyAction(MelrivelPaymentViewModel $receiver) {
        super(0);
        this.this$0 = $receiver;
    }

    @Override
    public Unit invoke() {
        // The error is cleared before the completion event is emitted.
        this.this$0.resultLiveData.setValue(null);
        // The Unit event carries a null payload.
        this.this$0.completionEvent.setValue(null);
        return Unit.INSTANCE;
    }
}
