package app.payment.klarna

import app.payment.request.PaymentRuntimeException
import app.util.AppServices
import ch.datatrans.payment.paymentmethods.PaymentMethodType
import javax.net.ssl.SSLException

internal suspend fun KlarnaViewModel.startTokenRequestCoroutine() {
    try {
        val payment = transactionModel.payment!!
        val retVal = AppServices.shared.apiClient().initTransaction(payment, PaymentMethodType.KLARNA, transactionModel.paymentOptions)
        transactionModel.transactionId = retVal.transactionId
        // A null category list throws here and falls into the generic error path below.
        klarnaSessionEvent.j(PaymentParameters(retVal.token, retVal.paymentMethodCategories!!))

    } catch (e: SSLException) {
        paymentResult.i(AppServices.navigator.sslErrorAction(this::startTokenRequest, { clearSession(null) }))

    } catch (e: PaymentRuntimeException) {
        paymentResult.i(AppServices.navigator.requestErrorAction(this::startTokenRequest, { clearSession(null) }))

    } catch (e: Exception) {
        val onError = { finishWithError(e) }
        // With a Klarna session already open, the session error action is shown; otherwise the
        // plain error action.
        val action = if (transactionModel.klarnaSession == null) {
            AppServices.navigator.errorAction(onError)
        } else {
            AppServices.navigator.sessionErrorAction(onError)
        }
        paymentResult.i(action)
    }
}
