/*
 * Starts the directory-3d request tree by writing directory3dService with attribute version=1. It
 * nests BodyElement, TransactionWrapper, AliasRequestWrapper and AliasRequestElement beneath it,
 * giving directory3dService/body/transaction/request with currency, aliasCC and the parameters at
 * the bottom. The four constructor values are only carried down, and nothing is read until invoke
 * runs.
 */
package app.payment.request;

import java.util.Map;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class Directory3dServiceElement extends Lambda implements Function1 {
   public final String merchantId;
   public final String currency;
   public final String aliasCc;
   public final Map<String, String> properties;

   @Override
   public Object invoke(Object obj) {
      XmlBuilder builder = (XmlBuilder)obj;
      Intrinsics.checkNotNullParameter(builder, "$this$buildXML");
      Map attributes = MapsKt.mapOf(new Pair<>("version", 1));
      BodyElement body = new BodyElement(this.merchantId, this.currency, this.aliasCc, this.properties);
      XmlBuilder.appendElementWithDefaults(builder, "directory3dService", attributes, (String)null, false, body, 12);
      return Unit.INSTANCE;
   }

   public Directory3dServiceElement(String merchantId, String currency, String aliasCc, Map<String, String> properties) {
      super(1);
      this.merchantId = merchantId;
      this.currency = currency;
      this.aliasCc = aliasCc;
      this.properties = properties;
   }
}
