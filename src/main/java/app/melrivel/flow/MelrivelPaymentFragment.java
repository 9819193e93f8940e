/*
 * Hosts one MELRIVEL payment or registration on screen. Three view models are resolved lazily: the
 * payment and transaction ones from the activity, and the MELRIVEL one from this fragment, built
 * from the transaction view model's request. onActivityCreated switches loading on and subscribes
 * to every MELRIVEL stream, and onPause switches loading off. Codes and ids from the MELRIVEL view
 * model go to the SDK with that view model as result handler, and its outcomes end in the
 * transaction view model.
 */
package app.melrivel.flow;

import android.os.Bundle;

import app.util.CommonUtilsKt;
import app.payment.model.PaymentRequest;
import app.payment.ui.ErrorModel;
import app.payment.ui.PaymentViewModel;
import app.payment.ui.TransactionViewModel;

import ch.datatrans.payment.exception.TransactionException;
import ch.melrivel.payment.sdk.Melrivel;

import androidx.fragment.app.Fragment;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

/**
 * Runs one MELRIVEL payment or registration. It passes SDK calls out and routes MELRIVEL view model
 * events into the payment and transaction view models.
 */
public final class MelrivelPaymentFragment extends Fragment {

    /**
     * Nothing is resolved at construction, so requireActivity() is first reached on the first
     * getter call, after the fragment is attached.
     */
    public final Lazy paymentViewModel$delegate;

    public final Lazy transactionViewModel$delegate;

    /**
     * One SDK instance per fragment, and both payWithCode and registerForUOF go through it.
     */
    public final Melrivel melrivelSdk;

    public final Lazy melrivelViewModel$delegate;

    static {
        new Companion();
    }

    public MelrivelPaymentFragment() {
        MelrivelModelFactoryProvider modelFactoryProvider = new MelrivelModelFactoryProvider();
        final MelrivelPaymentFragment fragment = this;
        FragmentOwnerProvider ownerProvider = new FragmentOwnerProvider(this);
        // The payment and transaction view models come from requireActivity()'s store, so they are shared with
        // other users of that store. The MELRIVEL one uses this fragment's own store.
        this.paymentViewModel$delegate = CommonUtilsKt.viewModelLazy(fragment, Reflection.getOrCreateKotlinClass(PaymentViewModel.class), new PaymentStoreProvider(this), new PaymentFactoryProvider(this));
        this.transactionViewModel$delegate = CommonUtilsKt.viewModelLazy(this, Reflection.getOrCreateKotlinClass(TransactionViewModel.class), new TransactionStoreProvider(this), new TransactionFactoryProvider(this));
        // This is lazy: the factory reads the transaction holder only on first access to the MELRIVEL
        // view model, which also resolves the transaction view model.
        this.melrivelViewModel$delegate = CommonUtilsKt.viewModelLazy(this, Reflection.getOrCreateKotlinClass(MelrivelPaymentViewModel.class), new MelrivelStoreProvider(ownerProvider), modelFactoryProvider);
        this.melrivelSdk = new Melrivel();
    }

    // Supplies the factory for the MELRIVEL view model from the current transaction.
    final class MelrivelModelFactoryProvider extends Lambda implements Function0 {
        @Override
        public Object invoke() {
            // paymentRequest is read only once, when the MELRIVEL view model is first built. After
            // that the model keeps its captured request.
            return new MelrivelViewModelFactory(MelrivelPaymentFragment.this.getTransactionViewModel().paymentRequest);
        }

        MelrivelModelFactoryProvider() {
            super(0);
        }
    }

    /**
     * Each getter returns the instance the Lazy cached on its first call.
     */
    public final PaymentViewModel getPaymentViewModel() {
        return (PaymentViewModel) paymentViewModel$delegate.getValue();
    }

    public final TransactionViewModel getTransactionViewModel() {
        return (TransactionViewModel) transactionViewModel$delegate.getValue();
    }

    public final MelrivelPaymentViewModel getMelrivelViewModel() {
        return (MelrivelPaymentViewModel) melrivelViewModel$delegate.getValue();
    }

    public static final class Companion {
    }

    @Override
    public void onPause() {
        super.onPause();
        // setLoading(true) is called only in onActivityCreated, so loading stays off after a pause
        // even when the fragment resumes.
        getPaymentViewModel().setLoading(false);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Loading is switched on before the next line first touches the MELRIVEL view model.
        getPaymentViewModel().setLoading(true);
        // This first access builds the MELRIVEL view model, whose constructor launches the payment
        // or registration request. The observers are tied to this fragment's lifecycle.
        getMelrivelViewModel().payWithCodeEvent.observe(this, payWithCode -> handlePayWithCode(this, payWithCode));
        getMelrivelViewModel().uofRegistrationEvent.observe(this, registerUofId -> handleUofRegistration(this, registerUofId));
        getMelrivelViewModel().successEvent.observe(this, startPayment -> handleStart(this, startPayment));
        getMelrivelViewModel().cancelEvent.observe(this, cancel -> handleReset(this, cancel));
        getMelrivelViewModel().errorEvent.observe(this, exception -> handleError(this, exception));
        // Unlike the one-shot events, resultLiveData keeps its last value and delivers it again to
        // a new observer.
        getMelrivelViewModel().resultLiveData.observe(this, errorModel -> handleResult(this, errorModel));
        getMelrivelViewModel().completionEvent.observe(this, retry -> handleRetry(this, retry));
    }

    public static final void handleRetry(MelrivelPaymentFragment this$0, Unit retry) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // The Unit payload is ignored, so any completion emission asks the payment view model to
        // go back.
        this$0.getPaymentViewModel().requestBack();
    }

    public static final void handleStart(MelrivelPaymentFragment this$0, Unit startPayment) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Completes with the request the MELRIVEL view model captured when it was created.
        this$0.getTransactionViewModel().completeTransaction(this$0.getMelrivelViewModel().transactionModel);
    }

    public static final void handleReset(MelrivelPaymentFragment this$0, Unit cancel) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // The SDK's error result arrives here as cancelEvent and cancels the transaction. The
        // shown error is left as it is.
        this$0.getTransactionViewModel().cancelTransaction();
    }

    public static final void handleError(MelrivelPaymentFragment this$0, TransactionException exception) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        TransactionViewModel transactionViewModel = this$0.getTransactionViewModel();
        // Errors are reported against the MELRIVEL view model's captured request, the same one
        // handleStart completes with.
        PaymentRequest paymentRequest = this$0.getMelrivelViewModel().transactionModel;
        // A null emission on errorEvent would throw here instead of reaching onTransactionError.
        Intrinsics.checkNotNullExpressionValue(exception, "exception");
        transactionViewModel.onTransactionError(paymentRequest, exception);
    }

    public static final void handleResult(MelrivelPaymentFragment this$0, ErrorModel errorModel) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // A null value means no error to show, so it clears the payment view model's error state.
        if (errorModel != null) {
            this$0.getPaymentViewModel().showError(errorModel);
        } else {
            this$0.getPaymentViewModel().clearError();
        }
    }

    public static final void handleUofRegistration(MelrivelPaymentFragment this$0, String registerUofId) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // The MELRIVEL view model is passed as the result handler, so the outcome arrives in its
        // onResultAvailable.
        this$0.melrivelSdk.registerForUOF(registerUofId, this$0.getMelrivelViewModel(), this$0.requireActivity());
    }

    public static final void handlePayWithCode(MelrivelPaymentFragment this$0, String payWithCode) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // requireActivity() throws IllegalStateException if the fragment is no longer attached
        // when the event arrives.
        this$0.melrivelSdk.payWithCode(payWithCode, this$0.getMelrivelViewModel(), this$0.requireActivity());
    }
}
