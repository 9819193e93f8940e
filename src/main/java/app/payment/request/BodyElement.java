/*
 * Writes a body element carrying a merchantId attribute and fills it through TransactionWrapper,
 * passing currency, alias and properties on unchanged. Directory3dServiceElement invokes it
 * directly under directory3dService.
 */
package app.payment.request;

import java.util.Map;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class BodyElement extends Lambda implements Function1 {
   public final String merchantId;
   public final String currency;
   public final String aliasCc;
   public final Map<String, String> properties;

   @Override
   public Object invoke(Object obj) {
      XmlBuilder builder = (XmlBuilder)obj;
      Intrinsics.checkNotNullParameter(builder, "$this$element");
      String merchantId = this.merchantId;
      // A one-pair mapOf gives a single-entry map, so body carries only merchantId. A null
      // merchantId is passed on as the attribute value without any check here.
      Map attributes = MapsKt.mapOf(new Pair<>("merchantId", merchantId));
      TransactionWrapper wrapper = new TransactionWrapper(this.currency, this.aliasCc, this.properties);
      XmlBuilder.appendElementWithDefaults(builder, "body", attributes, (String)null, false, wrapper, 12);
      return Unit.INSTANCE;
   }

   public BodyElement(String merchantId, String currency, String aliasCc, Map<String, String> properties) {
      super(1);
      this.merchantId = merchantId;
      this.currency = currency;
      this.aliasCc = aliasCc;
      this.properties = properties;
   }
}
