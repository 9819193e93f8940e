/*
 * Starts the authorization request tree by writing an authorizationService element with attribute
 * version=5 and handing its content to BodyWithOptionsElement. Control then passes through
 * TransactionElement, RequestWrapperWithOptions and SubPmethodInitElement. Each one opens a single
 * nested element and passes the same four values down, so the shape is
 * authorizationService/body/transaction/request.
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

public final class AuthorizationServiceElement extends Lambda implements Function1 {
   public final Payment request;
   public final PaymentMethodType paymentMethod;
   public final Map<String, String> properties;
   public final PaymentOptions options;

   @Override
   public Object invoke(Object obj) {
      XmlBuilder builder = (XmlBuilder)obj;
      // The null check reports the receiver as "$this$buildXML", while the inner steps report
      // "$this$element".
      Intrinsics.checkNotNullParameter(builder, "$this$buildXML");
      Map attributes = MapsKt.mapOf(new Pair<>("version", 5));
      BodyWithOptionsElement body = new BodyWithOptionsElement(this.request, this.paymentMethod, this.properties, this.options);
      XmlBuilder.appendElementWithDefaults(builder, "authorizationService", attributes, (String)null, false, body, 12);
      return Unit.INSTANCE;
   }

   public AuthorizationServiceElement(Payment request, PaymentMethodType paymentMethod, Map<String, String> properties, PaymentOptions options) {
      super(1);
      this.request = request;
      this.paymentMethod = paymentMethod;
      this.properties = properties;
      this.options = options;
   }
}
