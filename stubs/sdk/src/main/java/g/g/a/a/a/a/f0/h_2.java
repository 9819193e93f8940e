// Stand-in for the internals of the Samsung Pay SDK, which no registry serves, for this app's
// tests; not the real SDK. Names are those the app uses.
package g.g.a.a.a.a.f0;

import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;

import app.payment.stub.RequestCallback;

/** Hands the outcome of a payment request to the app's transaction listener. */
public final class h_2 implements RequestCallback {
    public final PaymentManager.CustomSheetTransactionInfoListener listener;

    public h_2(PaymentManager.CustomSheetTransactionInfoListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFail(int errorCode, Bundle errorData) {
        listener.onFailure(errorCode, errorData);
    }
}
