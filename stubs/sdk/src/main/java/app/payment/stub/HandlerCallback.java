// Stand-in for the internals of the Samsung Pay SDK that app/payment/stub/StubBase uses, for this
// app's tests; not the real SDK.
package app.payment.stub;

import android.os.Handler;
import android.os.IInterface;
import android.os.Message;
import android.os.RemoteException;

/** Runs the queued requests of a StubBase, one per message, against its service interface. */
public final class HandlerCallback implements Handler.Callback {
    public final StubBase<? extends IInterface> stubBase;

    public HandlerCallback(StubBase<? extends IInterface> stubBase) {
        this.stubBase = stubBase;
    }

    @Override
    public boolean handleMessage(Message msg) {
        Request request;
        IInterface stub;
        synchronized (stubBase.lock) {
            request = stubBase.requestQueue.poll();
            stub = stubBase.stub;
        }
        if (request == null) {
            return true;
        }
        if (stub == null && request.requiresBind) {
            request.deliverResult(ResultCode.SERVICE_DISCONNECTED, -1, null);
            return true;
        }
        try {
            request.call.run(stub, request);
        } catch (RemoteException e) {
            request.deliverResult(ResultCode.SERVICE_DISCONNECTED, -1, null);
        }
        return true;
    }
}
