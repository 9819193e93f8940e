/*
 * Opens a request element with no attributes or text and fills it with a new AliasRequestElement
 * built from the same three values. TransactionWrapper invokes it inside transaction, so the path
 * becomes transaction/request followed by currency, aliasCC and the parameters.
 */
package app.payment.request;

import java.util.Map;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AliasRequestWrapper extends Lambda implements Function1 {
   public final String currency;
   public final String aliasCc;
   public final Map<String, String> properties;

   @Override
   public Object invoke(Object obj) {
      XmlBuilder builder = (XmlBuilder)obj;
      Intrinsics.checkNotNullParameter(builder, "$this$element");
      XmlBuilder.appendElementWithDefaults(builder, "request", (Map)null, (String)null, false, new AliasRequestElement(this.currency, this.aliasCc, this.properties), 14);
      return Unit.INSTANCE;
   }

   public AliasRequestWrapper(String currency, String aliasCc, Map<String, String> properties) {
      super(1);
      this.currency = currency;
      this.aliasCc = aliasCc;
      this.properties = properties;
   }
}
