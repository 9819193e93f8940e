package ch.datatrans.payment.api;

/** Settings of one transaction. */
public final class TransactionOptions {
    public boolean useCertificatePinning;
    /** The URL scheme under which external apps and pages return to this app. */
    public String appCallbackScheme;

    public final void setUseCertificatePinning(boolean useCertificatePinning) {
        this.useCertificatePinning = useCertificatePinning;
    }

    public final void setAppCallbackScheme(String appCallbackScheme) {
        this.appCallbackScheme = appCallbackScheme;
    }
}
