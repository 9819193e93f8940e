package payment.ui;

import app.util.CommonUtilsKt;
import app.payment.sdk.callback.PaymentCallback;
import app.payment.model.PaymentRequest;
import app.payment.ui.ErrorModel;

import ch.datatrans.payment.exception.TransactionException;

import d.p.b0;
import d.p.t;

import app.net.SingleLiveEvent;

import java.util.Map;

public final class PairingViewModel extends b0 implements PaymentCallback {
    public final PaymentRequest transactionModel;
    public final SingleLiveEvent<String> clientMetadataIdEvent;
    public final SingleLiveEvent<i.k_2> pairingEvent;
    public final SingleLiveEvent<String> tokenEvent;
    public final SingleLiveEvent<String> clearEvent;
    public final SingleLiveEvent<i.k_2> finishedEvent;
    public final SingleLiveEvent<TransactionException> errorEvent;
    public final t<ErrorModel> paymentParameters;

    public PairingViewModel(PaymentRequest transactionModel) {
        this.transactionModel = transactionModel;
        // Every event must exist before the branch below, which may use pairingEvent or start a
        // task given this model.
        clientMetadataIdEvent = new SingleLiveEvent<>();
        pairingEvent = new SingleLiveEvent<>();
        tokenEvent = new SingleLiveEvent<>();
        clearEvent = new SingleLiveEvent<>();
        finishedEvent = new SingleLiveEvent<>();
        errorEvent = new SingleLiveEvent<>();
        paymentParameters = new t<>();
        // Run the pairing task unless the request already carries pairing data.
        if (this.transactionModel.pairingData == null) {
            CommonUtilsKt.launch(CommonUtilsKt.viewModelScope(this), null, null, new PairingTask(this, null), 3, null);
        } else {
            // With pairing data already present the task is skipped. The fragment then goes
            // straight to storePairingId and the pairing request.
            pairingEvent.i(null);
        }
    }

    /**
     * Launches the same task as the constructor. Each call starts another one.
     */
    public static final void startPairing(PairingViewModel viewModel) {
        CommonUtilsKt.launch(CommonUtilsKt.viewModelScope(viewModel), null, null, new PairingTask(viewModel, null), 3, null);
    }

    @Override
    public void onFinish() {
        // The fragment turns this into requestBack.
        finishedEvent.i(null);
    }

    @Override
    public void onResult(String result, Map<String, String> parameters) {
    }

    @Override
    public void onError(Exception e) {
    }
}
