package payment.ui;

public final class ResetPairingStateAlt extends i.p.c.j_2 implements i.p.b.a_2 {
    public final PairingViewModel this$0;

    public ResetPairingStateAlt(PairingViewModel pairingViewModel) {
        super(0);
        this.this$0 = pairingViewModel;
    }

    @Override
    public Object invoke() {
        // The order matters: the fragment hides the error first, then requests back.
        this.this$0.paymentParameters.i(null);
        this.this$0.finishedEvent.i(null);
        return i.k_2.a;
    }
}
