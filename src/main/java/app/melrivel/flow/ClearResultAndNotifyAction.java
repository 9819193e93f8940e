package app.melrivel.flow;

import i.k_2;
import i.p.b.a_2;
import i.p.c.j_2;

public final class ClearResultAndNotifyAction extends j_2 implements a_2 {
    public final MelrivelPaymentViewModel this$0;

    public ClearResultAndNotifyAction(MelrivelPaymentViewModel $receiver) {
        super(0);
        this.this$0 = $receiver;
    }

    @Override
    public Object invoke() {
        // The error is cleared before completion is signalled, and the fragment turns completion
        // into a back request.
        this.this$0.resultLiveData.i(null);
        this.this$0.completionEvent.i(null);
        return k_2.a;
    }
}
