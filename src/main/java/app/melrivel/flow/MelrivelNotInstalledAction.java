package app.melrivel.flow;

import ch.datatrans.payment.exception.MELRIVELNotInstalledException;

import i.k_2;
import i.p.b.a_2;
import i.p.c.j_2;

public final class MelrivelNotInstalledAction extends j_2 implements a_2 {
    public final MelrivelPaymentViewModel this$0;

    public MelrivelNotInstalledAction(MelrivelPaymentViewModel $receiver) {
        super(0);
        this.this$0 = $receiver;
    }

    @Override
    public Object invoke() {
        // The message is cleared before the error is emitted, so the fragment fails the
        // transaction with nothing left shown.
        this.this$0.resultLiveData.i(null);
        this.this$0.errorEvent.i(new MELRIVELNotInstalledException());
        return k_2.a;
    }
}
