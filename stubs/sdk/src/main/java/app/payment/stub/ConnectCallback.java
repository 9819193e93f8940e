// Stand-in for the internals of the Samsung Pay SDK that app/payment/stub/StubBase uses, for this
// app's tests; not the real SDK.
package app.payment.stub;

/** Told once the service interface is there, or that it cannot be had. */
public interface ConnectCallback {
    void onConnected(Object stub);

    void onFailed(BindResult result);
}
