// Stand-in for the internals of the Samsung Pay SDK, which no registry serves, for this app's
// tests; not the real SDK. Names are those the app uses.
package app.payment.stub;

import android.os.Bundle;

/** Receives the failure of a request; each kind of request adds its own results. */
public interface RequestCallback {
    void onFail(int errorCode, Bundle errorData);
}
