/*
 * Holds a transaction's Google Pay settings: the merchant name and accepted networks, fixed at
 * construction, and two display flags.
 */
package ch.datatrans.payment.paymentmethods;

import java.util.List;

/** Google Pay settings of a transaction. */
public final class GooglePayConfig {
    public final String merchantName;
    /** Card networks accepted; each must be one Google Pay knows. */
    public final List<PaymentMethodType> supportedNetworks;
    /**
     * Both flags are plain public fields that stay false until a caller assigns them directly; the
     * getters below only read them.
     */
    public boolean showGooglePayAsSavedPaymentMethod;
    public boolean showLargeButton;

    public GooglePayConfig(String merchantName, List<PaymentMethodType> supportedNetworks) {
        this.merchantName = merchantName;
        this.supportedNetworks = supportedNetworks;
    }

    public final String getMerchantName() {
        return merchantName;
    }

    public final List<PaymentMethodType> getSupportedNetworks() {
        return supportedNetworks;
    }

    public final boolean getShowGooglePayAsSavedPaymentMethod() {
        return showGooglePayAsSavedPaymentMethod;
    }

    public final boolean getShowLargeButton() {
        return showLargeButton;
    }
}
