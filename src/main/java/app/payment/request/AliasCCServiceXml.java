/*
 * Writes the alias gateway's request as a nested element tree. invoke opens each wrapper element
 * inside the previous one's child lambda, and appendRequest fills the innermost request element.
 * Only the fields set at construction are read.
 */
package app.payment.request;

import java.util.Map;

import ch.datatrans.payment.paymentmethods.Card;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Root of the alias gateway document: aliasCCService version=1 > body merchantId > alias >
 * request with the card's number, expiry and the signature of merchant id and number.
 */
public final class AliasCCServiceXml extends Lambda implements Function1 {
    public final String merchantId;
    public final Card card;
    public final String signature;
    public final Map<String, String> metaInformation;
    public final Map<String, String> merchantProperties;

    public AliasCCServiceXml(String merchantId, Card card, String signature, Map<String, String> metaInformation,
            Map<String, String> merchantProperties) {
        // Arity 1: the object is called with exactly one argument, the XmlBuilder.
        super(1);
        this.merchantId = merchantId;
        this.card = card;
        this.signature = signature;
        this.metaInformation = metaInformation;
        this.merchantProperties = merchantProperties;
    }

    @Override
    public Object invoke(Object obj) {
        // The argument must be an XmlBuilder; anything else fails with a ClassCastException.
        XmlBuilder builder = (XmlBuilder) obj;
        builder.appendElement("aliasCCService", MapsKt.mapOf(new Pair<>("version", 1)), "", false,
                body -> {
                    body.appendElement("body", MapsKt.mapOf(new Pair<>("merchantId", merchantId)), "", false,
                            alias -> {
                                alias.appendElement("alias", null, "", false, request -> {
                                    // appendRequest is passed as the child lambda of request, so
                                    // everything it writes lands inside that element.
                                    request.appendElement("request", null, "", false, this::appendRequest);
                                    return Unit.INSTANCE;
                                });
                                return Unit.INSTANCE;
                            });
                    return Unit.INSTANCE;
                });
        return Unit.INSTANCE;
    }

    private Unit appendRequest(XmlBuilder builder) {
        // Children are written in this order: cardno, expm and expy, sign, then the meta
        // information and the merchant's properties.
        XmlBuilder.appendTextElement(builder, "cardno", card.getNumber(), true, 0);
        // Without an expiry date, both expm and expy are left out; the number and signature are
        // still sent.
        if (card.getExpiryDate() != null) {
            XmlBuilder.appendTextElement(builder, "expm", card.getExpiryDate().getFormattedMonth(), true, 0);
            XmlBuilder.appendTextElement(builder, "expy", card.getExpiryDate().getFormattedYear(), true, 0);
        }
        XmlBuilder.appendTextElement(builder, "sign", signature, true, 0);
        // Meta information is written entry by entry even when a value is null, while merchant
        // properties with a null value are skipped. A null map writes nothing in either case.
        ResponseChecker.appendParameters(ResponseChecker.INSTANCE, builder, metaInformation);
        ResponseChecker.appendMerchantParameters(ResponseChecker.INSTANCE, builder, merchantProperties);
        return Unit.INSTANCE;
    }
}
