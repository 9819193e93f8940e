// Stand-in for the internals of the Samsung Pay SDK that app/payment/stub/StubBase uses, for this
// app's tests; not the real SDK.
package app.payment.stub.model.params;

/** One value of a parameter list. */
public final class ParamValue {
    public final Object data;

    public ParamValue(Object data) {
        this.data = data;
    }
}
