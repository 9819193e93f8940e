package ch.datatrans.payment.exception;

import java.util.Map;

/** An error reported by the payment server in its response. */
public final class BackendException extends Exception {
    public final String errorMessage;
    public final String errorDetail;
    public final int errorCode;
    public final String transactionId;
    /** Further error values of the response, such as the acquirer's error code. */
    public final Map<String, String> details;

    public BackendException(String errorMessage, String errorDetail, int errorCode, String transactionId,
            Map<String, String> details) {
        super(errorCode + ": " + errorMessage + (errorDetail == null ? "" : " (" + errorDetail + ")"));
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
        this.errorCode = errorCode;
        this.transactionId = transactionId;
        this.details = details;
    }

    public final String getTransactionId() {
        return transactionId;
    }
}
