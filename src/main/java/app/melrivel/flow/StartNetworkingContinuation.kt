package app.melrivel.flow

import app.payment.request.PaymentRuntimeException
import app.payment.ui.RetryErrorModel
import app.util.AppServices
import javax.net.ssl.SSLException

internal suspend fun MelrivelFlowViewModel.startNetworkingRequest(block: suspend () -> Unit, retryAllowed: Boolean) {
    try {
        block()
    } catch (e: SSLException) {
        resultLiveData.i(AppServices.navigator.retryableNoSecureConnection({ launchSafe(block) }, ClearResultAndNotifyAction(this)))
    } catch (e: PaymentRuntimeException) {
        // retryAllowed picks a forced relaunch. Otherwise it offers a safe retry that resets on
        // dismissal.
        if (retryAllowed) {
            val action = ClearResultThenAction(this) { launchForced(block) }
            resultLiveData.i(RetryErrorModel(ch.datatrans.payment.R.string.error_title_generic, ch.datatrans.payment.R.string.error_message_connection_retry, action))
        } else {
            resultLiveData.i(AppServices.navigator.retryableConnectionError({ launchSafe(block) }, ClearResultAndResetAction(this)))
        }
    } catch (e: Exception) {
        reportError(e)
    }
}
