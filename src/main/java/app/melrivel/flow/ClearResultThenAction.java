package app.melrivel.flow;

import i.k_2;
import i.p.b.a_2;
import i.p.c.j_2;

/**
 * Clears the shown error before running onDone, so onDone starts with no error set.
 */
public final class ClearResultThenAction extends j_2 implements a_2 {
    public final MelrivelPaymentViewModel $this_clearResultThen;
    public final a_2<k_2> $onDone;

    public ClearResultThenAction(MelrivelPaymentViewModel $receiver, a_2<k_2> onDone) {
        super(0);
        this.$this_clearResultThen = $receiver;
        this.$onDone = onDone;
    }

    @Override
    public Object invoke() {
        this.$this_clearResultThen.resultLiveData.i(null);
        this.$onDone.invoke();
        return k_2.a;
    }
}
