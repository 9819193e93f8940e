/*
 * Wraps another callback so that it runs only after the MELRIVEL view model's shown error is
 * cleared. Only resultLiveData is reset here, and any event is left to onDone.
 */
package app.melrivel.flow;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ClearResultThenAction extends Lambda<Unit> implements Function0<Unit> {
    public final MelrivelPaymentViewModel $this_clearResultThen;
    public final Function0<Unit> $onDone;

    public ClearResultThenAction(MelrivelPaymentViewModel $receiver, Function0<Unit> onDone) {
        super(0);
        this.$this_clearResultThen = $receiver;
        this.$onDone = onDone;
    }

    @Override
    public Unit invoke() {
        this.$this_clearResultThen.resultLiveData.setValue(null);
        // onDone runs after the clear, so it sees resultLiveData already null.
        this.$onDone.invoke();
        return Unit.INSTANCE;
    }
}
