package app.ui.base.callback;

import d.m.d.q;

public abstract class FragmentBoundCallback<T> extends ActivityBoundCallback<T> {

    public q fragment;


    public FragmentBoundCallback(q fragment) {
        // The activity is taken from the fragment once, at construction.
        super(fragment.l());

        this.fragment = fragment;
    }

    @Override
    public boolean isActive() {
        // Adds the fragment's N() and F checks to the activity check.
        return super.isActive() && (fragment.N() && !fragment.F);
    }
}
