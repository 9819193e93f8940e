/*
 * Returns the fragment it was built with, unchanged, on every invoke; no activity is looked up.
 */
package app.payment.klarna;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FragmentActivityProvider extends Lambda<Fragment> implements Function0<Fragment> {
	public final Fragment fragment;

	public FragmentActivityProvider(final Fragment fragment) {
		super(0);
		this.fragment = fragment;
	}

	@Override
	public Fragment invoke() {
		return this.fragment;
	}
}
