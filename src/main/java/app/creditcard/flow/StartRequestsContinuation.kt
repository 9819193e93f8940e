/*
 * Runs the view model's requests with the loading flag raised and turns each kind of failure into
 * an error event for the UI. SSL and payment runtime failures map to network error states whose
 * action clears the state. Other exceptions become a title and message whose action handles
 * authentication failure.
 */
package app.creditcard.flow

import app.payment.request.PaymentRuntimeException
import app.payment.ui.ErrorMessageModel
import app.util.AppServices
import ch.datatrans.payment.R
import ch.datatrans.payment.exception.BackendException
import javax.net.ssl.SSLException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Call requests and handle the execution.
 */
internal suspend fun CreditCardFlowViewModel.startRequests() {
    loadingEvent.value = true
    try {
        // 1. perform requests
        performRequests()
    } catch (exception: SSLException) {
        errorEvent.postValue(
            AppServices.errorStateFactory.errorNetworkSSLException { clearState() }
        )
    } catch (exception: PaymentRuntimeException) {
        errorEvent.postValue(
            AppServices.errorStateFactory.errorNetworkRetry { clearState() }
        )
    } catch (exception: CancellationException) {
        // Rethrown so coroutine cancellation escapes instead of being caught by the generic
        // Exception branch and shown as an error.
        throw exception
    } catch (exception: Exception) {
        val errorResourceTitle: Int
        val errorResourceMessage: Int
        val errorAction: () -> Unit
        // Prefers the backend's transaction id and falls back to the order number, which
        // get3DSecureStatus may have set.
        val transactionId = (exception as? BackendException)?.transactionId ?: paymentRequest.orderNumber
        errorAction = { authenticationFailureAction(exception, transactionId) }
        // A selected saved method means a payment, otherwise a card registration; only the title
        // differs.
        if (paymentRequest.selectedSavedMethod != null) {
            errorResourceTitle = R.string.error_title_payment
            errorResourceMessage = R.string.error_message_invalid_credit_card
        } else {
            errorResourceTitle = R.string.error_title_registration_failed
            errorResourceMessage = R.string.error_message_invalid_credit_card
        }
        errorEvent.postValue(
            ErrorMessageModel(
                errorResourceTitle,
                errorResourceMessage,
                errorAction,
            )
        )
    }
}
