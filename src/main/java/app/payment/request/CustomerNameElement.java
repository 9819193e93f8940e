/*
 * Writes a single uppCustomerName text child. SavedCardRequestElement uses it as the content of
 * uppCustomerDetails for method types other than KLARNA, when a customer name is set.
 */
package app.payment.request;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CustomerNameElement extends Lambda implements Function1 {
   public final String customerName;

   @Override
   public Object invoke(Object obj) {
      XmlBuilder builder = (XmlBuilder)obj;
      Intrinsics.checkNotNullParameter(builder, "$this$element");
      XmlBuilder.appendTextElement(builder, "uppCustomerName", this.customerName, false, 12);
      return Unit.INSTANCE;
   }

   public CustomerNameElement(String customerName) {
      super(1);
      this.customerName = customerName;
   }
}
