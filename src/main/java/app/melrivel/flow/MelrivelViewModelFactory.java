package app.melrivel.flow;

import d.p.b0;
import d.p.d0;

import app.payment.model.PaymentRequest;

import i.p.c.i_2;

/**
 * Builds only MelrivelPaymentViewModel around the given request. Asking for any other class throws
 * IllegalStateException.
 */
public final class MelrivelViewModelFactory implements d0.b_2 {
    public final PaymentRequest transactionModel;

    public MelrivelViewModelFactory(PaymentRequest transactionModel) {
        i_2.d(transactionModel, "transactionModel");
        this.transactionModel = transactionModel;
    }

    @Override // d.p.d0.b_2
    public <T extends b0> T a(Class<T> modelClass) {
        i_2.d(modelClass, "modelClass");
        // isAssignableFrom also accepts supertypes of MelrivelPaymentViewModel, and each call builds
        // a new instance that starts its own flow.
        if (modelClass.isAssignableFrom(MelrivelPaymentViewModel.class)) {
            return (T) new MelrivelPaymentViewModel(this.transactionModel);
        }
        throw new IllegalStateException("Check failed.".toString());
    }
}
