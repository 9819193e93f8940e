/*
 * Function that returns the activity's view model store for MelrivelPaymentFragment's payment view
 * model. The activity is looked up on every call, so the fragment must be attached by then.
 */
package app.melrivel.flow;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies requireActivity()'s view model store, so the payment view model is shared beyond this fragment.
 */
public final class PaymentStoreProvider extends Lambda implements Function0 {
    public final Fragment $this_viewModels;

    public PaymentStoreProvider(Fragment $receiver) {
        super(0);
        this.$this_viewModels = $receiver;
    }

    @Override
    public final ViewModelStore invoke() {
        // requireActivity() throws IllegalStateException when the fragment is detached, before the
        // store is read.
        ViewModelStore viewModelStore = this.$this_viewModels.requireActivity().getViewModelStore();
        Intrinsics.checkNotNullExpressionValue(viewModelStore, "requireActivity().viewModelStore");
        return viewModelStore;
    }
}
