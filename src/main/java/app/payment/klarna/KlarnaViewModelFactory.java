/*
 * ViewModelProvider factory that builds a KlarnaViewModel from its payment request;
 * KlarnaPaymentFragment creates it lazily from the shared view model.
 */
package app.payment.klarna;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.payment.model.PaymentRequest;

import kotlin.jvm.internal.Intrinsics;

public final class KlarnaViewModelFactory implements ViewModelProvider.Factory {
	public final PaymentRequest transactionModel;

	public KlarnaViewModelFactory(final PaymentRequest transactionModel) {
		Intrinsics.checkNotNullParameter(transactionModel, "transactionModel");
		this.transactionModel = transactionModel;
	}

	@Override
	public <T extends ViewModel> T create(final Class<T> modelClass) {
		Intrinsics.checkNotNullParameter(modelClass, "modelClass");
		// Accepts KlarnaViewModel or a supertype; any other requested class throws
		// IllegalStateException.
		if (!modelClass.isAssignableFrom(KlarnaViewModel.class)) {
			throw new IllegalStateException("Check failed.".toString());
		}
		//noinspection unchecked
		return (T) new KlarnaViewModel(transactionModel);
	}
}
