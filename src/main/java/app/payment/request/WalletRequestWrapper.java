/*
 * Opens a request element with no attributes or text and fills it through WalletRequestElement,
 * passing the payment, method type, wallet data and properties unchanged. A new inner step is made
 * on every invoke, so the wrapper keeps no state beyond its four final fields.
 */
package app.payment.request;

import ch.datatrans.payment.paymentmethods.PaymentMethodType;

import app.payment.model.Payment;
import java.util.Map;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class WalletRequestWrapper extends Lambda implements Function1 {
   public final Payment request;
   public final PaymentMethodType paymentMethod;
   public final String walletData;
   public final Map<String, String> properties;

   @Override
   public Object invoke(Object obj) {
      XmlBuilder builder = (XmlBuilder)obj;
      Intrinsics.checkNotNullParameter(builder, "$this$element");
      WalletRequestElement element = new WalletRequestElement(this.request, this.paymentMethod, this.walletData, this.properties);
      XmlBuilder.appendElementWithDefaults(builder, "request", (Map)null, (String)null, false, element, 14);
      return Unit.INSTANCE;
   }

   public WalletRequestWrapper(Payment request, PaymentMethodType paymentMethod, String walletData, Map<String, String> properties) {
      super(1);
      this.request = request;
      this.paymentMethod = paymentMethod;
      this.walletData = walletData;
      this.properties = properties;
   }
}
