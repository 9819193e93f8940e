package app.melrivel.flow;

import android.os.Bundle;

import app.util.CommonUtilsKt;
import app.payment.model.PaymentRequest;
import app.payment.ui.ErrorModel;
import app.payment.ui.PaymentViewModel;
import app.payment.ui.PaymentViewModel2;

import ch.datatrans.payment.exception.TransactionException;
import ch.melrivel.payment.sdk.Melrivel;

import d.m.d.q;

import i.c_2;
import i.k_2;
import i.p.b.a_2;
import i.p.c.i_2;
import i.p.c.j_2;
import i.p.c.p;

/**
 * Runs one MELRIVEL payment or registration. It passes SDK calls out and routes MELRIVEL view model
 * events into the payment and transaction view models.
 */
public final class MelrivelPaymentFragment extends q {

    public final c_2 paymentViewModel$delegate;

    public final c_2 transactionViewModel$delegate;

    public final Melrivel melrivelSdk;

    public final c_2 melrivelViewModel$delegate;

    static {
        new Companion();
    }

    public MelrivelPaymentFragment() {
        MelrivelModelFactoryProvider modelFactoryProvider = new MelrivelModelFactoryProvider();
        final MelrivelPaymentFragment fragment = this;
        FragmentOwnerProvider ownerProvider = new FragmentOwnerProvider(this);
        // The payment and transaction view models come from E0()'s store, so they are shared with
        // other users of that store. The MELRIVEL one uses this fragment's own store.
        this.paymentViewModel$delegate = CommonUtilsKt.viewModelLazy(fragment, p.a(PaymentViewModel.class), new PaymentStoreProvider(this), new PaymentFactoryProvider(this));
        this.transactionViewModel$delegate = CommonUtilsKt.viewModelLazy(this, p.a(PaymentViewModel2.class), new TransactionStoreProvider(this), new TransactionFactoryProvider(this));
        // This is lazy: the factory reads the transaction holder only on first access to the MELRIVEL
        // view model, which also resolves the transaction view model.
        this.melrivelViewModel$delegate = CommonUtilsKt.viewModelLazy(this, p.a(MelrivelPaymentViewModel.class), new MelrivelStoreProvider(ownerProvider), modelFactoryProvider);
        this.melrivelSdk = new Melrivel();
    }

    // Supplies the factory for the MELRIVEL view model from the current transaction.
    final class MelrivelModelFactoryProvider extends j_2 implements a_2 {
        @Override
        public Object invoke() {
            return new MelrivelViewModelFactory(MelrivelPaymentFragment.this.getTransactionViewModel().transactionModelHolder.get());
        }

        MelrivelModelFactoryProvider() {
            super(0);
        }
    }

    public final PaymentViewModel getPaymentViewModel() {
        return (PaymentViewModel) paymentViewModel$delegate.getValue();
    }

    public final PaymentViewModel2 getTransactionViewModel() {
        return (PaymentViewModel2) transactionViewModel$delegate.getValue();
    }

    public final MelrivelPaymentViewModel getMelrivelViewModel() {
        return (MelrivelPaymentViewModel) melrivelViewModel$delegate.getValue();
    }

    public static final class Companion {
    }

    @Override
    public void c0() {
        K = true;
        // Hides the footer that R shows.
        getPaymentViewModel().setFooterVisible(false);
    }

    @Override
    public void R(Bundle bundle) {
        K = true;
        getPaymentViewModel().setFooterVisible(true);
        // Each observer has this fragment as owner. Outcomes go to the transaction view model, and
        // shown errors go to the payment view model.
        getMelrivelViewModel().payWithCodeEvent.e(this, payWithCode -> handlePayWithCode(this, payWithCode));
        getMelrivelViewModel().uofRegistrationEvent.e(this, registerUofId -> handleUofRegistration(this, registerUofId));
        getMelrivelViewModel().successEvent.e(this, startPayment -> handleStart(this, startPayment));
        getMelrivelViewModel().cancelEvent.e(this, cancel -> handleReset(this, cancel));
        getMelrivelViewModel().errorEvent.e(this, exception -> handleError(this, exception));
        getMelrivelViewModel().resultLiveData.e(this, errorModel -> handleResult(this, errorModel));
        getMelrivelViewModel().completionEvent.e(this, retry -> handleRetry(this, retry));
    }

    public static final void handleRetry(MelrivelPaymentFragment this$0, k_2 retry) {
        i_2.d(this$0, "this$0");
        // Completion only requests back and leaves the transaction as it is.
        this$0.getPaymentViewModel().requestBack();
    }

    public static final void handleStart(MelrivelPaymentFragment this$0, k_2 startPayment) {
        i_2.d(this$0, "this$0");
        // Completes with the request the MELRIVEL view model captured when it was created.
        this$0.getTransactionViewModel().completeTransaction(this$0.getMelrivelViewModel().transactionModel);
    }

    public static final void handleReset(MelrivelPaymentFragment this$0, k_2 cancel) {
        i_2.d(this$0, "this$0");
        this$0.getTransactionViewModel().cancelTransaction();
    }

    public static final void handleError(MelrivelPaymentFragment this$0, TransactionException exception) {
        i_2.d(this$0, "this$0");
        PaymentViewModel2 transactionViewModel = this$0.getTransactionViewModel();
        PaymentRequest paymentRequest = this$0.getMelrivelViewModel().transactionModel;
        i_2.c(exception, "exception");
        transactionViewModel.failTransaction(paymentRequest, exception);
    }

    public static final void handleResult(MelrivelPaymentFragment this$0, ErrorModel errorModel) {
        i_2.d(this$0, "this$0");
        // A null model means no error should be shown, so any shown error is cleared.
        if (errorModel != null) {
            this$0.getPaymentViewModel().showError(errorModel);
        } else {
            this$0.getPaymentViewModel().clearError();
        }
    }

    public static final void handleUofRegistration(MelrivelPaymentFragment this$0, String registerUofId) {
        i_2.d(this$0, "this$0");
        // The MELRIVEL view model is passed as the result handler, so the outcome arrives in its
        // onResultAvailable.
        this$0.melrivelSdk.registerForUOF(registerUofId, this$0.getMelrivelViewModel(), this$0.E0());
    }

    public static final void handlePayWithCode(MelrivelPaymentFragment this$0, String payWithCode) {
        i_2.d(this$0, "this$0");
        this$0.melrivelSdk.payWithCode(payWithCode, this$0.getMelrivelViewModel(), this$0.E0());
    }
}
