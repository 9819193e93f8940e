package ch.datatrans.payment.paymentmethods;

import java.util.List;

/** Samsung Pay settings of a transaction. */
public final class SamsungPayConfig {
    public final String serviceId;
    /** Card networks accepted. */
    public final List<PaymentMethodType> supportedNetworks;
    public boolean showSamsungPayAsSavedPaymentMethod;

    public SamsungPayConfig(String serviceId, List<PaymentMethodType> supportedNetworks) {
        this.serviceId = serviceId;
        this.supportedNetworks = supportedNetworks;
    }

    public final List<PaymentMethodType> getSupportedNetworks() {
        return supportedNetworks;
    }

    public final boolean getShowSamsungPayAsSavedPaymentMethod() {
        return showSamsungPayAsSavedPaymentMethod;
    }
}
