package app.melrivel.flow;

import d.m.d.q;
import d.p.d0;

import i.p.b.a_2;
import i.p.c.i_2;
import i.p.c.j_2;

/**
 * Supplies E0()'s default factory, so PaymentViewModel2 must be creatable by it without custom
 * arguments.
 */
public final class TransactionFactoryProvider extends j_2 implements a_2 {
    public final q $this_viewModels;

    public TransactionFactoryProvider(q $receiver) {
        super(0);
        this.$this_viewModels = $receiver;
    }

    @Override
    public final d0.b_2 invoke() {
        d0.b_2 defaultViewModelProviderFactory = this.$this_viewModels.E0().getDefaultViewModelProviderFactory();
        i_2.c(defaultViewModelProviderFactory, "requireActivity().defaultViewModelProviderFactory");
        return defaultViewModelProviderFactory;
    }
}
