/*
 * Hosts the screens of one transaction. onCreate looks up the Transaction by the id in the intent,
 * builds a TransactionViewModel for it, and observes its step, error, failure and finish events.
 * Each step either replaces the shown fragment or, for loading and authorization, wires a helper
 * view model whose events feed back into TransactionViewModel through onTransactionLoaded,
 * onTransactionError, completeTransaction and cancelTransaction. Once an outcome is reported, the
 * view model's finishEvent closes the activity.
 */
package app.payment.ui;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.creditcard.flow.FlowFragment;
import app.melrivel.factory.SamsungPayFragment;
import app.melrivel.flow.MelrivelPaymentFragment;
import app.payment.authorization.AuthorizationViewModel;
import app.payment.core.postfinance.PostFinanceInfo;
import app.payment.googlepay.GooglePayFragment;
import app.payment.klarna.KlarnaPaymentFragment;
import app.payment.model.PaymentRequest;
import app.payment.selection.PaymentMethodSelectionFragment;
import app.payment.selection.SavedMethodSelectionFragment;
import app.util.AppServices;
import app.util.CommonUtilsKt;
import ch.datatrans.payment.R;
import ch.datatrans.payment.api.Transaction;
import ch.datatrans.payment.api.TransactionRegistry;
import ch.datatrans.payment.exception.TechnicalException;
import ch.datatrans.payment.paymentmethods.PaymentMethodType;
import initialtransaction.InitialTransactionViewModel;
import payment.ui.PaymentFragment;

/**
 * The screens of one transaction started through TransactionRegistry: it loads the transaction,
 * shows the step its TransactionViewModel asks for, and closes once the transaction has ended.
 */
public final class TransactionActivity extends BasePaymentActivity {
    private TransactionViewModel transactionViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Transaction transaction = TransactionRegistry.get(getIntent().getStringExtra(TransactionRegistry.EXTRA_TRANSACTION_ID));
        if (transaction == null) {
            // the transaction has ended, or this process no longer knows it
            finish();
            return;
        }
        // ViewModelProvider returns the existing view model after a configuration change. The
        // factory, with a new PostFinanceInfo and recurrency off, therefore only takes effect on
        // first creation.
        transactionViewModel = new ViewModelProvider(this,
                new TransactionViewModelFactory(transaction, new PostFinanceInfo(), false)).get(TransactionViewModel.class);
        getViewModel().setBackButtonVisible(true);
        transactionViewModel.step.observe(this, this::showStep);
        transactionViewModel.errorModel.observe(this, this::showErrorModel);
        // The failure is routed back into onTransactionError with the current request, which tells
        // the listener only if the transaction has not already ended.
        transactionViewModel.failureEvent.observe(this, exception ->
                transactionViewModel.onTransactionError(transactionViewModel.paymentRequest, exception));
        // finishEvent is set only by the view model's first completeTransaction,
        // onTransactionError or cancelTransaction, and it closes the screen.
        transactionViewModel.finishEvent.observe(this, unit -> finish());
        // Steps without a screen of their own are followed again after a recreation.
        if (transactionViewModel.currentStep == TransactionViewModel.Step.LOADING) {
            observeLoading();
        } else if (transactionViewModel.currentStep == TransactionViewModel.Step.AUTHORIZATION) {
            observeAuthorization();
        }
    }

    private void showStep(TransactionViewModel.Step step) {
        switch (step) {
            case SAVED_METHODS:
                showScreen(new SavedMethodSelectionFragment());
                break;
            case METHODS:
                showScreen(new PaymentMethodSelectionFragment());
                break;
            case METHOD:
                showMethod(transactionViewModel.paymentRequest.paymentMethodType);
                break;
            case AUTHORIZATION:
                // observeAuthorization wires the events before returning the
                // AuthorizationViewModel, so authorize runs with its observers in place. Its
                // finishEvent completes the transaction.
                observeAuthorization().authorize(transactionViewModel.paymentRequest);
                break;
            default:
                // LOADING is handled here as the default case, as would be any step added to the
                // enum without a case of its own.
                observeLoading();
                break;
        }
    }

    private void showMethod(PaymentMethodType type) {
        // A null type skips the credit-card check and every constant below, so it reaches the last
        // branch. That branch shows a generic error whose action carries a TechnicalException
        // naming the type and the order number.
        if (type != null && type.isCreditCard()) {
            showScreen(new FlowFragment());
        } else if (type == PaymentMethodType.MELRIVEL) {
            showScreen(new MelrivelPaymentFragment());
        } else if (type == PaymentMethodType.KLARNA) {
            showScreen(new KlarnaPaymentFragment());
        } else if (type == PaymentMethodType.GOOGLE_PAY) {
            showScreen(new GooglePayFragment());
        } else if (type == PaymentMethodType.SAMSUNG_PAY) {
            showScreen(new SamsungPayFragment());
        } else if (type == PaymentMethodType.PAY_PAL) {
            showScreen(new PaymentFragment());
        } else {
            TechnicalException exception = new TechnicalException("The payment method " + type
                    + " cannot be used in this app.", null, type, transactionViewModel.paymentRequest.orderNumber);
            showErrorModel(AppServices.errorStateFactory.genericError(new TechnicalErrorAction(transactionViewModel, exception)));
        }
    }

    private void showScreen(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        CommonUtilsKt.replaceFragmentWithAnimation(fragmentManager, fragment, null);
    }

    private void showErrorModel(ErrorModel model) {
        if (model != null) {
            // A null model clears the error through the base view model instead of being passed
            // on. This lets errorModel, the loading state and the authorization state all hide an
            // error.
            getViewModel().showError(model);
        } else {
            getViewModel().clearError();
        }
    }

    /** Loads the transaction, which the view model starts as it is created. */
    private void observeLoading() {
        Application application = getApplication();
        PaymentRequest request = transactionViewModel.paymentRequest;
        // The inline factory captures the application and the request as they are now. If an
        // InitialTransactionViewModel already exists for this activity, the provider returns it
        // and the factory is not used.
        InitialTransactionViewModel loading = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return (T) new InitialTransactionViewModel(application, request);
            }
        }).get(InitialTransactionViewModel.class);
        loading.getLoadingEvent().observe(this, visible -> getViewModel().setLoading(visible));
        loading.getState().observe(this, this::showErrorModel);
        loading.getExceptionEvent().observe(this, exception -> transactionViewModel.onTransactionError(request, exception));
        // Closing the loading screen cancels the transaction, and a loaded model moves the view
        // model on to its first step.
        loading.getCloseEvent().observe(this, unit -> transactionViewModel.cancelTransaction());
        loading.getModelEvent().observe(this, transactionViewModel::onTransactionLoaded);
    }

    private AuthorizationViewModel observeAuthorization() {
        // This uses the provider's default factory, and repeated calls during one activity return
        // the same AuthorizationViewModel instance.
        AuthorizationViewModel authorization = new ViewModelProvider(this).get(AuthorizationViewModel.class);
        authorization.loading.observe(this, visible -> getViewModel().setLoading(visible));
        authorization.screenState.observe(this, this::showErrorModel);
        authorization.errorEvent.observe(this, exception ->
                transactionViewModel.onTransactionError(transactionViewModel.paymentRequest, exception));
        authorization.finishEvent.observe(this, unit ->
                transactionViewModel.completeTransaction(transactionViewModel.paymentRequest));
        return authorization;
    }

    /**
     * Results of activities started for the whole activity (the Google Pay sheet) go on to the
     * screens shown, which pick theirs by request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Leaving the first screen cancels the transaction. */
    @Override
    public void onFooterUpdate() {
        // cancelTransaction does nothing once the transaction has ended, so a late footer update
        // reports no second outcome.
        transactionViewModel.cancelTransaction();
    }

    @Override
    public boolean isTablet() {
        // The value comes from a boolean resource, so it follows the resource qualifiers of the
        // current configuration.
        return getResources().getBoolean(R.bool.isTablet);
    }
}
