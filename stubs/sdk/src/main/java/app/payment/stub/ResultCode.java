// Stand-in for the internals of the Samsung Pay SDK that app/payment/stub/StubBase uses, for this
// app's tests; not the real SDK.
package app.payment.stub;

/** Why a request ended without reaching the service. */
public enum ResultCode {
    SERVICE_DISCONNECTED,
    DUPLICATED_REQUEST,
    PARTNER_INFO_INVALID,
    SPAY_VALIDITY_FAIL,
    BINDING_FAIL
}
