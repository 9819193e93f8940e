/*
 * Deferred call that posts a JSON payload, encoded as UTF-8 bytes, to the tokenizations path under
 * the endpoints' base URL through the shared HttpClient. It hands the response stream to the
 * repository's parseResponse and returns that result. Exceptions of any kind leave invoke
 * unchanged through sneakyThrow.
 */
package app.payment.request;

import app.net.HttpClient;
import java.io.InputStream;
import java.net.URL;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.Charsets;

public final class TokenizationCall extends Lambda implements Function0 {
   public final PaymentRepository client;
   public final String payload;

   @Override
   public Object invoke() {
      try {
         HttpClient httpClient = HttpClient.INSTANCE;
         // This is plain concatenation: baseUrl() must end with a slash, or its last segment and
         // v1 run together.
         URL url = new URL(this.client.endpoints.baseUrl() + "v1/tokenizations/");
         String payload = this.payload;
         byte[] bytes = payload.getBytes(Charsets.UTF_8);
         Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
         InputStream stream = httpClient.post(url, null, "application/json", bytes, true);
         return this.client.parseResponse(stream);
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public TokenizationCall(PaymentRepository client, String payload) {
      super(0);
      this.client = client;
      this.payload = payload;
   }

   // Rethrows any throwable, checked ones included, without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
