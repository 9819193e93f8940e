/*
 * ViewModelProvider factory that builds a GooglePayViewModel from the payment request it was
 * given.
 */
package app.payment.googlepay;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.payment.model.PaymentRequest;

import kotlin.jvm.internal.Intrinsics;

public final class WalletViewModelFactory implements ViewModelProvider.Factory {
	public final PaymentRequest transactionModel;

	public WalletViewModelFactory(final PaymentRequest transactionModel) {
		Intrinsics.checkNotNullParameter(transactionModel, "transactionModel");
		this.transactionModel = transactionModel;
	}

	@Override
	public <T extends ViewModel> T create(final Class<T> modelClass) {
		Intrinsics.checkNotNullParameter(modelClass, "modelClass");
		// isAssignableFrom accepts GooglePayViewModel or a supertype such as ViewModel; any other
		// requested class throws IllegalStateException, so no other view model can be made here.
		if (!modelClass.isAssignableFrom(GooglePayViewModel.class)) {
			throw new IllegalStateException("Check failed.".toString());
		}

		//noinspection unchecked
		return (T) new GooglePayViewModel(transactionModel);
	}
}
