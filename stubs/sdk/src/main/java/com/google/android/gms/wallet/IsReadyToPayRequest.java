// Stand-in for the Google Pay API (play-services-wallet) for this app's tests; not the real SDK.
package com.google.android.gms.wallet;

/** Asks whether the user can pay with the payment methods the JSON request allows. */
public final class IsReadyToPayRequest {
    private final String json;

    private IsReadyToPayRequest(String json) {
        this.json = json;
    }

    public static IsReadyToPayRequest fromJson(String json) {
        if (json == null) {
            throw new NullPointerException("isReadyToPayRequestJson cannot be null!");
        }
        return new IsReadyToPayRequest(json);
    }

    public String toJson() {
        return json;
    }
}
