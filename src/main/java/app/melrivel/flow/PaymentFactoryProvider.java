/*
 * Function that returns the activity's default view model factory for the payment view model in
 * MelrivelPaymentFragment. The fragment's lazy calls it when the payment view model is first
 * requested. The activity is looked up on each call.
 */
package app.melrivel.flow;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies requireActivity()'s default factory, so PaymentViewModel must be creatable by it without custom
 * arguments.
 */
public final class PaymentFactoryProvider extends Lambda implements Function0 {
    public final Fragment $this_viewModels;

    public PaymentFactoryProvider(Fragment $receiver) {
        super(0);
        this.$this_viewModels = $receiver;
    }

    @Override
    public final ViewModelProvider.Factory invoke() {
        // requireActivity() throws IllegalStateException if the fragment is not attached when this
        // runs.
        ViewModelProvider.Factory defaultViewModelProviderFactory = this.$this_viewModels.requireActivity().getDefaultViewModelProviderFactory();
        Intrinsics.checkNotNullExpressionValue(defaultViewModelProviderFactory, "requireActivity().defaultViewModelProviderFactory");
        return defaultViewModelProviderFactory;
    }
}
