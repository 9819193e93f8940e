/*
 * Deferred network call that starts an alias registration and returns a TokenResult holding the
 * transaction id and token from the reply. On invoke it resolves the startRegistration endpoint
 * and serializes a StartRegistrationXml from the repository's meta information, the alias request
 * and the properties. It posts that as application/xml and reads single values from the response
 * text. Error handling matches MonitorRegistrationCall: error fields raise BackendException, and
 * unexpected failures are wrapped in ResponseParseException.
 */
package app.payment.request;

import app.util.CommonUtilsKt;
import app.payment.model.AliasRequest;
import app.payment.result.TokenResult;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import ch.datatrans.payment.exception.BackendException;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class StartRegistrationCall extends Lambda implements Function0 {
   public final PaymentRepository client;
   public final AliasRequest aliasRequest;
   public final Map<String, String> properties;

   @Override
   public Object invoke() {
      try {
         URL endpointUrl = this.client.endpoints.resolve("startRegistration");
         Map<String, String> metaInformation = this.client.metaInformation;
         AliasRequest aliasRequest = this.aliasRequest;
         Map<String, String> merchantProperties = this.properties;
         // The null checks run before the post, so missing input fails without a network round
         // trip.
         Intrinsics.checkNotNullParameter(metaInformation, "metaInformation");
         Intrinsics.checkNotNullParameter(aliasRequest, "aliasRequest");
         Intrinsics.checkNotNullParameter(merchantProperties, "merchantProperties");
         String requestXml = CommonUtilsKt.buildJsonString(new StartRegistrationXml(aliasRequest, metaInformation, merchantProperties));
         String responseXml = this.client.postXml(endpointUrl, requestXml, "application/xml");
         Intrinsics.checkNotNullParameter(responseXml, "xmlData");
         try {
            String errorCode = XmlValueReader.readValue(responseXml, "errorCode", true);
            String acqErrorCode = XmlValueReader.readValue(responseXml, "acqErrorCode", true);
            String errorMessage = XmlValueReader.readValue(responseXml, "errorMessage", true);
            String errorDetail = XmlValueReader.readValue(responseXml, "errorDetail", true);
            String uppTransactionId = XmlValueReader.readValue(responseXml, "uppTransactionId", true);
            // Success means that none of errorCode, errorMessage and errorDetail is present.
            if (errorCode == null && errorMessage == null && errorDetail == null) {
               String transactionId = XmlValueReader.readValue(responseXml, "transactionId", false);
               String token = XmlValueReader.readValue(responseXml, "token", false);
               // A success reply missing transactionId or token throws NullPointerException here,
               // which the catch-all turns into ResponseParseException.
               Intrinsics.checkNotNull(transactionId);
               Intrinsics.checkNotNull(token);
               // The third TokenResult value is always null on this path.
               return new TokenResult(transactionId, token, null);
            }
            // Without an errorCode the code defaults to -1; for example, a reply with only
            // errorMessage gives code -1.
            int code = errorCode != null ? Integer.parseInt(errorCode) : -1;
            // details is empty unless acqErrorCode was present, in which case it holds that single
            // entry.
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
         throw sneakyThrow(thrown);
      }
   }

   public StartRegistrationCall(PaymentRepository client, AliasRequest aliasRequest, Map<String, String> properties) {
      super(0);
      this.client = client;
      this.aliasRequest = aliasRequest;
      this.properties = properties;
   }

   // Rethrows any throwable, checked ones included, without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
