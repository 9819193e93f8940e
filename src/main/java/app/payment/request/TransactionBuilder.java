/*
 * Middle step of the nested request builder: given the XmlBuilder for the body, it appends a
 * "transaction" element whose content is built by SavedCardRequestWrapper. The inputs from
 * BodyBuilder are forwarded untouched. The shared Ref.ObjectRef holders stay the same objects, so
 * writes made further down are visible to every step holding them.
 */
package app.payment.request;

import app.payment.model.Payment;
import app.payment.request.model.PaymentRequest;

import ch.datatrans.payment.paymentmethods.SavedPaymentMethod;

import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

public final class TransactionBuilder extends Lambda implements Function1 {
    public final Payment paymentData;
    public final SavedPaymentMethod savedPaymentMethod;
    public final Ref.ObjectRef<String> merchantId;
    public final Ref.ObjectRef<String> refNo;
    public final Map<String, String> merchantProperties;
    public final PaymentRequest request;
    public final String token;
    public final Ref.ObjectRef<String> transactionIdSupplier;

    @Override
    public Object invoke(Object o1) {
        XmlBuilder element = (XmlBuilder) o1;
        String refno = paymentData.refno;
        // The refno attribute is read from paymentData.refno, while the refNo ref is only
        // forwarded. A payment with refno "A1" gives the attribute map refno → "A1", regardless of
        // what the ref holds.
        XmlBuilder.appendElementWithDefaults(element, "transaction", MapsKt.mapOf(new Pair<>("refno", refno)), null,
                false, new SavedCardRequestWrapper(paymentData, savedPaymentMethod, merchantId, this.refNo,
                        merchantProperties, request, token, transactionIdSupplier),
                12);
        return Unit.INSTANCE;
    }

    public TransactionBuilder(Payment paymentData, SavedPaymentMethod savedPaymentMethod,
            Ref.ObjectRef<String> merchantId, Ref.ObjectRef<String> refNo, Map<String, String> merchantProperties,
            PaymentRequest request, String token, Ref.ObjectRef<String> transactionIdSupplier) {
        super(1);
        this.paymentData = paymentData;
        this.savedPaymentMethod = savedPaymentMethod;
        this.merchantId = merchantId;
        this.refNo = refNo;
        this.merchantProperties = merchantProperties;
        this.request = request;
        this.token = token;
        this.transactionIdSupplier = transactionIdSupplier;
    }
}
