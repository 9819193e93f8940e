package app.payment.request;

/** The payment server could not be reached; trying again may help. */
public final class PaymentRuntimeException extends RuntimeException {
    public PaymentRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
