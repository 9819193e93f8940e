/*
 * Fills the request element of the authorization tree. It writes a fixed sub_pmethod of INIT, then
 * amount, currency and method identifier, then the generic properties, the options' extra params
 * as merchant parameters and the settlement type as reqtype. Flags in PaymentOptions and the
 * method type add optional children, and the payment's references close the element.
 */
package app.payment.request;

import ch.datatrans.payment.paymentmethods.PaymentMethodType;

import app.payment.model.Payment;
import app.payment.model.PaymentOptions;
import java.util.Map;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SubPmethodInitElement extends Lambda implements Function1 {
   public final Payment request;
   public final PaymentMethodType paymentMethod;
   public final Map<String, String> properties;
   public final PaymentOptions options;

   @Override
   public Object invoke(Object obj) {
      XmlBuilder builder = (XmlBuilder)obj;
      Intrinsics.checkNotNullParameter(builder, "$this$element");
      XmlBuilder.appendTextElement(builder, "sub_pmethod", "INIT", false, 12);
      builder.appendIntElement("amount", this.request.amount);
      XmlBuilder.appendTextElement(builder, "currency", this.request.currencyCode, false, 12);
      XmlBuilder.appendTextElement(builder, "pmethod", this.paymentMethod.getIdentifier(), false, 12);
      ResponseChecker checker = ResponseChecker.INSTANCE;
      ResponseChecker.appendParameters(checker, builder, this.properties);
      ResponseChecker.appendMerchantParameters(checker, builder, this.options.extraParams);
      XmlBuilder.appendTextElement(builder, "reqtype", this.options.settlementType.code, false, 12);
      // When testMode is set, useAlias is written with text "true" and no child builder.
      if (this.options.testMode) {
         XmlBuilder.appendElementWithDefaults(builder, "useAlias", (Map)null, String.valueOf(true), false, (Function1)null, 24);
      }

      // The billing-agreement child needs both PAY_PAL and testMode; PAY_PAL without testMode gets
      // neither this child nor useAlias.
      if (this.paymentMethod == PaymentMethodType.PAY_PAL && this.options.testMode) {
         XmlBuilder.appendTextElement(builder, "PayPalBillingAgreementId", "get", false, 12);
      }

      // For KLARNA the customer details come from the options through OptionalSectionsWriter, not
      // from a PaymentRequest as in the saved-card path.
      if (this.paymentMethod == PaymentMethodType.KLARNA) {
         XmlBuilder.appendElementWithDefaults(builder, "uppCustomerDetails", MapsKt.mapOf(new Pair<>("storeDetails", "yes")), (String)null, false, new OptionalSectionsWriter(this.options), 12);
      }

      Payment payment = this.request;
      ResponseChecker.appendReferences(builder, payment.refno2, payment.refno3);
      return Unit.INSTANCE;
   }

   public SubPmethodInitElement(Payment request, PaymentMethodType paymentMethod, Map<String, String> properties, PaymentOptions options) {
      super(1);
      this.request = request;
      this.paymentMethod = paymentMethod;
      this.properties = properties;
      this.options = options;
   }
}
