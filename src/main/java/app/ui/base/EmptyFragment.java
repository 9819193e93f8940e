/*
 * BaseFragment showing the fragment_empty layout and nothing else.
 */
package app.ui.base;

import ch.dravitor.mobile.android.R;

public class EmptyFragment extends BaseFragment {

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_empty;
    }
}
