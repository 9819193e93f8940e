/*
 * Fragment that drives the pairing flow by routing PairingViewModel events to two models shared
 * with the activity. The pairing model is created on first access through PairingFactoryProducer.
 * Its factory reads the activity's TransactionViewModel, so the fragment must be attached by then.
 * onActivityCreated binds each event to a static handler. One handler chain runs from pairingEvent
 * to storePairingId, then clearEvent, then requestPairing. Another runs from tokenEvent to
 * updateTransaction and registers the pairing model as the callback, whose onFinish leads to
 * requestBack. The footer is visible only between onResume and onPause.
 */
package payment.ui;

import kotlin.Unit;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import android.os.Bundle;

import app.util.CommonUtilsKt;
import app.payment.model.PaymentRequest;
import app.payment.ui.ErrorModel;
import app.payment.ui.PaymentViewModel;
import app.payment.ui.TransactionViewModel;

import ch.datatrans.payment.exception.TransactionException;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.internal.Reflection;

public final class PaymentFragment extends Fragment {
    public final Lazy baseModel$delegate;
    public final Lazy resultModel$delegate;
    public final Lazy viewModel$delegate;

    static {
        new Companion();
    }

    public static final class Companion {
    }

    /** Builds the factory for {@link PairingViewModel} from the result model's payment request. */
    final class PairingFactoryProducer extends Lambda implements Function0 {
        PairingFactoryProducer() {
            super(0);
        }

        @Override
        public Object invoke() {
            // Runs only when the pairing model is first created, and that resolves the
            // activity-scoped TransactionViewModel as a side effect.
            return new PairingViewModelFactory(getResultModel().paymentRequest);
        }
    }

    public PaymentFragment() {
        // The pairing view model is scoped to this fragment; the other two are shared with the activity.
        Function0 ownerProducer = () -> this;
        // ownerProducer returns the fragment itself, so the pairing model lives in this fragment's
        // store and ends with it.
        this.viewModel$delegate = CommonUtilsKt.viewModelLazy(this, Reflection.getOrCreateKotlinClass(PairingViewModel.class), () -> ((ViewModelStoreOwner) ownerProducer.invoke()).getViewModelStore(), new PairingFactoryProducer());
        this.resultModel$delegate = CommonUtilsKt.viewModelLazy(this, Reflection.getOrCreateKotlinClass(TransactionViewModel.class), () -> requireActivity().getViewModelStore(), () -> requireActivity().getDefaultViewModelProviderFactory());
        this.baseModel$delegate = CommonUtilsKt.viewModelLazy(this, Reflection.getOrCreateKotlinClass(PaymentViewModel.class), () -> requireActivity().getViewModelStore(), () -> requireActivity().getDefaultViewModelProviderFactory());
    }

    /**
     * Each getter resolves its model once through the Lazy delegate and returns the cached
     * instance afterwards.
     */
    public final PaymentViewModel getBaseModel() {
        return (PaymentViewModel) this.baseModel$delegate.getValue();
    }

    public final TransactionViewModel getResultModel() {
        return (TransactionViewModel) this.resultModel$delegate.getValue();
    }

    public final PairingViewModel getViewModel() {
        return (PairingViewModel) this.viewModel$delegate.getValue();
    }

    /**
     * The existing id comes from the event value, and the id returned by the collector is
     * discarded.
     */
    public static final void collectClientMetadata(PaymentFragment paymentFragment, String str) {
        ClientMetadata.collector.collectClientMetadataId(paymentFragment.requireContext(), str);
    }

    public static final void handleException(PaymentFragment paymentFragment, TransactionException transactionException) {
        TransactionViewModel resultModel = paymentFragment.getResultModel();
        PaymentRequest transactionModel = paymentFragment.getViewModel().transactionModel;
        // Reports the error against the pairing model's request, not against any request held by
        // the transaction model.
        resultModel.onTransactionError(transactionModel, transactionException);
    }

    /**
     * A null ErrorModel means no error, so the shown error is cleared.
     */
    public static final void handlePaymentResult(PaymentFragment paymentFragment, ErrorModel errorModel) {
        if (errorModel != null) {
            paymentFragment.getBaseModel().showError(errorModel);
        } else {
            paymentFragment.getBaseModel().clearError();
        }
    }

    /**
     * The event value is ignored, and pairing is requested for the pairing model's request.
     */
    public static final void onPairingRequested(PaymentFragment paymentFragment, String str) {
        paymentFragment.getResultModel().requestPairing(paymentFragment.getViewModel().transactionModel);
    }

    public static final void onPaymentCancelled(PaymentFragment paymentFragment, Unit unit) {
        paymentFragment.getBaseModel().requestBack();
    }

    /**
     * The token value itself is not used. Registering the pairing model as callback lets its
     * onFinish fire finishedEvent.
     */
    public static final void onTokenReceived(PaymentFragment paymentFragment, String str) {
        paymentFragment.getResultModel().updateTransaction(paymentFragment.getViewModel().transactionModel);
        paymentFragment.getResultModel().setCallback(paymentFragment.getViewModel());
    }

    public static final void storePairingId(PaymentFragment paymentFragment, Unit unit) {
        // Passes no existing id, so a new one is requested. A failure yields null.
        String str = ClientMetadata.collector.collectClientMetadataId(paymentFragment.requireContext(), null);
        // A null or empty id leaves cancelUrl unchanged.
        if (!(str == null || str.length() == 0)) {
            paymentFragment.getViewModel().transactionModel.cancelUrl = str;
        }
        // Fires even when no id was stored, so the chain always continues to requestPairing.
        paymentFragment.getViewModel().clearEvent.setValue(null);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Removing this fragment's observers before observing again keeps a repeated
        // onActivityCreated from stacking duplicate handlers on the same event.
        getViewModel().clientMetadataIdEvent.removeObservers(this);
        getViewModel().clientMetadataIdEvent.observe(this, id -> collectClientMetadata(this, id));
        getViewModel().pairingEvent.removeObservers(this);
        getViewModel().pairingEvent.observe(this, unit -> storePairingId(this, unit));
        getViewModel().tokenEvent.removeObservers(this);
        getViewModel().tokenEvent.observe(this, token -> onTokenReceived(this, token));
        getViewModel().clearEvent.removeObservers(this);
        getViewModel().clearEvent.observe(this, value -> onPairingRequested(this, value));
        getViewModel().finishedEvent.removeObservers(this);
        getViewModel().finishedEvent.observe(this, unit -> onPaymentCancelled(this, unit));
        getViewModel().errorEvent.removeObservers(this);
        getViewModel().errorEvent.observe(this, exception -> handleException(this, exception));
        getViewModel().paymentParameters.removeObservers(this);
        getViewModel().paymentParameters.observe(this, errorModel -> handlePaymentResult(this, errorModel));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the footer while the fragment is resumed. onPause hides it again.
        getBaseModel().setFooterVisible(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        getBaseModel().setFooterVisible(false);
    }
}
