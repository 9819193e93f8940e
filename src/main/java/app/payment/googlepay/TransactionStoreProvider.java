/*
 * Function0 returning the hosting activity's ViewModelStore, so view models created from it are
 * shared across that activity. It must be invoked only while the fragment is attached.
 */
package app.payment.googlepay;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class TransactionStoreProvider extends Lambda implements Function0 {
    public final Fragment fragment;

    @Override
    public Object invoke() {
        ViewModelStore viewModelStore = fragment.requireActivity().getViewModelStore();
        return viewModelStore;
    }

    public TransactionStoreProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }
}
