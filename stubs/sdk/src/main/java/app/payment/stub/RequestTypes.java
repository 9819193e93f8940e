// Stand-in for the internals of the Samsung Pay SDK that app/payment/stub/StubBase uses, for this
// app's tests; not the real SDK.
package app.payment.stub;

/** The API levels and service types a request is checked against. */
public final class RequestTypes {
    private RequestTypes() {
    }

    /** The API level a request needs, such as "1.3". */
    public interface RequestLevel {
        String getLevel();
    }

    /** How the partner uses Samsung Pay; the partner info names one. */
    public enum ServiceType {
        INAPP_PAYMENT,
        APP2APP,
        WEB_PAYMENT,
        MOBILEWEB_PAYMENT
    }
}
