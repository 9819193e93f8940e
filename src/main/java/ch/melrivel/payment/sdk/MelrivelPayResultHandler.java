package ch.melrivel.payment.sdk;

/** Receives the result of a payment or registration handed to the MELRIVEL app. */
public interface MelrivelPayResultHandler {
    void onResultAvailable(MelrivelPayResult result);
}
