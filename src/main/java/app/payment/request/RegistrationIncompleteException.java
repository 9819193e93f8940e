package app.payment.request;

/** The payment server has not confirmed a registration (yet). */
public final class RegistrationIncompleteException extends RuntimeException {
    public RegistrationIncompleteException(String message) {
        super(message);
    }
}
