/*
 * Runs a suspend network block and maps its failures onto resultLiveData as error models whose
 * retry actions relaunch that same block. Cancellation is rethrown, and any other unexpected
 * exception goes to reportError.
 */
package app.melrivel.flow

import app.payment.request.PaymentRuntimeException
import app.payment.ui.RetryErrorModel
import app.util.AppServices
import javax.net.ssl.SSLException
import kotlin.coroutines.Continuation
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun MelrivelPaymentViewModel.startNetworkingRequest(block: suspend () -> Unit, retryAllowed: Boolean) {
    try {
        block()
    } catch (e: SSLException) {
        resultLiveData.value = AppServices.errorStateFactory.retryableNoSecureConnection({ launchSafe(block as (Continuation<Unit>) -> Any?) }, ClearResultAndNotifyAction(this))
    } catch (e: PaymentRuntimeException) {
        // When retries are allowed, the error clears the result and relaunches via launchForced
        // rather than launchSafe.
        if (retryAllowed) {
            val action = ClearResultThenAction(this) { launchForced(block as (Continuation<Unit>) -> Any?) }
            resultLiveData.value = RetryErrorModel(ch.datatrans.payment.R.string.error_title_generic, ch.datatrans.payment.R.string.error_message_connection_retry, action)
        } else {
            resultLiveData.value = AppServices.errorStateFactory.retryableConnectionError({ launchSafe(block as (Continuation<Unit>) -> Any?) }, ClearResultAndResetAction(this))
        }
    } catch (e: CancellationException) {
        // Caught before Exception so coroutine cancellation propagates instead of being reported.
        throw e
    } catch (e: Exception) {
        reportError(e)
    }
}
