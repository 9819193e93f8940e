/*
 * Deferred network call that asks the backend for the outcome of an alias registration and turns
 * the reply into an AliasHolder. On invoke it resolves the monitorRegistration endpoint and
 * serializes a MonitorRegistrationRequest from the repository's meta information and the captured
 * values. It posts that text as application/xml through the repository, then reads single values
 * from the response with XmlValueReader. Error fields in the reply raise BackendException, a
 * status other than CONFIRMED raises RegistrationIncompleteException, and other parsing failures
 * become ResponseParseException.
 */
package app.payment.request;

import ch.datatrans.payment.exception.BackendException;

import app.util.CommonUtilsKt;
import app.payment.model.AliasRequest;
import app.payment.result.AliasHolder;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class MonitorRegistrationCall extends Lambda implements Function0 {
   public final PaymentRepository client;
   public final AliasRequest aliasRequest;
   public final String transactionId;
   public final Map<String, String> merchantProperties;

   @Override
   public Object invoke() {
      try {
         URL endpointUrl = this.client.endpoints.resolve("monitorRegistration");
         Map<String, String> metaInformation = this.client.metaInformation;
         AliasRequest aliasRequest = this.aliasRequest;
         String transactionId = this.transactionId;
         Map<String, String> merchantProperties = this.merchantProperties;
         // These checks throw before anything is sent, so a null meta map, alias request,
         // transaction id or property map never reaches the network.
         Intrinsics.checkNotNullParameter(metaInformation, "metaInformation");
         Intrinsics.checkNotNullParameter(aliasRequest, "aliasRequest");
         Intrinsics.checkNotNullParameter(transactionId, "transactionId");
         Intrinsics.checkNotNullParameter(merchantProperties, "merchantProperties");
         String requestXml = CommonUtilsKt.buildJsonString(new MonitorRegistrationRequest(aliasRequest, transactionId, metaInformation, merchantProperties));
         String responseXml = this.client.postXml(endpointUrl, requestXml, "application/xml");
         Intrinsics.checkNotNullParameter(responseXml, "xmlData");
         try {
            String errorCode = XmlValueReader.readValue(responseXml, "errorCode", true);
            String acqErrorCode = XmlValueReader.readValue(responseXml, "acqErrorCode", true);
            String errorMessage = XmlValueReader.readValue(responseXml, "errorMessage", true);
            String errorDetail = XmlValueReader.readValue(responseXml, "errorDetail", true);
            String uppTransactionId = XmlValueReader.readValue(responseXml, "uppTransactionId", true);
            // Any one of errorCode, errorMessage or errorDetail marks the reply as failed.
            // acqErrorCode or uppTransactionId on their own do not.
            if (errorCode == null && errorMessage == null && errorDetail == null) {
               String status = XmlValueReader.readValue(responseXml, "status", false);
               // Putting the literal first also covers a missing status: null is not CONFIRMED,
               // and the message then reads "(status: null)".
               if (!Intrinsics.areEqual("CONFIRMED", status)) {
                  String message = "Registration has not been completed (status: " + status + ")";
                  throw new RegistrationIncompleteException(message);
               }
               String alias = XmlValueReader.readValue(responseXml, "alias", false);
               // A confirmed reply without an alias fails here with a NullPointerException, which
               // the catch-all below turns into a ResponseParseException.
               Intrinsics.checkNotNull(alias);
               return new AliasHolder(alias);
            }
            // Example: errorCode "1003" gives code 1003, and a reply with only errorMessage gives
            // -1. A non-numeric errorCode throws NumberFormatException, which is reported as
            // ResponseParseException.
            int code = errorCode != null ? Integer.parseInt(errorCode) : -1;
            HashMap<String, String> details = new LinkedHashMap<>();
            if (acqErrorCode != null) {
               details.put("acqErrorCode", acqErrorCode);
            }
            throw new BackendException(errorMessage, errorDetail, code, uppTransactionId, details);
         } catch (BackendException e) {
            throw e;
         } catch (ResponseParseException e) {
            throw e;
         } catch (Exception e) {
            throw new ResponseParseException("The status response cannot be parsed.", e);
         }
      } catch (Throwable thrown) {
         // Whatever escaped, checked or not, leaves unchanged, because Function0.invoke declares
         // no exceptions.
         throw sneakyThrow(thrown);
      }
   }

   public MonitorRegistrationCall(PaymentRepository client, AliasRequest aliasRequest, String transactionId, Map<String, String> merchantProperties) {
      super(0);
      this.client = client;
      this.aliasRequest = aliasRequest;
      this.transactionId = transactionId;
      this.merchantProperties = merchantProperties;
   }

   // Rethrows any throwable, checked ones included, without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
