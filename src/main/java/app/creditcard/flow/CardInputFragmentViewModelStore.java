/*
 * Returns the ViewModelStore of whatever ownerProducer yields. In CardInputFragment that is the
 * parent fragment or the activity, so CardInputViewModel is kept in that owner's store and shared
 * with it. The cast is unchecked, so a producer that returns a non-ViewModelStoreOwner throws
 * ClassCastException.
 */
package app.creditcard.flow;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CardInputFragmentViewModelStore extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
    public final Function0<?> ownerProducer;

    public CardInputFragmentViewModelStore(Function0<?> ownerProducer) {
        super(0);
        this.ownerProducer = ownerProducer;
    }

    @Override // kotlin.jvm.functions.Function0
    public final ViewModelStore invoke() {
        ViewModelStore viewModelStore = ((ViewModelStoreOwner) this.ownerProducer.invoke()).getViewModelStore();
        Intrinsics.checkNotNullExpressionValue(viewModelStore, "ownerProducer().viewModelStore");
        return viewModelStore;
    }
}
