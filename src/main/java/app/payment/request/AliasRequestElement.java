/*
 * Fills the request element at the bottom of the directory-3d tree with the currency, the alias as
 * aliasCC and then each entry of the properties map through ResponseChecker.appendParameters. The
 * three values are captured at construction and are read only when invoke runs.
 */
package app.payment.request;

import java.util.Map;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AliasRequestElement extends Lambda implements Function1 {
   public final String currency;
   public final String aliasCc;
   public final Map<String, String> properties;

   @Override
   public Object invoke(Object obj) {
      XmlBuilder builder = (XmlBuilder)obj;
      Intrinsics.checkNotNullParameter(builder, "$this$element");
      XmlBuilder.appendTextElement(builder, "currency", this.currency, false, 12);
      XmlBuilder.appendTextElement(builder, "aliasCC", this.aliasCc, false, 12);
      // Properties are appended after the two fixed children, so they follow them in the output.
      ResponseChecker.appendParameters(ResponseChecker.INSTANCE, builder, this.properties);
      return Unit.INSTANCE;
   }

   public AliasRequestElement(String currency, String aliasCc, Map<String, String> properties) {
      super(1);
      this.currency = currency;
      this.aliasCc = aliasCc;
      this.properties = properties;
   }
}
