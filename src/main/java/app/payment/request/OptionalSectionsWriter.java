/*
 * Appends the parameters of each optional section present in the PaymentOptions to the XmlBuilder
 * it receives, in a fixed order: melrivelConfig, postFinanceConfig, then klarnaPaymentInfo.
 */
package app.payment.request;

import app.payment.model.PaymentOptions;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/** Inserts additional optional information of the request. */
public final class OptionalSectionsWriter
        extends Lambda implements Function1 {
    public final PaymentOptions request;

    @Override
    public Object invoke(Object receiver) {
        XmlBuilder prepareElement = (XmlBuilder) receiver;
        // Each section is checked on its own, so any of them may be absent; an absent one writes
        // nothing, and with all three absent the builder is left unchanged.
        if (this.request.melrivelConfig != null) {
            ResponseChecker.appendParameters(ResponseChecker.INSTANCE, prepareElement, this.request.melrivelConfig.toMap());
        }

        if (this.request.postFinanceConfig != null) {
            ResponseChecker.appendParameters(ResponseChecker.INSTANCE, prepareElement, this.request.postFinanceConfig.toMap());
        }

        if (this.request.klarnaPaymentInfo != null) {
            ResponseChecker.appendParameters(ResponseChecker.INSTANCE, prepareElement, this.request.klarnaPaymentInfo.data);
        }

        return Unit.INSTANCE;
    }

    public OptionalSectionsWriter(PaymentOptions request) {
        super(1);
        this.request = request;
    }
}
