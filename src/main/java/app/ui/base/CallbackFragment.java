package app.ui.base;

import d.m.d.p;

public class CallbackFragment extends p implements g.i.a.k.b_2.d_2 {

    /**
     * The year, month and day received are ignored.
     */
    @Override
    public void b(g.i.a.k.b_2 view, int year, int month, int dayOfMonth) {
    }
}
