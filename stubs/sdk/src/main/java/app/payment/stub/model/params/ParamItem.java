// Stand-in for the internals of the Samsung Pay SDK that app/payment/stub/StubBase uses, for this
// app's tests; not the real SDK.
package app.payment.stub.model.params;

/** One item of a parameter container. */
public class ParamItem {
}
