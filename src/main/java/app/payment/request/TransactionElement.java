/*
 * Writes the transaction element of the authorization tree, with the payment's refno as its only
 * attribute, and fills it through RequestWrapperWithOptions. It sits between
 * BodyWithOptionsElement and the request element, and changes none of the four values it forwards.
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

public final class TransactionElement extends Lambda implements Function1 {
   public final Payment request;
   public final PaymentMethodType paymentMethod;
   public final Map<String, String> properties;
   public final PaymentOptions options;

   @Override
   public Object invoke(Object obj) {
      XmlBuilder builder = (XmlBuilder)obj;
      Intrinsics.checkNotNullParameter(builder, "$this$element");
      String refno = this.request.refno;
      // This refno attribute is separate from the refno2 and refno3 references that
      // SubPmethodInitElement appends inside request.
      Map attributes = MapsKt.mapOf(new Pair<>("refno", refno));
      RequestWrapperWithOptions wrapper = new RequestWrapperWithOptions(this.request, this.paymentMethod, this.properties, this.options);
      XmlBuilder.appendElementWithDefaults(builder, "transaction", attributes, (String)null, false, wrapper, 12);
      return Unit.INSTANCE;
   }

   public TransactionElement(Payment request, PaymentMethodType paymentMethod, Map<String, String> properties, PaymentOptions options) {
      super(1);
      this.request = request;
      this.paymentMethod = paymentMethod;
      this.properties = properties;
      this.options = options;
   }
}
