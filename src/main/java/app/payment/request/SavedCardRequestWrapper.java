/*
 * Opens a request element with no attributes and fills it through SavedCardRequestElement, passing
 * all eight captured values unchanged. Expiry and customer name stay as Ref.ObjectRef holders
 * rather than strings, so the inner step reads what they hold when the tree is built, not when
 * this wrapper was created.
 */
package app.payment.request;

import ch.datatrans.payment.paymentmethods.SavedPaymentMethod;

import app.payment.model.Payment;
import app.payment.request.model.PaymentRequest;
import java.util.Map;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

public final class SavedCardRequestWrapper extends Lambda implements Function1 {
   public final Payment request;
   public final SavedPaymentMethod savedPaymentMethod;
   public final Ref.ObjectRef<String> expiryMonth;
   public final Ref.ObjectRef<String> expiryYear;
   public final Map<String, String> properties;
   public final PaymentRequest parameters;
   public final String bankRouting;
   /**
    * bankRouting is a plain string, fixed at construction, unlike the holder fields.
    */
   public final Ref.ObjectRef<String> customerName;

   @Override
   public Object invoke(Object obj) {
      XmlBuilder builder = (XmlBuilder)obj;
      Intrinsics.checkNotNullParameter(builder, "$this$element");
      // The inner step is constructed inside invoke, so each build of the tree gets its own
      // instance that shares the same holders.
      SavedCardRequestElement element = new SavedCardRequestElement(this.request, this.savedPaymentMethod, this.expiryMonth, this.expiryYear, this.properties, this.parameters, this.bankRouting, this.customerName);
      XmlBuilder.appendElementWithDefaults(builder, "request", (Map)null, (String)null, false, element, 14);
      return Unit.INSTANCE;
   }

   public SavedCardRequestWrapper(Payment request, SavedPaymentMethod savedPaymentMethod, Ref.ObjectRef<String> expiryMonth, Ref.ObjectRef<String> expiryYear, Map<String, String> properties, PaymentRequest parameters, String bankRouting, Ref.ObjectRef<String> customerName) {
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
