package app.ui.base.callback;

import androidx.fragment.app.Fragment;

public abstract class FragmentBoundCallback<T> extends ActivityBoundCallback<T> {

    public Fragment fragment;


    public FragmentBoundCallback(Fragment fragment) {
        // The activity is taken from the fragment once, at construction.
        super(fragment.getActivity());

        this.fragment = fragment;
    }

    @Override
    public boolean isActive() {
        // Adds the fragment's isAdded() and isDetached() checks to the activity check.
        return super.isActive() && (fragment.isAdded() && !fragment.isDetached());
    }
}
