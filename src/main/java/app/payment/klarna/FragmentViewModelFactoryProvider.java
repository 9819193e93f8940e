/*
 * Supplies a view model factory on each invoke; although it holds a fragment, it returns the host
 * activity's default factory, exactly like ActivityViewModelFactoryProvider.
 */
package app.payment.klarna;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class FragmentViewModelFactoryProvider extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
	public final Fragment fragment;

	public FragmentViewModelFactoryProvider(final Fragment fragment) {
		super(0);
		this.fragment = fragment;
	}

	@Override
	public ViewModelProvider.Factory invoke() {
		// Throws IllegalStateException if the fragment is detached when invoked.
		final ViewModelProvider.Factory defaultViewModelProviderFactory = this.fragment.requireActivity().getDefaultViewModelProviderFactory();
		Intrinsics.checkNotNullExpressionValue(defaultViewModelProviderFactory, "requireActivity().defaultViewModelProviderFactory");
		return defaultViewModelProviderFactory;
	}
}
