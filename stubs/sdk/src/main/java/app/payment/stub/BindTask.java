// Stand-in for the internals of the Samsung Pay SDK that app/payment/stub/StubBase uses, for this
// app's tests; not the real SDK.
package app.payment.stub;

import android.os.Handler;

/** Fails a bind that has not connected in time. */
public final class BindTask implements Runnable {
    public final ServiceHelper helper;
    public final Handler handler;

    public BindTask(ServiceHelper helper, Handler handler) {
        this.helper = helper;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (!helper.isBound() && helper.bindCallback != null) {
            helper.bindCallback.onFailed(BindResult.TIMEOUT);
        }
    }
}
