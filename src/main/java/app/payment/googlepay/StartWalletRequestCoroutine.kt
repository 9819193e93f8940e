/*
 * Registers a Google Pay wallet transaction with the payment repository and stores the returned
 * transaction id. Failures are turned into states on walletResultEvent instead of being thrown.
 */
package app.payment.googlepay

import app.payment.request.PaymentRuntimeException
import app.payment.request.WalletTransactionSender
import app.util.AppServices
import ch.datatrans.payment.paymentmethods.PaymentMethodType
import javax.net.ssl.SSLException
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun GooglePayViewModel.startWalletRequestCoroutine() {
    try {
        // If payment is null, the resulting NullPointerException falls through to the generic
        // Exception branch and reaches handleError.
        val payment = transactionModel.payment!!
        val transactionRef = AppServices.paymentRepository().run {
            execute(WalletTransactionSender(this, walletToken, payment, PaymentMethodType.GOOGLE_PAY), "Unable to start wallet service.")
        }
        setTransactionId(transactionRef.transactionId)

    } catch (e: SSLException) {
        // Secure-connection failures get a retryable state that reruns startWalletRequest, with
        // WalletStateResetAction as the alternative.
        walletResultEvent.value = AppServices.errorStateFactory.retryableNoSecureConnection({ startWalletRequest() }, WalletStateResetAction(this))

    } catch (e: PaymentRuntimeException) {
        walletResultEvent.value = AppServices.errorStateFactory.retryableConnectionError({ startWalletRequest() }, WalletStateResetAction(this))

    } catch (e: CancellationException) {
        // Rethrown before the generic catch, so coroutine cancellation is not swallowed as an
        // error.
        throw e
    } catch (e: Exception) {
        handleError(e)
    }
}
