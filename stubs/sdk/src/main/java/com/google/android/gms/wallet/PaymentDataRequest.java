// Stand-in for the Google Pay API (play-services-wallet) for this app's tests; not the real SDK.
package com.google.android.gms.wallet;

/** The payment sheet's request, in Google Pay's JSON form. */
public final class PaymentDataRequest {
    private final String json;

    private PaymentDataRequest(String json) {
        this.json = json;
    }

    public static PaymentDataRequest fromJson(String json) {
        if (json == null) {
            throw new NullPointerException("paymentDataRequestJson cannot be null!");
        }
        return new PaymentDataRequest(json);
    }

    public String toJson() {
        return json;
    }
}
