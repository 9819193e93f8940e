package app.melrivel.flow;

import d.p.e0;
import d.p.f0;

import i.p.b.a_2;
import i.p.c.i_2;
import i.p.c.j_2;

/**
 * Resolves the owner on every call and uses its store. The owner must be an f0, or the cast fails.
 */
public final class MelrivelStoreProvider extends j_2 implements a_2 {
    public final a_2 $ownerProducer;

    public MelrivelStoreProvider(a_2 ownerProducer) {
        super(0);
        this.$ownerProducer = ownerProducer;
    }

    @Override
    public final e0 invoke() {
        e0 viewModelStore = ((f0) this.$ownerProducer.invoke()).getViewModelStore();
        i_2.c(viewModelStore, "ownerProducer().viewModelStore");
        return viewModelStore;
    }
}
