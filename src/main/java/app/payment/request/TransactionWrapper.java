/*
 * Writes a transaction element with no attributes in the directory-3d tree and fills it through
 * AliasRequestWrapper. Unlike TransactionElement in the authorization tree, it carries no refno,
 * because it receives only currency, alias and properties.
 */
package app.payment.request;

import java.util.Map;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TransactionWrapper extends Lambda implements Function1 {
   public final String currency;
   public final String aliasCc;
   public final Map<String, String> properties;

   @Override
   public Object invoke(Object obj) {
      XmlBuilder builder = (XmlBuilder)obj;
      Intrinsics.checkNotNullParameter(builder, "$this$element");
      AliasRequestWrapper wrapper = new AliasRequestWrapper(this.currency, this.aliasCc, this.properties);
      XmlBuilder.appendElementWithDefaults(builder, "transaction", (Map)null, (String)null, false, wrapper, 14);
      return Unit.INSTANCE;
   }

   public TransactionWrapper(String currency, String aliasCc, Map<String, String> properties) {
      super(1);
      this.currency = currency;
      this.aliasCc = aliasCc;
      this.properties = properties;
   }
}
