package payment.ui

import app.payment.request.PaymentRuntimeException
import app.util.AppServices
import ch.datatrans.payment.paymentmethods.PaymentMethodType
import javax.net.ssl.SSLException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Starts the PayPal transaction with the payment server: its transaction id and pairing token go on
 * the request, the token is handed to the data collector, then the pairing goes on. Connection
 * errors may be retried; any other error ends the payment once its message is dismissed.
 */
internal suspend fun PairingViewModel.requestPairingToken() {
    try {
        val result = AppServices.paymentRepository().startPayment(transactionModel.payment!!, PaymentMethodType.PAY_PAL, transactionModel.paymentOptions)
        transactionModel.orderNumber = result.transactionId
        transactionModel.pairingData = result.token
        clientMetadataIdEvent.value = result.token
        tokenEvent.value = result.token
        pairingEvent.value = Unit
    } catch (e: SSLException) {
        paymentParameters.value = AppServices.errorStateFactory.retryableNoSecureConnection({ PairingViewModel.startPairing(this) }, { ResetPairingState(this).invoke() })
    } catch (e: PaymentRuntimeException) {
        paymentParameters.value = AppServices.errorStateFactory.retryableConnectionError({ PairingViewModel.startPairing(this) }, { ResetPairingStateAlt(this).invoke() })
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        paymentParameters.value = AppServices.errorStateFactory.genericError { PayPalAuthFailure(this, e).invoke() }
    }
}
