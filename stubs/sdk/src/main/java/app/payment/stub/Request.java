// Stand-in for the internals of the Samsung Pay SDK that app/payment/stub/StubBase uses, for this
// app's tests; not the real SDK.
package app.payment.stub;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/** One request that StubBase checks, queues and runs against the service interface. */
public class Request {
    public final int requestCode;
    public final String requestId;
    public final String partnerId;
    public final Holder holder;
    public final Object[] params;
    public final Call call;
    public final Listener listener;
    /** Whether an equal request code may not wait in the queue twice. */
    public boolean isUnique;
    /** Whether the service must be bound before the request runs. */
    public boolean requiresBind;
    /** The API level the installed Samsung Pay offers, set once the request is checked. */
    public String sdkVersion;

    public Request(int requestCode, String requestId, String partnerId, RequestOptions options, Object[] params,
            Call call, Listener listener) {
        this.requestCode = requestCode;
        this.requestId = requestId;
        this.partnerId = partnerId;
        this.holder = new Holder(options);
        this.params = params;
        this.call = call;
        this.listener = listener;
    }

    /** Ends the request without a service answer. */
    public void deliverResult(ResultCode code, int status, Bundle extras) {
        listener.onResult(code, status, extras);
    }

    /** The partner a request is made for. */
    public static final class Holder {
        public final RequestOptions options;

        Holder(RequestOptions options) {
            this.options = options;
        }
    }

    /** Makes the service call. */
    public interface Call {
        void run(IInterface stub, Request request) throws RemoteException;
    }

    public interface Listener {
        void onResult(ResultCode code, int status, Bundle extras);
    }
}
