package app.melrivel.factory

import app.payment.request.PaymentRuntimeException
import app.payment.request.WalletTransactionSender
import app.util.AppServices
import ch.datatrans.payment.paymentmethods.PaymentMethodType
import javax.net.ssl.SSLException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Sends the Samsung Pay credential to the payment server; its transaction id goes on the request
 * before successEvent fires. Connection errors may be retried, any other error ends the payment.
 */
internal suspend fun SamsungPayViewModel.startWalletRequestCoroutine() {
    try {
        val payment = paymentRequest.payment!!
        val transactionRef = AppServices.paymentRepository().run {
            execute(WalletTransactionSender(this, walletToken, payment, PaymentMethodType.SAMSUNG_PAY), "Unable to start wallet service.")
        }
        paymentRequest.orderNumber = transactionRef.transactionId
        successEvent.value = Unit
    } catch (e: SSLException) {
        errorModel.value = AppServices.errorStateFactory.retryableNoSecureConnection({ StartWalletRequestRef(this).invoke() }, { ClearStateAction(this).invoke() })
    } catch (e: PaymentRuntimeException) {
        errorModel.value = AppServices.errorStateFactory.retryableConnectionError({ StartWalletRequestReference(this).invoke() }, { ResetStateAction(this).invoke() })
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        errorModel.value = AppServices.errorStateFactory.genericError { AuthErrorAction(this, e).invoke() }
    }
}
