/*
 * Function0 returning the hosting activity's default ViewModelProvider.Factory, looked up on each
 * invoke. requireActivity throws IllegalStateException when the fragment has no activity yet.
 */
package app.payment.googlepay;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class WalletFactoryProvider extends Lambda implements Function0 {
    public final Fragment fragment;

    @Override
    public Object invoke() {
        ViewModelProvider.Factory defaultViewModelProviderFactory =
                fragment.requireActivity().getDefaultViewModelProviderFactory();
        return defaultViewModelProviderFactory;
    }

    public WalletFactoryProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }
}
