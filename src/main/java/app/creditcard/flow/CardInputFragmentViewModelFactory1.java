/*
 * Performs the same factory lookup as CardInputFragmentViewModelFactory, but CardInputFragment
 * uses it for CardEntryViewModel with a producer that returns the fragment itself, so the owner
 * and the fallback are the same fragment. The owner's default factory is taken when the owner
 * implements HasDefaultViewModelProviderFactory and returns one. Otherwise the fragment's default
 * factory is used. A null result from both fails the not-null check.
 */
package app.creditcard.flow;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CardInputFragmentViewModelFactory1 extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
    public final Function0<?> ownerProducer;
    public final Fragment fragment;

    public CardInputFragmentViewModelFactory1(Function0<?> ownerProducer, Fragment fragment) {
        super(0);
        this.ownerProducer = ownerProducer;
        this.fragment = fragment;
    }

    @Override // kotlin.jvm.functions.Function0
    public final ViewModelProvider.Factory invoke() {
        Object owner = this.ownerProducer.invoke();
        // An owner that lacks the interface falls through to the fragment's factory.
        HasDefaultViewModelProviderFactory factoryOwner = owner instanceof HasDefaultViewModelProviderFactory ? (HasDefaultViewModelProviderFactory) owner : null;
        ViewModelProvider.Factory factory = null;
        if (factoryOwner != null) {
            factory = factoryOwner.getDefaultViewModelProviderFactory();
        }
        // Falls back to the fragment's own factory when the owner provides none
        if (factory == null) {
            factory = this.fragment.getDefaultViewModelProviderFactory();
        }
        Intrinsics.checkNotNullExpressionValue(factory, "(ownerProducer() as? Has…tViewModelProviderFactory");
        return factory;
    }
}
