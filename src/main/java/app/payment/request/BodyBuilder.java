/*
 * Outer step of a nested request builder: given an XmlBuilder, it appends a "body" element whose
 * content comes from a TransactionBuilder. All captured inputs are forwarded unchanged down the
 * chain. The Ref.ObjectRef holders are passed as the same objects, so every step reads and writes
 * the same mutable slots.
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

public final class BodyBuilder extends Lambda implements Function1 {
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
        String merchantIdValue = paymentData.merchantId;
        // The merchantId attribute is taken from paymentData.merchantId, not from the merchantId
        // ref, which is only passed on. For a payment whose merchantId is "1100", the attribute
        // map holds merchantId → "1100" whatever the ref contains.
        XmlBuilder.appendElementWithDefaults(element, "body", MapsKt.mapOf(new Pair<>("merchantId", merchantIdValue)),
                null, false, new TransactionBuilder(paymentData, savedPaymentMethod, this.merchantId, refNo,
                        merchantProperties, request, token, transactionIdSupplier),
                12);
        // Unit is returned to satisfy Function1; the only effect is the appended element.
        return Unit.INSTANCE;
    }

    public BodyBuilder(Payment paymentData, SavedPaymentMethod savedPaymentMethod, Ref.ObjectRef<String> merchantId,
            Ref.ObjectRef<String> refNo, Map<String, String> merchantProperties, PaymentRequest request, String token,
            Ref.ObjectRef<String> transactionIdSupplier) {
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
