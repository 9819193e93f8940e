// Stand-in for the internals of the Samsung Pay SDK that app/payment/stub/StubBase uses, for this
// app's tests; not the real SDK.
package app.payment.stub;

import android.os.Bundle;

/** The partner's options a request carries, such as its service type. */
public final class RequestOptions {
    public final Bundle extras;

    public RequestOptions(Bundle extras) {
        this.extras = extras;
    }
}
