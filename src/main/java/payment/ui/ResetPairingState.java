/*
 * Zero-argument function that clears its PairingViewModel's paymentParameters and then fires
 * finishedEvent. The fragment turns that event into requestBack.
 */
package payment.ui;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ResetPairingState extends Lambda implements Function0 {
    public final PairingViewModel this$0;

    public ResetPairingState(PairingViewModel pairingViewModel) {
        super(0);
        this.this$0 = pairingViewModel;
    }

    @Override
    public Object invoke() {
        // Clearing first means any shown error is removed before navigation back is requested.
        this.this$0.paymentParameters.setValue(null);
        this.this$0.finishedEvent.setValue(null);
        return Unit.INSTANCE;
    }
}
