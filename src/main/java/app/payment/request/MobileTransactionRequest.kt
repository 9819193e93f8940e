/*
 * Opens an HTTPS connection to the mobile transactions endpoint with bearer-token and
 * idempotency-key headers, then passes the response stream to client for parsing.
 */
package app.payment.request

import app.net.HttpTransport
import org.json.JSONObject
import java.net.URL
import javax.net.ssl.HttpsURLConnection

/**
 * Called as a no-argument function, and each call opens a new connection that reuses the same
 * token and key.
 */
internal class MobileTransactionRequest(
    private val client: PaymentRepository,
    private val authToken: String,
    private val idempotencyKey: String
) : () -> JSONObject {
    override operator fun invoke(): JSONObject {
        // The path is appended as is, so a base ending in /api/ yields
        // /api/v1/transactions/mobile/.
        val url = URL(client.endpoints.baseUrl() + "v1/transactions/mobile/")
        val headers = mapOf(
            "Authorization" to "Bearer $authToken",
            "Idempotency-Key" to idempotencyKey
        )
        HttpTransport.checkpoint()
        val con = (url.openConnection() as HttpsURLConnection).apply {
            // Replaces the socket factory only when the transport supplies one.
            HttpTransport.sslFactory?.let { sslSocketFactory = it }
            HttpTransport.checkpoint()
            headers.forEach { (k, v) -> setRequestProperty(k, v) }
            // Both timeouts are in milliseconds, so 30 seconds each.
            connectTimeout = 30_000
            readTimeout = 30_000
        }
        HttpTransport.checkpoint()
        // Client errors are reported through the transport; it does not return normally.
        if (con.responseCode in 400..499) HttpTransport.handleError(con.responseCode, con.errorStream)
        return client.parseResponse(con.inputStream)
    }
}
