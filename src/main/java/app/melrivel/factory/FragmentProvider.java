/*
 * Wraps a fragment in a zero-argument function that returns it unchanged. It serves as the owner
 * producer that StoreOwnerProvider asks for a ViewModelStore.
 */
package app.melrivel.factory;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FragmentProvider extends Lambda implements Function0 {
    public final Fragment fragment;

    public FragmentProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public final Fragment invoke() {
        return this.fragment;
    }
}
