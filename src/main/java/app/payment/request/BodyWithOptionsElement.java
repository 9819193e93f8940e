/*
 * Writes the body element of the authorization tree, with a merchantId attribute read from the
 * Payment, and fills it with TransactionElement. AuthorizationServiceElement creates it, and it
 * forwards the payment, method type, properties and options to the next step untouched.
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

public final class BodyWithOptionsElement extends Lambda implements Function1 {
   public final Payment request;
   public final PaymentMethodType paymentMethod;
   public final Map<String, String> properties;
   public final PaymentOptions options;

   @Override
   public Object invoke(Object obj) {
      XmlBuilder builder = (XmlBuilder)obj;
      Intrinsics.checkNotNullParameter(builder, "$this$element");
      // The merchant id comes from the payment itself, whereas BodyElement in the directory-3d
      // tree receives it as a separate string.
      String merchantId = this.request.merchantId;
      Map attributes = MapsKt.mapOf(new Pair<>("merchantId", merchantId));
      TransactionElement element = new TransactionElement(this.request, this.paymentMethod, this.properties, this.options);
      XmlBuilder.appendElementWithDefaults(builder, "body", attributes, (String)null, false, element, 12);
      return Unit.INSTANCE;
   }

   public BodyWithOptionsElement(Payment request, PaymentMethodType paymentMethod, Map<String, String> properties, PaymentOptions options) {
      super(1);
      this.request = request;
      this.paymentMethod = paymentMethod;
      this.properties = properties;
      this.options = options;
   }
}
