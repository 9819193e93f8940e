/*
 * Builder step that appends a "walletTransaction" element to the given XmlBuilder and hands its
 * content to WalletRequestWrapper, together with the payment, the method type, the wallet token
 * and the merchant properties.
 */
package app.payment.request;

import app.payment.model.Payment;

import ch.datatrans.payment.paymentmethods.PaymentMethodType;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class WalletTransactionBuilder extends Lambda implements Function1 {
    public final Payment paymentData;
    public final PaymentMethodType paymentMethodType;
    public final String walletToken;
    public final Map<String, String> merchantProperties;

    @Override
    public Object invoke(Object o) {
        XmlBuilder element = (XmlBuilder) o;
        // No attribute map is passed here, unlike the body and transaction steps, so everything
        // inside comes from WalletRequestWrapper.
        XmlBuilder.appendElementWithDefaults(element, "walletTransaction", null, null, false,
                new WalletRequestWrapper(paymentData, paymentMethodType, walletToken, merchantProperties), 14);
        return Unit.INSTANCE;
    }

    public WalletTransactionBuilder(Payment paymentData, PaymentMethodType paymentMethodType, String walletToken,
            Map<String, String> merchantProperties) {
        super(1);
        this.paymentData = paymentData;
        this.paymentMethodType = paymentMethodType;
        this.walletToken = walletToken;
        this.merchantProperties = merchantProperties;
    }
}
