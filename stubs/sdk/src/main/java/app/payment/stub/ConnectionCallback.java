// Stand-in for the internals of the Samsung Pay SDK that app/payment/stub/StubBase uses, for this
// app's tests; not the real SDK.
package app.payment.stub;

import android.os.IBinder;

/** Told once a bind has connected or failed. */
public interface ConnectionCallback {
    void onConnected(IBinder binder);

    void onFailed(BindResult result);
}
