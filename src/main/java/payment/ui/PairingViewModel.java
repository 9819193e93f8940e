/*
 * Holds one PaymentRequest and a set of single-shot events that PaymentFragment observes and turns
 * into calls on activity-scoped models. On construction it either launches a PairingTask in the
 * view model's coroutine scope or, when the request already has pairingData, fires pairingEvent at
 * once. It also serves as the PaymentCallback that the fragment registers after a token arrives.
 * Of its callback methods, only onFinish produces an event. paymentParameters carries the
 * ErrorModel to show, and a null value clears it.
 */
package payment.ui;

import kotlin.Unit;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;
import app.util.CommonUtilsKt;
import app.payment.sdk.callback.PaymentCallback;
import app.payment.model.PaymentRequest;
import app.payment.ui.ErrorModel;

import ch.datatrans.payment.exception.TransactionException;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import app.net.SingleLiveEvent;

import java.util.Map;

public final class PairingViewModel extends ViewModel implements PaymentCallback {
    public final PaymentRequest transactionModel;
    public final SingleLiveEvent<String> clientMetadataIdEvent;
    public final SingleLiveEvent<Unit> pairingEvent;
    public final SingleLiveEvent<String> tokenEvent;
    public final SingleLiveEvent<String> clearEvent;
    public final SingleLiveEvent<Unit> finishedEvent;
    public final SingleLiveEvent<TransactionException> errorEvent;
    /**
     * Persistent LiveData rather than a single event, so its latest ErrorModel is redelivered to
     * new observers.
     */
    public final MutableLiveData<ErrorModel> paymentParameters;

    public PairingViewModel(PaymentRequest transactionModel) {
        this.transactionModel = transactionModel;
        clientMetadataIdEvent = new SingleLiveEvent<>();
        pairingEvent = new SingleLiveEvent<>();
        tokenEvent = new SingleLiveEvent<>();
        clearEvent = new SingleLiveEvent<>();
        finishedEvent = new SingleLiveEvent<>();
        errorEvent = new SingleLiveEvent<>();
        paymentParameters = new MutableLiveData<>();
        // Run the pairing task unless the request already carries pairing data.
        if (this.transactionModel.pairingData == null) {
            // Uses default start and an empty extra context, so the task runs in the view model's
            // scope and is tied to its lifetime.
            CommonUtilsKt.startAsyncWithDefaults(CommonUtilsKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PairingTask(this, null));
        } else {
            // This fires inside the constructor, before any fragment can have registered an
            // observer.
            pairingEvent.setValue(null);
        }
    }

    /**
     * Static entry point that launches the same pairing task again, through the same call the
     * constructor uses.
     */
    public static final void startPairing(PairingViewModel viewModel) {
        CommonUtilsKt.startAsyncWithDefaults(CommonUtilsKt.getViewModelScope(viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PairingTask(viewModel, null));
    }

    @Override
    public void onFinish() {
        // The fragment maps this event to requestBack on the shared PaymentViewModel.
        finishedEvent.setValue(null);
    }

    @Override
    public void onResult(String result, Map<String, String> parameters) {
    }

    @Override
    public void onError(Exception e) {
    }
}
