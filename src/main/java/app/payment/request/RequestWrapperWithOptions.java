/*
 * Opens the request element inside transaction in the authorization tree and fills it with
 * SubPmethodInitElement, forwarding the payment, method type, properties and options. It adds no
 * attributes or text of its own, so everything inside request comes from SubPmethodInitElement.
 */
package app.payment.request;

import ch.datatrans.payment.paymentmethods.PaymentMethodType;

import app.payment.model.Payment;
import app.payment.model.PaymentOptions;
import java.util.Map;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class RequestWrapperWithOptions extends Lambda implements Function1 {
   public final Payment request;
   public final PaymentMethodType paymentMethod;
   public final Map<String, String> properties;
   public final PaymentOptions options;

   @Override
   public Object invoke(Object obj) {
      XmlBuilder builder = (XmlBuilder)obj;
      Intrinsics.checkNotNullParameter(builder, "$this$element");
      // A new child step is built on each invoke and reads the fields at that moment.
      SubPmethodInitElement element = new SubPmethodInitElement(this.request, this.paymentMethod, this.properties, this.options);
      XmlBuilder.appendElementWithDefaults(builder, "request", (Map)null, (String)null, false, element, 14);
      return Unit.INSTANCE;
   }

   public RequestWrapperWithOptions(Payment request, PaymentMethodType paymentMethod, Map<String, String> properties, PaymentOptions options) {
      super(1);
      this.request = request;
      this.paymentMethod = paymentMethod;
      this.properties = properties;
      this.options = options;
   }
}
