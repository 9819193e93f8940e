// Stand-in for the internals of the Samsung Pay SDK, which no registry serves, for this app's
// tests; not the real SDK. Names are those the app uses.
package app.payment.stub;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;

/**
 * Sends a request to the stand-in Samsung Pay: while it is not ready the request fails with the
 * status and its reason, otherwise the request's own call runs.
 */
public final class RequestPoster {
    public void k(m_2 request, SpaySdk.SdkApiLevel level) {
        int status = SamsungPay.StandIn.status;
        if (status != SpaySdk.SPAY_READY) {
            Bundle errorData = new Bundle();
            errorData.putInt(SpaySdk.EXTRA_ERROR_REASON, SamsungPay.StandIn.errorReason);
            new Handler(Looper.getMainLooper()).post(() -> request.m.onFail(status, errorData));
            return;
        }
        request.n.run(this, request);
    }
}
