package app.melrivel.factory;

import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.payment.model.PaymentRequest;

/**
 * Builds only TransactionViewModel2 around the given request. Asking for any other class throws
 * IllegalStateException.
 */
public final class TransactionViewModelFactory implements ViewModelProvider.Factory {

    public final PaymentRequest transactionModel;

    public TransactionViewModelFactory(PaymentRequest transactionModel) {
        Intrinsics.checkNotNullParameter(transactionModel, "transactionModel");
        this.transactionModel = transactionModel;
    }

    @Override // d.p.d0.b_2
    public <T extends ViewModel> T a(Class<T> modelClass) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        // isAssignableFrom also accepts supertypes of TransactionViewModel2, so asking for a base
        // type returns this model.
        if (modelClass.isAssignableFrom(TransactionViewModel2.class)) {
            return (T) new TransactionViewModel2(transactionModel);
        }
        throw new IllegalStateException("Check failed.".toString());
    }
}
