package app.melrivel.factory;

import d.p.b0;
import d.p.d0;

import app.payment.model.PaymentRequest;

/**
 * Builds only TransactionViewModel2 around the given request. Asking for any other class throws
 * IllegalStateException.
 */
public final class TransactionViewModelFactory implements d0.b_2 {

    public final PaymentRequest transactionModel;

    public TransactionViewModelFactory(PaymentRequest transactionModel) {
        i.p.c.i_2.d(transactionModel, "transactionModel");
        this.transactionModel = transactionModel;
    }

    @Override // d.p.d0.b_2
    public <T extends b0> T a(Class<T> modelClass) {
        i.p.c.i_2.d(modelClass, "modelClass");
        // isAssignableFrom also accepts supertypes of TransactionViewModel2, so asking for a base
        // type returns this model.
        if (modelClass.isAssignableFrom(TransactionViewModel2.class)) {
            return (T) new TransactionViewModel2(transactionModel);
        }
        throw new IllegalStateException("Check failed.".toString());
    }
}
