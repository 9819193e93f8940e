package app.melrivel.flow;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.payment.model.PaymentRequest;

import kotlin.jvm.internal.Intrinsics;

/**
 * Builds only MelrivelPaymentViewModel around the given request. Asking for any other class throws
 * IllegalStateException.
 */
public final class MelrivelViewModelFactory implements ViewModelProvider.Factory {
    public final PaymentRequest transactionModel;

    public MelrivelViewModelFactory(PaymentRequest transactionModel) {
        Intrinsics.checkNotNullParameter(transactionModel, "transactionModel");
        this.transactionModel = transactionModel;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        // isAssignableFrom also accepts supertypes of MelrivelPaymentViewModel, and each call builds
        // a new instance that starts its own flow.
        if (modelClass.isAssignableFrom(MelrivelPaymentViewModel.class)) {
            return (T) new MelrivelPaymentViewModel(this.transactionModel);
        }
        throw new IllegalStateException("Check failed.".toString());
    }
}
