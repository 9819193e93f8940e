/*
 * Writes a split authorization from one AuthorizationSplitRequest. invoke builds the wrapper
 * elements, with the merchant id and reference number as attributes. appendRequest fills the
 * innermost request element from the same object plus the meta information.
 */
package app.payment.request;

import java.util.Map;

import app.payment.request.model.AuthorizationSplitRequest;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Root of the split authorization document: authorizationSplit version=1 > body merchantId >
 * transaction refno > request with amount, currency, the transaction id and request type.
 */
public final class AuthorizationSplitXml extends Lambda<Unit> implements Function1<XmlBuilder, Unit> {
    public final AuthorizationSplitRequest request;
    public final Map<String, String> metaInformation;

    public AuthorizationSplitXml(AuthorizationSplitRequest request, Map<String, String> metaInformation) {
        super(1);
        this.request = request;
        this.metaInformation = metaInformation;
    }

    @Override
    public Unit invoke(XmlBuilder builder) {
        builder.appendElement("authorizationSplit", MapsKt.mapOf(new Pair<>("version", 1)), "", false, body -> {
            body.appendElement("body", MapsKt.mapOf(new Pair<>("merchantId", request.merchantId)), "", false,
                    transaction -> {
                        // The reference number goes on the transaction element as its refno
                        // attribute, not as a child element.
                        transaction.appendElement("transaction", MapsKt.mapOf(new Pair<>("refno", request.referenceNumber)),
                                "", false, this::appendRequest);
                        return Unit.INSTANCE;
                    });
            return Unit.INSTANCE;
        });
        return Unit.INSTANCE;
    }

    private Unit appendRequest(XmlBuilder transaction) {
        // Inside this lambda the name request is the XmlBuilder of the request element; the
        // AuthorizationSplitRequest is reached as this.request.
        transaction.appendElement("request", null, "", false, request -> {
            // Children are written in this order: amount as a number, currency, uppTransactionId
            // from the order number, reqtype from the settlement type's code, the optional
            // errorUrl, then the meta information and the request's own extra parameters.
            request.appendIntElement("amount", this.request.amount);
            XmlBuilder.appendTextElement(request, "currency", this.request.currency, true, 0);
            XmlBuilder.appendTextElement(request, "uppTransactionId", this.request.orderNumber, true, 0);
            XmlBuilder.appendTextElement(request, "reqtype", this.request.settlementType.code, true, 0);
            // The error URL is optional: when failUrl is null, no errorUrl element is written.
            if (this.request.failUrl != null) {
                XmlBuilder.appendTextElement(request, "errorUrl", this.request.failUrl, true, 0);
            }
            ResponseChecker.appendParameters(ResponseChecker.INSTANCE, request, metaInformation);
            // Extra parameters whose value is null are left out, and a null map writes nothing.
            ResponseChecker.appendMerchantParameters(ResponseChecker.INSTANCE, request, this.request.extraParams);
            return Unit.INSTANCE;
        });
        return Unit.INSTANCE;
    }
}
