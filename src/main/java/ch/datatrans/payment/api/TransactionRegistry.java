package ch.datatrans.payment.api;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.payment.ui.TransactionActivity;

/** Starts transactions: each runs in its own TransactionActivity, which finds it here by id. */
public final class TransactionRegistry {
    public static final String EXTRA_TRANSACTION_ID = "ch.datatrans.payment.TRANSACTION_ID";

    private static final Map<String, Transaction> running = new ConcurrentHashMap<>();

    public final void startTransaction(Activity activity, Transaction transaction) {
        running.put(transaction.id, transaction);
        Intent intent = new Intent(activity, TransactionActivity.class);
        intent.putExtra(EXTRA_TRANSACTION_ID, transaction.id);
        activity.startActivity(intent);
    }

    /** The running transaction with this id, or null once it has ended. */
    public static Transaction get(String id) {
        return id == null ? null : running.get(id);
    }

    /** Forgets a transaction that has ended. */
    public static void finish(Transaction transaction) {
        running.remove(transaction.id);
    }
}
