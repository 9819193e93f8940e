package app.melrivel.flow;

import d.m.d.q;
import d.p.f0;

import i.p.b.a_2;
import i.p.c.j_2;

/**
 * Returns the receiver itself, so a store taken from it is scoped to that fragment.
 */
public final class FragmentOwnerProvider extends j_2 implements a_2 {
    public final q $this_apply;

    public FragmentOwnerProvider(q $receiver) {
        super(0);
        this.$this_apply = $receiver;
    }

    @Override
    public final f0 invoke() {
        return this.$this_apply;
    }
}
