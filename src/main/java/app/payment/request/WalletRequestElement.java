/*
 * Fills a wallet payment request with the payment's refno, then a wallet payload element chosen by
 * the method's ordinal, then the references and generic properties. WalletRequestWrapper places
 * the output inside a request element. Only ordinals are compared, so reordering the
 * PaymentMethodType constants changes which branch runs.
 */
package app.payment.request;

import ch.datatrans.payment.paymentmethods.PaymentMethodType;

import app.payment.model.Payment;
import java.util.Map;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class WalletRequestElement extends Lambda implements Function1 {
   public final Payment request;
   public final PaymentMethodType paymentMethod;
   public final String walletData;
   public final Map<String, String> properties;

   @Override
   public Object invoke(Object obj) {
      XmlBuilder builder = (XmlBuilder)obj;
      Intrinsics.checkNotNullParameter(builder, "$this$element");
      XmlBuilder.appendTextElement(builder, "refno", this.request.refno, false, 12);
      // The wallet payload element depends on the payment method's ordinal
      switch(this.paymentMethod.ordinal()) {
      // Ordinal 19 writes the payload as given, with no amount or currency.
      case 19:
         XmlBuilder.appendTextElement(builder, "samsungPayData", this.walletData, false, 12);
         break;
      // Ordinal 18 wraps the payload in a CDATA section and also writes amount and currency. Any
      // other ordinal writes no payload at all.
      case 18:
         String walletData = this.walletData;
         String cdata = new StringBuilder("<![CDATA[").append(walletData).append("]]>").toString();
         XmlBuilder.appendTextElement(builder, "googlePayData", cdata, false, 8);
         builder.appendIntElement("amount", this.request.amount);
         XmlBuilder.appendTextElement(builder, "currency", this.request.currencyCode, false, 12);
      }

      // References are written before the properties here, the reverse of SubPmethodInitElement,
      // where properties come first.
      ResponseChecker checker = ResponseChecker.INSTANCE;
      Payment payment = this.request;
      ResponseChecker.appendReferences(builder, payment.refno2, payment.refno3);
      ResponseChecker.appendParameters(checker, builder, this.properties);
      return Unit.INSTANCE;
   }

   public WalletRequestElement(Payment request, PaymentMethodType paymentMethod, String walletData, Map<String, String> properties) {
      super(1);
      this.request = request;
      this.paymentMethod = paymentMethod;
      this.walletData = walletData;
      this.properties = properties;
   }
}
