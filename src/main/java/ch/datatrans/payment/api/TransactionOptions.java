package ch.datatrans.payment.api;

import ch.datatrans.payment.paymentmethods.GooglePayConfig;
import ch.datatrans.payment.paymentmethods.SamsungPayConfig;

/** Settings of one transaction. */
public final class TransactionOptions {
    public boolean useCertificatePinning;
    /** The URL scheme under which external apps and pages return to this app. */
    public String appCallbackScheme;
    /** Google Pay and Samsung Pay settings; without them these methods are not checked for use. */
    public GooglePayConfig googlePayConfig;
    public SamsungPayConfig samsungPayConfig;
    /** The merchant name the Samsung Pay sheet shows. */
    public String partnerName;

    public final void setUseCertificatePinning(boolean useCertificatePinning) {
        this.useCertificatePinning = useCertificatePinning;
    }

    public final void setAppCallbackScheme(String appCallbackScheme) {
        this.appCallbackScheme = appCallbackScheme;
    }
}
