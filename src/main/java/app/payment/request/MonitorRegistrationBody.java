/*
 * Writes the child elements of a MonitorRegistrationRequest into the XmlBuilder it receives:
 * merchantId, currency and transactionId, then the meta information and merchant properties
 * through ResponseChecker.
 */
package app.payment.request;

import app.payment.model.AliasRequest;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/** Element body writer for the monitor registration request. */
public final class MonitorRegistrationBody extends Lambda implements Function1 {
    public final AliasRequest merchant;
    public final String transactionId;
    public final Map<String, String> metaInformation;
    public final Map<String, String> merchantProperties;

    @Override
    public Object invoke(Object receiver) {
        XmlBuilder xml = (XmlBuilder) receiver;
        // Mask 12 includes bit 4, so appendTextElement forces escape to true and the false
        // argument has no effect; the same holds for the next two calls.
        XmlBuilder.appendTextElement(
                xml, "merchantId", this.merchant.merchantId, false, 12);
        XmlBuilder.appendTextElement(xml, "currency", "", false, 12);
        XmlBuilder.appendTextElement(
                xml, "transactionId", this.transactionId, false, 12);
        // Meta information is written before merchant properties, so the element order in the
        // output follows the order of these two calls.
        ResponseChecker.appendParameters(ResponseChecker.INSTANCE, xml, this.metaInformation);
        ResponseChecker.appendMerchantParameters(
                ResponseChecker.INSTANCE, xml, this.merchantProperties);

        return Unit.INSTANCE;
    }

    public MonitorRegistrationBody(
            AliasRequest merchant,
            String transactionId,
            Map<String, String> metaInformation,
            Map<String, String> merchantProperties) {
        // Arity 1 matches Function1, whose single argument is the builder.
        super(1);
        this.merchant = merchant;
        this.transactionId = transactionId;
        this.metaInformation = metaInformation;
        this.merchantProperties = merchantProperties;
    }
}
