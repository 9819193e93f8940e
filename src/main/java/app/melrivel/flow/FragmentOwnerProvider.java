/*
 * Returns the captured fragment as the owner of a view model store. MelrivelPaymentFragment hands
 * it to MelrivelStoreProvider, so the MELRIVEL view model lives in the fragment's own store.
 */
package app.melrivel.flow;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FragmentOwnerProvider extends Lambda implements Function0 {
    public final Fragment $this_apply;

    public FragmentOwnerProvider(Fragment $receiver) {
        super(0);
        this.$this_apply = $receiver;
    }

    @Override
    public final ViewModelStoreOwner invoke() {
        return this.$this_apply;
    }
}
