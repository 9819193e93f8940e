/*
 * Supplies the host activity's view model store, so view models created through it are shared with
 * the activity and its other fragments.
 */
package app.payment.klarna;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ActivityViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
	public final Fragment fragment;

	public ActivityViewModelStoreProvider(final Fragment fragment) {
		super(0);
		this.fragment = fragment;
	}

	@Override
	public ViewModelStore invoke() {
		// Needs an attached fragment; requireActivity throws otherwise.
		final ViewModelStore viewModelStore = this.fragment.requireActivity().getViewModelStore();
		Intrinsics.checkNotNullExpressionValue(viewModelStore, "requireActivity().viewModelStore");
		return viewModelStore;
	}
}
