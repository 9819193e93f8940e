/*
 * Checks whether Google Pay can be used on this device by building a JSON readiness request from
 * the supplied config and sending it to the Google Wallet payments client. isAvailable connects
 * the handler's continuation-based interface to the suspending checkAvailability.
 * checkAvailability stays suspended until PaymentCompleteListener handles the finished task, or it
 * returns false at once when the JSON cannot be built.
 */
package app.payment.googlepay

import android.content.Context
import app.payment.method.PaymentMethodHandler
import ch.datatrans.payment.paymentmethods.GooglePayConfig
import ch.datatrans.payment.paymentmethods.PaymentMethodType
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONArray
import org.json.JSONException

class GooglePayAvailabilityChecker(private val context: Context, config: GooglePayConfig, private val testMode: Boolean) : PaymentMethodHandler {
    private val paymentMethodType = PaymentMethodType.GOOGLE_PAY
    private val config = GooglePayRequestBuilder(config)

    /**
     * startCoroutineUninterceptedOrReturn runs checkAvailability on the caller's continuation and
     * returns either the Boolean directly or COROUTINE_SUSPENDED while the Wallet task is pending.
     */
    override fun isAvailable(continuation: Continuation<in Boolean>): Any? =
        ::checkAvailability.startCoroutineUninterceptedOrReturn(continuation)

    private suspend fun checkAvailability(): Boolean = suspendCoroutine { continuation ->
        try {
            val request = config.buildRequestBase()
            val allowedPaymentMethods = JSONArray().put(config.buildCardPaymentMethod())
            request.put("allowedPaymentMethods", allowedPaymentMethods)
            val jRequest = request.toString()

            val readyToPayJsonRequest = IsReadyToPayRequest.fromJson(jRequest)
            // testMode selects the Wallet test environment, so test configurations are checked
            // against test rather than production readiness.
            val networkType = if (testMode) WalletConstants.ENVIRONMENT_TEST else WalletConstants.ENVIRONMENT_PRODUCTION
            val walletOptions = Wallet.WalletOptions.Builder().setEnvironment(networkType).build()
            val paymentsClient = Wallet.getPaymentsClient(context, walletOptions)
            val task = paymentsClient.isReadyToPay(readyToPayJsonRequest)
            // Nothing here resumes the continuation when the request succeeds; resuming it is left
            // to PaymentCompleteListener once the task completes.
            task.addOnCompleteListener(PaymentCompleteListener(continuation, this@GooglePayAvailabilityChecker))

        } catch (e: JSONException) {
            e.printStackTrace()
            // A JSON build failure is reported as "not available" instead of being thrown; other
            // exception types are not caught here.
            continuation.resume(false)
        }
    }

    override fun getPaymentMethodType(): PaymentMethodType {
        return paymentMethodType
    }
}
