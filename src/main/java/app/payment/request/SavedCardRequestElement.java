/*
 * Writes the body of a request that pays with a saved payment method. First come amount and
 * currency from the Payment, the saved alias, expiry month and year and the method identifier.
 * Generic and merchant parameters, the request type and a run of optional children follow, and the
 * references come last. Each optional part is added only when its source is non-null; 3-D
 * parameters go through AcsParametersElement, and customer details through CustomerDetailsElement
 * or CustomerNameElement. SavedCardRequestWrapper creates it and places its output inside a
 * request element.
 */
package app.payment.request;

import ch.datatrans.payment.paymentmethods.PaymentMethodType;
import ch.datatrans.payment.paymentmethods.SavedPaymentMethod;

import app.payment.model.IntrumRequest;
import app.payment.model.Payment;
import app.payment.request.model.PaymentRequest;
import java.util.Map;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

public final class SavedCardRequestElement extends Lambda implements Function1 {
   public final Payment request;
   public final SavedPaymentMethod savedPaymentMethod;
   /**
    * Expiry and customer name are mutable Ref holders whose element is read when invoke runs, so
    * values set on a holder after construction are the ones written.
    */
   public final Ref.ObjectRef<String> expiryMonth;
   public final Ref.ObjectRef<String> expiryYear;
   public final Map<String, String> properties;
   public final PaymentRequest parameters;
   public final String bankRouting;
   public final Ref.ObjectRef<String> customerName;

   @Override
   public Object invoke(Object obj) {
      XmlBuilder builder = (XmlBuilder)obj;
      Intrinsics.checkNotNullParameter(builder, "$this$element");
      // The order of the appends below is the order of the children in the output.
      builder.appendIntElement("amount", this.request.amount);
      XmlBuilder.appendTextElement(builder, "currency", this.request.currencyCode, false, 12);
      XmlBuilder.appendTextElement(builder, "aliasCC", this.savedPaymentMethod.getAlias(), false, 12);
      XmlBuilder.appendTextElement(builder, "expm", this.expiryMonth.element, false, 12);
      XmlBuilder.appendTextElement(builder, "expy", this.expiryYear.element, false, 12);
      XmlBuilder.appendTextElement(builder, "pmethod", this.savedPaymentMethod.getType().getIdentifier(), false, 12);
      ResponseChecker checker = ResponseChecker.INSTANCE;
      ResponseChecker.appendParameters(checker, builder, this.properties);
      ResponseChecker.appendMerchantParameters(checker, builder, this.parameters.merchantProperties);
      XmlBuilder.appendTextElement(builder, "reqtype", this.parameters.reqType.code, false, 12);
      // Each optional value from here on is written only when non-null, so a null value leaves no
      // empty element behind.
      String value = this.parameters.transactionId;
      if (value != null) {
         XmlBuilder.appendTextElement(builder, "cvv", value, false, 12);
      }

      value = this.parameters.returnUrl;
      if (value != null) {
         XmlBuilder.appendTextElement(builder, "uppFraudSessionId", value, false, 12);
      }

      IntrumRequest intrumRequest = this.parameters.intrumRequest;
      if (intrumRequest != null) {
         ResponseChecker.appendParameters(checker, builder, intrumRequest.toMap());
      }

      value = this.parameters.token;
      if (value != null) {
         XmlBuilder.appendTextElement(builder, "easyPaymentInfo", value, false, 12);
      }

      // Only the presence of sessionId is tested here; AcsParametersElement then writes it as
      // uppTransactionId under parameters_3d.
      if (this.parameters.sessionId != null) {
         XmlBuilder.appendElementWithDefaults(builder, "parameters_3d", (Map)null, (String)null, false, new AcsParametersElement(this.parameters), 14);
      }

      value = this.bankRouting;
      if (value != null) {
         XmlBuilder.appendTextElement(builder, "bankrouting", value, false, 12);
      }

      // For KLARNA, uppCustomerDetails is written every time, even when all of its sources are
      // empty. Other types write it only when a customer name is present.
      if (this.savedPaymentMethod.getType() == PaymentMethodType.KLARNA) {
         Map attributes = MapsKt.mapOf(new Pair<>("storeDetails", "yes"));
         CustomerDetailsElement details = new CustomerDetailsElement(this.parameters);
         XmlBuilder.appendElementWithDefaults(builder, "uppCustomerDetails", attributes, (String)null, false, details, 12);
      } else {
         String name = this.customerName.element;
         if (name != null) {
            Map attributes = MapsKt.mapOf(new Pair<>("storeDetails", "yes"));
            CustomerNameElement nameElement = new CustomerNameElement(name);
            XmlBuilder.appendElementWithDefaults(builder, "uppCustomerDetails", attributes, (String)null, false, nameElement, 12);
         }
      }

      // References close the element on every path through this method.
      ResponseChecker.appendReferences(builder, this.request.refno2, this.request.refno3);
      return Unit.INSTANCE;
   }

   public SavedCardRequestElement(Payment request, SavedPaymentMethod savedPaymentMethod, Ref.ObjectRef<String> expiryMonth, Ref.ObjectRef<String> expiryYear, Map<String, String> properties, PaymentRequest parameters, String bankRouting, Ref.ObjectRef<String> customerName) {
      super(1);
      this.request = request;
      this.savedPaymentMethod = savedPaymentMethod;
      this.expiryMonth = expiryMonth;
      this.expiryYear = expiryYear;
      this.properties = properties;
      this.parameters = parameters;
      this.bankRouting = bankRouting;
      this.customerName = customerName;
   }
}
