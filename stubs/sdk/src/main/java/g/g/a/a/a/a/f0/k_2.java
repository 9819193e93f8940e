// Stand-in for the internals of the Samsung Pay SDK, which no registry serves, for this app's
// tests; not the real SDK. Names are those the app uses.
package g.g.a.a.a.a.f0;

import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;

import app.payment.stub.RequestCallback;

/** Hands the outcome of a card query to the app's card listener. */
public final class k_2 implements RequestCallback {
    public final PaymentManager.CardInfoListener listener;

    public k_2(PaymentManager.CardInfoListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFail(int errorCode, Bundle errorData) {
        listener.onFailure(errorCode, errorData);
    }
}
