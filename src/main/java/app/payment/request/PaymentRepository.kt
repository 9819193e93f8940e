package app.payment.request

import app.net.HttpClient
import app.payment.model.Payment
import app.payment.model.PaymentOptions
import app.payment.result.ParamsRequest
import app.payment.result.TokenResult
import app.util.buildJsonString
import ch.datatrans.payment.exception.BackendException
import ch.datatrans.payment.paymentmethods.PaymentMethodType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.IOException
import java.io.InputStream
import java.net.URL
import javax.net.ssl.SSLException

/**
 * The payment server's calls. Each request runs through [execute], off the main thread; the XML
 * requests post to the server's endpoints and the JSON ones read the server's JSON answers.
 */
class PaymentRepository(
    @JvmField val endpoints: PaymentEndpoints,
    @JvmField val metaInformation: Map<String, String>
) {
    constructor(baseUrl: URL, metaInformation: Map<String, String>) : this(PaymentEndpoints(baseUrl), metaInformation)

    /** Where the server's calls live: each path below one base URL. */
    class PaymentEndpoints(private val baseUrl: URL) {
        fun resolve(path: String): URL = URL(baseUrl, path)

        fun baseUrl(): String = baseUrl.toString()
    }

    /**
     * Runs the request on the IO dispatcher. A failed connection, other than a failed TLS
     * handshake, becomes a [PaymentRuntimeException] with the given message, so it can be tried
     * again.
     */
    suspend fun <T> execute(request: () -> T, errorMessage: String): T = withContext(Dispatchers.IO) {
        try {
            request()
        } catch (e: SSLException) {
            throw e
        } catch (e: IOException) {
            throw PaymentRuntimeException(errorMessage, e)
        }
    }

    /** Posts an XML document and returns the XML answer. */
    fun postXml(url: URL, body: String, contentType: String): String {
        val stream = HttpClient.INSTANCE.post(url, null, contentType, body.toByteArray(Charsets.UTF_8), true)
        return stream.use { String(it.readBytes(), Charsets.UTF_8) }
    }

    /**
     * Posts an authorization and reads its answer: the alias of a newly saved method ("aliasCC"),
     * the transaction id ("uppTransactionId") and all values of the answer.
     */
    fun post(url: URL, body: String): ParamsRequest {
        val values = readResponse(postXml(url, body, "text/xml"))
        return ParamsRequest(values["aliasCC"], values["uppTransactionId"], values)
    }

    /**
     * Starts a payment with a method that continues outside the card screens (a wallet app,
     * Klarna): the server answers with the transaction id and the token to hand on.
     */
    suspend fun startPayment(payment: Payment, type: PaymentMethodType, options: PaymentOptions): TokenResult =
        execute({
            val body = buildJsonString { AuthorizationServiceElement(payment, type, metaInformation, options).invoke(this) }
            val values = readResponse(postXml(endpoints.resolve("XML_authorize.jsp"), body, "text/xml"))
            TokenResult(
                values["uppTransactionId"] ?: throw ResponseParseException("The response has no transaction id."),
                values["token"] ?: throw ResponseParseException("The response has no token."),
                values["paymentMethodCategories"]
            )
        }, "Unable to start the payment.")

    /** Reads a JSON answer. */
    fun parseResponse(stream: InputStream): JSONObject =
        stream.use { JSONObject(String(it.readBytes(), Charsets.UTF_8)) }

    /** The values of an XML answer; the error it reports, if any, as a [BackendException]. */
    private fun readResponse(xml: String): Map<String, String> {
        val values = XmlValueReader.readValues(xml)
        val errorCode = values["errorCode"]?.ifEmpty { null }
        val errorMessage = values["errorMessage"]?.ifEmpty { null }
        val errorDetail = values["errorDetail"]?.ifEmpty { null }
        if (errorCode != null || errorMessage != null || errorDetail != null) {
            val details = values["acqErrorCode"]?.let { mapOf("acqErrorCode" to it) } ?: emptyMap()
            throw BackendException(errorMessage, errorDetail, errorCode?.toIntOrNull() ?: -1, values["uppTransactionId"], details)
        }
        return values
    }
}
