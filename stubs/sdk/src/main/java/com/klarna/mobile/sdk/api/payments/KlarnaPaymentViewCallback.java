// Stand-in for the Klarna Mobile SDK for this app's tests; not the real SDK.
package com.klarna.mobile.sdk.api.payments;

/** What a Klarna payment view tells its host, step by step. */
public interface KlarnaPaymentViewCallback {
    /** The session was initialized; the view may now load its form. */
    void onInitialized(KlarnaPaymentView view);

    /** The form is shown. */
    void onLoaded(KlarnaPaymentView view);

    /** The customer went through authorization; approved with a token, or not. */
    void onAuthorized(KlarnaPaymentView view, boolean approved, String authToken, Boolean finalizeRequired);

    void onErrorOccurred(KlarnaPaymentView view, KlarnaPaymentsSDKError error);
}
