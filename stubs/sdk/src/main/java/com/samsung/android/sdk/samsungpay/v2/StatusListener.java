// Stand-in for the Samsung Pay SDK, which no registry serves, for this app's tests; not the real
// SDK.
package com.samsung.android.sdk.samsungpay.v2;

import android.os.Bundle;

/** Receives the Samsung Pay status. */
public interface StatusListener {
    void onSuccess(int status, Bundle bundle);

    void onFail(int errorCode, Bundle bundle);
}
