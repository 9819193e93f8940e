/*
 * Starts a Klarna payment through the payment repository and records the transaction id and
 * session token on transactionModel. It then publishes the session parameters through
 * klarnaSessionEvent. Failures set paymentResult to retryable or terminal error states.
 */
package app.payment.klarna

import app.payment.request.PaymentRuntimeException
import app.util.AppServices
import ch.datatrans.payment.paymentmethods.PaymentMethodType
import javax.net.ssl.SSLException
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun KlarnaViewModel.startTokenRequestCoroutine() {
    try {
        val payment = transactionModel.payment!!
        val retVal = AppServices.paymentRepository().startPayment(payment, PaymentMethodType.KLARNA, transactionModel.paymentOptions)
        transactionModel.orderNumber = retVal.transactionId
        transactionModel.klarnaSession = retVal.token
        // If paymentMethodCategories is null, the exception reaches the generic branch with
        // klarnaSession already set, so defaultError is chosen rather than genericError.
        klarnaSessionEvent.postValue(PaymentParameters(retVal.token, retVal.paymentMethodCategories!!))

    } catch (e: SSLException) {
        // The SSL case clears the session through KlarnaSessionClearAction, while the
        // connection-error case below uses KlarnaPaymentClearAction.
        paymentResult.value = AppServices.errorStateFactory.retryableNoSecureConnection(this::startTokenRequest, KlarnaSessionClearAction(this))

    } catch (e: PaymentRuntimeException) {
        paymentResult.value = AppServices.errorStateFactory.retryableConnectionError(this::startTokenRequest, KlarnaPaymentClearAction(this))

    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        val onError = KlarnaErrorAction(this, e)
        // The error type depends on how far the request got: a null session means startPayment
        // never returned, so genericError is used.
        val action = if (transactionModel.klarnaSession == null) {
            AppServices.errorStateFactory.genericError(onError)
        } else {
            AppServices.errorStateFactory.defaultError(onError)
        }
        paymentResult.value = action
    }
}
