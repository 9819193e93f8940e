/*
 * Supplies the view model store of whatever the held producer returns, calling the producer again
 * on each invoke.
 */
package app.payment.klarna;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class OwnerViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
	public final Function0<?> ownerProducer;

	public OwnerViewModelStoreProvider(final Function0<?> ownerProducer) {
		super(0);
		this.ownerProducer = ownerProducer;
	}

	@Override
	public ViewModelStore invoke() {
		// The producer's result is cast to ViewModelStoreOwner, so anything else throws
		// ClassCastException.
		final ViewModelStore viewModelStore = ((ViewModelStoreOwner) this.ownerProducer.invoke()).getViewModelStore();
		Intrinsics.checkNotNullExpressionValue(viewModelStore, "ownerProducer().viewModelStore");
		return viewModelStore;
	}
}
