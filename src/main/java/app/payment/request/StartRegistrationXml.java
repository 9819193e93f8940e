/*
 * Writes the start of a payment method registration as one flat element. Unlike the authorization
 * documents, it has no body or transaction wrappers: every child sits directly under
 * StartRegistrationRequest.
 */
package app.payment.request;

import java.util.Map;

import app.payment.model.AliasRequest;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Builds the request that starts the registration of a payment method: merchant, currency and
 * references of the registration, then the meta information and the merchant's parameters.
 */
public final class StartRegistrationXml extends Lambda implements Function1 {
    public final AliasRequest aliasRequest;
    public final Map<String, String> metaInformation;
    public final Map<String, String> merchantProperties;

    public StartRegistrationXml(AliasRequest aliasRequest, Map<String, String> metaInformation,
            Map<String, String> merchantProperties) {
        super(1);
        this.aliasRequest = aliasRequest;
        this.metaInformation = metaInformation;
        this.merchantProperties = merchantProperties;
    }

    @Override
    public Object invoke(Object obj) {
        XmlBuilder builder = (XmlBuilder) obj;
        // Children are written in this order: merchantId, currency, refno, refno2 and refno3 when
        // set, then the meta information and the merchant's properties.
        builder.appendElement("StartRegistrationRequest", null, "", false, request -> {
            XmlBuilder.appendTextElement(request, "merchantId", aliasRequest.merchantId, true, 0);
            XmlBuilder.appendTextElement(request, "currency", aliasRequest.currencyCode, true, 0);
            XmlBuilder.appendTextElement(request, "refno", aliasRequest.refno, true, 0);
            // A null refno2 or refno3 writes no element at all, rather than an empty one.
            ResponseChecker.appendReferences(request, aliasRequest.refno2, aliasRequest.refno3);
            ResponseChecker.appendParameters(ResponseChecker.INSTANCE, request, metaInformation);
            // Merchant properties with a null value are skipped, and a null map writes nothing.
            ResponseChecker.appendMerchantParameters(ResponseChecker.INSTANCE, request, merchantProperties);
            return Unit.INSTANCE;
        });
        return Unit.INSTANCE;
    }
}
