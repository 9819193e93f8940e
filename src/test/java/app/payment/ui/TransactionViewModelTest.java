/*
 * Checks how TransactionViewModel picks the first screen from a loaded payment request, and how it
 * reports a finished transaction to the listener. The setUp listener records each callback in
 * outcomes, in order, so a test can count what the listener was told. Each test reuses the view
 * model's own PaymentRequest through loaded(). It then drives onTransactionLoaded,
 * onTransactionSuccess, onTransactionError, cancelTransaction or completeTransaction and asserts
 * on currentStep, errorModel, finishEvent and outcomes.
 */
package app.payment.ui;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.payment.core.postfinance.PostFinanceInfo;
import app.payment.model.AliasRequest;
import app.payment.model.Payment;
import app.payment.model.PaymentRequest;
import ch.datatrans.payment.api.Transaction;
import ch.datatrans.payment.api.TransactionListener;
import ch.datatrans.payment.api.TransactionSuccess;
import ch.datatrans.payment.exception.TechnicalException;
import ch.datatrans.payment.exception.TransactionException;
import ch.datatrans.payment.exception.TransactionListenerOnSuccessException;
import ch.datatrans.payment.paymentmethods.PaymentMethodType;
import ch.datatrans.payment.paymentmethods.SavedPaymentMethod;
import kotlin.Unit;

/** The steps of a transaction and the single outcome its listener is told. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransactionViewModelTest {
    /**
     * Every callback the listener receives, in arrival order: the TransactionSuccess, the
     * TransactionException, or the string "cancel" for a cancel.
     */
    private final List<Object> outcomes = new ArrayList<>();
    private Transaction transaction;
    private TransactionViewModel viewModel;

    @Before
    public void setUp() {
        transaction = new Transaction("token");
        // Recording listener; the last test replaces it with one that throws, which is why its
        // outcomes stay empty.
        transaction.setListener(new TransactionListener() {
            @Override
            public void onTransactionSuccess(TransactionSuccess success) {
                outcomes.add(success);
            }

            @Override
            public void onTransactionError(TransactionException exception) {
                outcomes.add(exception);
            }

            @Override
            public void onTransactionCancel() {
                outcomes.add("cancel");
            }
        });
        // The view model is built on the same Transaction, so its success, error and cancel
        // reports reach the recording listener above.
        viewModel = new TransactionViewModel(transaction, new PostFinanceInfo(), false);
    }

    /**
     * Fills the view model's own request rather than a new one, so each call changes and returns
     * that same object. The amount 1250 goes with the display text "CHF 12.50", so it is in
     * hundredths of a franc.
     */
    private PaymentRequest loaded(PaymentMethodType... types) {
        PaymentRequest request = viewModel.paymentRequest;
        request.payment = new Payment(1250, "CHF", "merchant", "ref", null, null, "CHF 12.50");
        request.setPaymentMethodTypes(Arrays.asList(types));
        return request;
    }

    @Test
    public void theLoadedTransactionLeadsToItsFirstStep() {
        // One offered method leads straight to METHOD, two lead to the METHODS choice, and a
        // preselected saved method skips to AUTHORIZATION. None of these steps reports an outcome.
        viewModel.onTransactionLoaded(loaded(PaymentMethodType.VISA));
        assertEquals(TransactionViewModel.Step.METHOD, viewModel.currentStep);

        viewModel.onTransactionLoaded(loaded(PaymentMethodType.VISA, PaymentMethodType.MELRIVEL));
        assertEquals(TransactionViewModel.Step.METHODS, viewModel.currentStep);

        PaymentRequest withSaved = loaded(PaymentMethodType.VISA);
        withSaved.setSelectedSavedMethod(new SavedPaymentMethod(PaymentMethodType.VISA, "alias"));
        viewModel.onTransactionLoaded(withSaved);
        assertEquals(TransactionViewModel.Step.AUTHORIZATION, viewModel.currentStep);
        assertTrue(outcomes.isEmpty());
    }

    @Test
    public void aTransactionWithoutMethodsShowsAnError() {
        // An empty method list sets an ErrorMessageModel and leaves the step at LOADING instead of
        // moving on.
        viewModel.onTransactionLoaded(loaded());
        assertTrue(viewModel.errorModel.getValue() instanceof ErrorMessageModel);
        assertEquals(TransactionViewModel.Step.LOADING, viewModel.currentStep);
    }

    @Test
    public void aRegistrationEndsWithItsSavedMethodAndTheListenerIsToldOnce() {
        // Clearing payment and setting pendingPayment to an AliasRequest makes this a registration
        // of a method rather than a charge.
        PaymentRequest request = loaded(PaymentMethodType.VISA);
        request.payment = null;
        request.pendingPayment = new AliasRequest("merchant", "CHF", "ref", null, null);
        SavedPaymentMethod saved = new SavedPaymentMethod(PaymentMethodType.VISA, "alias");
        request.setSelectedSavedMethod(saved);

        // A late error and a cancel follow the success. Only the first report reaches the
        // listener, so outcomes holds exactly one TransactionSuccess, carrying the same
        // SavedPaymentMethod instance. finishEvent then holds Kotlin's Unit.
        viewModel.onTransactionSuccess(request);
        viewModel.onTransactionError(request, new TechnicalException("late", null, null, null));
        viewModel.cancelTransaction();

        assertEquals(1, outcomes.size());
        assertSame(saved, ((TransactionSuccess) outcomes.get(0)).getSavedPaymentMethod());
        assertSame(Unit.INSTANCE, viewModel.finishEvent.getValue());
    }

    @Test
    public void whatTheListenerThrowsOnSuccessComesBackWrapped() {
        RuntimeException failure = new IllegalStateException("listener");
        // This listener records nothing, so outcomes can only stay empty, and the throw inside
        // onTransactionSuccess is the one thing under test.
        transaction.setListener(new TransactionListener() {
            @Override
            public void onTransactionSuccess(TransactionSuccess success) {
                throw failure;
            }

            @Override
            public void onTransactionError(TransactionException exception) {
            }

            @Override
            public void onTransactionCancel() {
            }
        });
        // completeTransaction must not swallow the listener's exception: it comes back as a
        // TransactionListenerOnSuccessException whose cause is the very object thrown.
        try {
            viewModel.completeTransaction(loaded(PaymentMethodType.VISA));
            fail("the listener's failure is handed back");
        } catch (TransactionListenerOnSuccessException e) {
            assertSame(failure, e.getCause());
        }
        assertEquals(Collections.emptyList(), outcomes);
    }
}
