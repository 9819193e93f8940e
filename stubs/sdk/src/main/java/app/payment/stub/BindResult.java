// Stand-in for the internals of the Samsung Pay SDK that app/payment/stub/StubBase uses, for this
// app's tests; not the real SDK.
package app.payment.stub;

/** How a bind to the Samsung Pay service went. */
public enum BindResult {
    /** The bind was started; the connection follows. */
    PENDING,
    /** The service could not be bound (Samsung Pay is missing). */
    FAILED,
    /** The service did not connect in time. */
    TIMEOUT
}
