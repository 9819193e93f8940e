/*
 * Request model for a payment call. It extends BaseRequest with the payment itself, an optional
 * saved method, the settlement type and merchant properties. It also carries customer details, a
 * return URL, a token, Klarna and Intrum data and a transaction id. Every field is final and set
 * only through the constructor.
 */
package app.payment.request.model;

import app.payment.model.CustomerData;
import app.payment.model.CustomerInfo;
import app.payment.model.IntrumRequest;
import app.payment.model.KlarnaPaymentInfo;
import app.payment.model.Payment;
import app.payment.model.SettlementType;

import ch.datatrans.payment.paymentmethods.SavedPaymentMethod;

import java.util.Map;

public final class PaymentRequest extends BaseRequest {
    public final Payment payment;
    public final SavedPaymentMethod savedPaymentMethod;
    public final SettlementType reqType;
    public final Map<String, String> merchantProperties;
    public final CustomerInfo customerInfo;
    public final String returnUrl;
    public final String token;
    public final KlarnaPaymentInfo klarnaPaymentInfo;
    public final String transactionId;
    public final CustomerData customerData;
    public final IntrumRequest intrumRequest;

    public PaymentRequest(String sessionId, Payment payment, SavedPaymentMethod savedPaymentMethod,
            SettlementType reqType, Map<String, String> merchantProperties, CustomerInfo customerInfo,
            String returnUrl, String token, KlarnaPaymentInfo klarnaPaymentInfo, String transactionId,
            CustomerData customerData, IntrumRequest intrumRequest) {
        // The session id is kept by BaseRequest and read through the inherited sessionId field.
        super(sessionId);
        this.payment = payment;
        this.savedPaymentMethod = savedPaymentMethod;
        this.reqType = reqType;
        // The map reference is stored as given, so later changes made by the caller show through
        // this request.
        this.merchantProperties = merchantProperties;
        this.customerInfo = customerInfo;
        this.returnUrl = returnUrl;
        this.token = token;
        this.klarnaPaymentInfo = klarnaPaymentInfo;
        this.transactionId = transactionId;
        this.customerData = customerData;
        this.intrumRequest = intrumRequest;
    }
}
