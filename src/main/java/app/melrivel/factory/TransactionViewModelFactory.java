package app.melrivel.factory;

import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.payment.model.PaymentRequest;

/**
 * Builds only SamsungPayViewModel around the given request. Asking for any other class throws
 * IllegalStateException.
 */
public final class TransactionViewModelFactory implements ViewModelProvider.Factory {

    public final PaymentRequest transactionModel;

    public TransactionViewModelFactory(PaymentRequest transactionModel) {
        Intrinsics.checkNotNullParameter(transactionModel, "transactionModel");
        this.transactionModel = transactionModel;
    }

    @Override // d.p.d0.b_2
    public <T extends ViewModel> T create(Class<T> modelClass) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        // isAssignableFrom also accepts supertypes of SamsungPayViewModel, so asking for a base
        // type returns this model.
        if (modelClass.isAssignableFrom(SamsungPayViewModel.class)) {
            return (T) new SamsungPayViewModel(transactionModel);
        }
        throw new IllegalStateException("Check failed.".toString());
    }
}
