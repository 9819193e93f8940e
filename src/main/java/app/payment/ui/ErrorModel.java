/*
 * Base for the error models handled by BasePaymentActivity. It holds a numeric code and a message
 * as a StringResolver, given either directly or as a resource id wrapped in a ResourceString. The
 * marker argument is ignored, and subclasses pass null.
 */
package app.payment.ui;

import app.net.ResourceString;
import app.net.StringResolver;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ErrorModel {
   public final int code;
   public final StringResolver message;

   public ErrorModel(int code, StringResolver message, DefaultConstructorMarker marker) {
      this.code = code;
      this.message = message;
   }

   public ErrorModel(int code, int messageId, DefaultConstructorMarker marker) {
      ResourceString resourceString = new ResourceString(messageId);
      this.code = code;
      this.message = resourceString;
   }

}
