package app.creditcard.flow

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.net.SingleLiveEvent
import app.payment.model.PaymentRequest
import app.payment.request.CardAliasCall
import app.payment.request.PaymentPageUrls
import app.payment.result.MaskedCard
import app.payment.sdk.web.WebProcess
import app.payment.ui.ErrorModel
import app.util.AppServices
import ch.datatrans.payment.exception.TransactionException
import ch.datatrans.payment.paymentmethods.PaymentMethodType
import ch.datatrans.payment.paymentmethods.SavedCard
import kotlinx.coroutines.suspendCancellableCoroutine
import java.net.URLEncoder
import kotlin.coroutines.resume

/**
 * The card flow of one transaction: once a card is entered, it is aliased at the payment server,
 * checked for 3-D Secure when the transaction asks for it (with the cardholder's authentication
 * page for an enrolled card), and handed back through [transactionEvent].
 */
class CreditCardFlowViewModel(@JvmField val paymentRequest: PaymentRequest) : ViewModel() {
    /** The card types the transaction accepts. */
    @JvmField
    val cardTypes: List<PaymentMethodType> = paymentRequest.paymentMethodTypes.filter { it.isCreditCard }

    /** Shows the card entry. */
    @JvmField
    val nextScreenEvent = SingleLiveEvent<Unit>()

    /** The error to show, or null. */
    @JvmField
    val errorEvent = MutableLiveData<ErrorModel>()

    @JvmField
    val transactionErrorEvent = SingleLiveEvent<TransactionException>()

    /** The request, with the card's saved method, once the card has passed every check. */
    @JvmField
    val transactionEvent = SingleLiveEvent<PaymentRequest>()

    @JvmField
    val loadingEvent = MutableLiveData<Boolean>()

    @JvmField
    val backStackEvent = SingleLiveEvent<Unit>()

    /** A page the cardholder must go through, such as the 3-D Secure authentication. */
    @JvmField
    val webProcessEvent = SingleLiveEvent<WebProcess>()

    init {
        nextScreenEvent.value = Unit
    }

    /** Hides the error and goes back. */
    fun clearState() {
        ClearStateActionA(this).invoke()
    }

    /** Ends the transaction with the authentication failure. */
    fun authenticationFailureAction(exception: Exception, transactionId: String?) {
        AuthenticationFailureAction(this, exception, transactionId).invoke()
    }

    /** Runs one network step; failures reach the caller, whose error screens offer a retry. */
    suspend fun potentiallyRetryableNetworkRequest(block: suspend () -> Unit) {
        block()
    }

    /** Aliases the entered card, checks 3-D Secure where asked, then hands the request on. */
    suspend fun performRequests() {
        val card = paymentRequest.card
        if (card != null) {
            potentiallyRetryableNetworkRequest {
                val repository = AppServices.paymentRepository()
                val merchantId = paymentRequest.payment?.merchantId ?: paymentRequest.pendingPayment!!.merchantId
                val maskedCard = repository.execute(
                    CardAliasCall(repository, merchantId, card, paymentRequest.paymentOptions.extraParams),
                    "Unable to alias the card."
                ) as MaskedCard
                paymentRequest.setSelectedSavedMethod(
                    SavedCard(card.type, maskedCard.alias, card.expiryDate, maskedCard.maskedCardNo, null)
                )
            }
        }
        if (paymentRequest.paymentOptions.threeDsEnabled && paymentRequest.payment != null) {
            var enrolled = false
            potentiallyRetryableNetworkRequest { get3DSecureStatus { enrolled = it } }
            if (enrolled && authenticate() != WebProcess.Result.SUCCESS) {
                throw IllegalStateException("The 3-D Secure authentication did not succeed.")
            }
        }
        loadingEvent.value = false
        transactionEvent.value = paymentRequest
    }

    /** Opens the cardholder's authentication page and waits for its outcome. */
    private suspend fun authenticate(): WebProcess.Result {
        val repository = AppServices.paymentRepository()
        val returnUrls = PaymentPageUrls(null, true)
        val url = repository.endpoints.resolve("3DSecure/authenticate?uppTransactionId=" + paymentRequest.orderNumber
                + "&successUrl=" + URLEncoder.encode(returnUrls.successUrl, "UTF-8")
                + "&errorUrl=" + URLEncoder.encode(returnUrls.errorUrl, "UTF-8")
                + "&cancelUrl=" + URLEncoder.encode(returnUrls.cancelUrl, "UTF-8"))
        return suspendCancellableCoroutine { continuation ->
            webProcessEvent.value = WebProcess(url.toString(), returnUrls) { result -> continuation.resume(result) }
        }
    }
}
