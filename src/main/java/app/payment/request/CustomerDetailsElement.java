/*
 * Fills the uppCustomerDetails element that SavedCardRequestElement opens for the KLARNA
 * saved-method type. It turns up to three optional sources on the request into flat parameters:
 * customerData and customerInfo through toMap(), then klarnaPaymentInfo.data as it is. Any source
 * that is null is skipped, so when all three are null the element stays empty.
 */
package app.payment.request;

import app.payment.model.CustomerData;
import app.payment.model.CustomerInfo;
import app.payment.model.KlarnaPaymentInfo;
import app.payment.request.model.PaymentRequest;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CustomerDetailsElement extends Lambda implements Function1 {
   public final PaymentRequest transactionParameters;

   @Override
   public Object invoke(Object obj) {
      XmlBuilder builder = (XmlBuilder)obj;
      Intrinsics.checkNotNullParameter(builder, "$this$element");
      CustomerData customerData = this.transactionParameters.customerData;
      if (customerData != null) {
         ResponseChecker.appendParameters(ResponseChecker.INSTANCE, builder, customerData.toMap());
      }

      CustomerInfo customerInfo = this.transactionParameters.customerInfo;
      if (customerInfo != null) {
         ResponseChecker.appendParameters(ResponseChecker.INSTANCE, builder, customerInfo.toMap());
      }

      KlarnaPaymentInfo klarnaInfo = this.transactionParameters.klarnaPaymentInfo;
      if (klarnaInfo != null) {
         // Unlike the other two sources, this one already holds a map and is passed on without
         // conversion.
         ResponseChecker.appendParameters(ResponseChecker.INSTANCE, builder, klarnaInfo.data);
      }

      return Unit.INSTANCE;
   }

   public CustomerDetailsElement(PaymentRequest transactionParameters) {
      super(1);
      this.transactionParameters = transactionParameters;
   }
}
