// Stand-in for the Samsung Pay SDK, which no registry serves, for this app's tests; not the real
// SDK.
package com.samsung.android.sdk.samsungpay.v2;

import android.os.Bundle;

/** Who the partner (the merchant app) is: its service id and its data. */
public final class PartnerInfo {
    /** The service id. */
    public final String a;
    /** The partner data, such as the service type. */
    public final Bundle b;

    public PartnerInfo(String serviceId, Bundle data) {
        this.a = serviceId;
        this.b = data;
    }

    public String getServiceId() {
        return a;
    }

    public Bundle getData() {
        return b;
    }
}
