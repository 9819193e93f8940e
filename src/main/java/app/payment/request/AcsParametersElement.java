/*
 * Writes two text children into the element it is invoked on: ACS with a fixed literal value, and
 * uppTransactionId taken from the request's sessionId. SavedCardRequestElement runs it inside
 * parameters_3d, and only when sessionId is non-null.
 */
package app.payment.request;

import app.payment.request.model.PaymentRequest;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AcsParametersElement extends Lambda implements Function1 {
   public final PaymentRequest acsParameters;

   @Override
   public Object invoke(Object obj) {
      XmlBuilder builder = (XmlBuilder)obj;
      Intrinsics.checkNotNullParameter(builder, "$this$element");
      XmlBuilder.appendTextElement(builder, "ACS", "Datatrans", false, 12);
      XmlBuilder.appendTextElement(builder, "uppTransactionId", this.acsParameters.sessionId, false, 12);
      return Unit.INSTANCE;
   }

   public AcsParametersElement(PaymentRequest acsParameters) {
      super(1);
      this.acsParameters = acsParameters;
   }
}
