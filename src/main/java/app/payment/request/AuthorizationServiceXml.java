/*
 * Supplies the root element of the saved-method authorization and hands the whole body to
 * BodyBuilder. BodyBuilder gets the payment, saved method, meta information, request and bank code
 * as they are. The expiry month, expiry year and card holder are wrapped in mutable holders.
 */
package app.payment.request;

import java.util.Map;

import app.payment.model.Payment;
import app.payment.request.model.PaymentRequest;
import ch.datatrans.payment.paymentmethods.SavedPaymentMethod;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

/**
 * Root of the authorization document for a saved method: authorizationService version=5 around
 * BodyBuilder, which gets the expiry and card holder in the holders it reads them from.
 */
public final class AuthorizationServiceXml extends Lambda<Unit> implements Function1<XmlBuilder, Unit> {
    public final Payment payment;
    public final SavedPaymentMethod savedPaymentMethod;
    public final String expiryMonth;
    public final String expiryYear;
    public final Map<String, String> metaInformation;
    public final PaymentRequest request;
    public final String bankCode;
    public final String cardholder;

    public AuthorizationServiceXml(Payment payment, SavedPaymentMethod savedPaymentMethod, String expiryMonth,
            String expiryYear, Map<String, String> metaInformation, PaymentRequest request, String bankCode,
            String cardholder) {
        super(1);
        this.payment = payment;
        this.savedPaymentMethod = savedPaymentMethod;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.metaInformation = metaInformation;
        this.request = request;
        this.bankCode = bankCode;
        this.cardholder = cardholder;
    }

    @Override
    public Unit invoke(XmlBuilder builder) {
        // Each invoke makes fresh holders, so whatever BodyBuilder stores in them changes neither
        // these final fields nor a later invoke of the same object.
        BodyBuilder body = new BodyBuilder(payment, savedPaymentMethod, holder(expiryMonth), holder(expiryYear),
                metaInformation, request, bankCode, holder(cardholder));
        // BodyBuilder is the child lambda of authorizationService, so everything it writes lands
        // inside that element.
        builder.appendElement("authorizationService", MapsKt.mapOf(new Pair<>("version", 5)), "", false, body);
        return Unit.INSTANCE;
    }

    /**
     * Wraps a value, possibly null, in a Ref.ObjectRef whose element starts as that value.
     */
    private static Ref.ObjectRef<String> holder(String value) {
        Ref.ObjectRef<String> holder = new Ref.ObjectRef<>();
        holder.element = value;
        return holder;
    }
}
