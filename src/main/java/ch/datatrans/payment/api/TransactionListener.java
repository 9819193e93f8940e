package ch.datatrans.payment.api;

import ch.datatrans.payment.exception.TransactionException;

/** Told how a started transaction ended; exactly one of the three is called. */
public interface TransactionListener {
    void onTransactionSuccess(TransactionSuccess success);

    void onTransactionError(TransactionException exception);

    void onTransactionCancel();
}
