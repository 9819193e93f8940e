package app.melrivel.flow;

import d.m.d.q;
import d.p.e0;

import i.p.b.a_2;
import i.p.c.i_2;
import i.p.c.j_2;

/**
 * Supplies E0()'s view model store, so the payment view model is shared beyond this fragment.
 */
public final class PaymentStoreProvider extends j_2 implements a_2 {
    public final q $this_viewModels;

    public PaymentStoreProvider(q $receiver) {
        super(0);
        this.$this_viewModels = $receiver;
    }

    @Override
    public final e0 invoke() {
        e0 viewModelStore = this.$this_viewModels.E0().getViewModelStore();
        i_2.c(viewModelStore, "requireActivity().viewModelStore");
        return viewModelStore;
    }
}
