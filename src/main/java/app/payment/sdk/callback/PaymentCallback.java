package app.payment.sdk.callback;

import java.util.Map;

/**
 * Told how a payment step that runs outside the app's own screens ended: with a result and its
 * parameters, with an error, or by the customer leaving it.
 */
public interface PaymentCallback {
    void onFinish();

    void onResult(String result, Map<String, String> parameters);

    void onError(Exception e);
}
