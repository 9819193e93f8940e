/*
 * Writes the MonitorRegistrationRequest element into the XmlBuilder it receives and lets
 * MonitorRegistrationBody fill in its children, passing on the same merchant, transaction id and
 * property maps.
 */
package app.payment.request;

import app.payment.model.AliasRequest;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/** Builds an XML request to monitor the registration state. */
public final class MonitorRegistrationRequest extends Lambda implements Function1 {
    public final AliasRequest merchant;
    public final String transactionId;
    public final Map<String, String> metaInformation;
    public final Map<String, String> merchantProperties;

    @Override
    public Object invoke(Object receiver) {
        XmlBuilder buildXML = (XmlBuilder) receiver;
        // Mask 14 sets bits 2, 4 and 8 but not 16, so the attributes stay null, the text value
        // becomes empty, escape is forced true and the body block is kept; appendElement then
        // writes the opening tag, raises depth by one for the children and writes the closing tag
        // on its own indented line.
        XmlBuilder.appendElementWithDefaults(
                buildXML,
                "MonitorRegistrationRequest",
                null /* no attributes */,
                null,
                false /* escape */,
                new MonitorRegistrationBody(
                        this.merchant,
                        this.transactionId,
                        this.metaInformation,
                        this.merchantProperties),
                14);

        return Unit.INSTANCE;
    }

    public MonitorRegistrationRequest(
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
