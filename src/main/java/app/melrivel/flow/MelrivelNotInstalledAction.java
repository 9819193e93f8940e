/*
 * Dismiss action for the MELRIVEL-not-installed message. It clears the shown error and then emits
 * a new MELRIVELNotInstalledException on errorEvent, which the fragment reports as a transaction
 * error.
 */
package app.melrivel.flow;

import ch.datatrans.payment.exception.MELRIVELNotInstalledException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MelrivelNotInstalledAction extends Lambda implements Function0 {
    public final MelrivelPaymentViewModel this$0;

    public MelrivelNotInstalledAction(MelrivelPaymentViewModel $receiver) {
        super(0);
        this.this$0 = $receiver;
    }

    @Override
    public Object invoke() {
        this.this$0.resultLiveData.setValue(null);
        // A fresh exception is built on each run.
        this.this$0.errorEvent.setValue(new MELRIVELNotInstalledException());
        return Unit.INSTANCE;
    }
}
