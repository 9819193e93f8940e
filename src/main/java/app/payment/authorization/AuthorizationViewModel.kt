/*
 * Sends a payment authorization for a PaymentRequest and reports the outcome through LiveData
 * fields. authorize starts a coroutine, raises the loading flag and calls doAuthorize. doAuthorize
 * picks either the full authorization endpoint or the split endpoint, posts a JSON body built from
 * the request and the repository's meta information, and writes results back into the passed
 * model: the order number and, in some cases, a new saved method. Success ends with finishEvent;
 * failures become error models in screenState, chosen by exception type and by whether the payment
 * is pending.
 */
package app.payment.authorization

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.net.SingleLiveEvent
import app.payment.method.BoncardSavedMethodFactory
import app.payment.model.PaymentRequest
import app.payment.model.SettlementType
import app.payment.request.AuthorizationServiceXml
import app.payment.request.AuthorizationSplitXml
import app.payment.request.PaymentRepository
import app.payment.request.PaymentRuntimeException
import app.payment.request.model.PaymentRequest as AuthorizationRequest
import app.payment.request.model.AuthorizationSplitRequest
import app.payment.result.ParamsRequest
import app.payment.ui.ErrorMessageModel
import app.payment.ui.ErrorModel
import app.payment.ui.RetryErrorModel
import app.util.AppServices
import app.util.buildJsonString
import app.util.startAsyncWithDefaults
import app.util.viewModelScope
import ch.datatrans.payment.R
import ch.datatrans.payment.exception.AuthorizationException
import ch.datatrans.payment.exception.BackendException
import ch.datatrans.payment.exception.TransactionException
import ch.datatrans.payment.exception.TransactionListenerOnSuccessException
import ch.datatrans.payment.paymentmethods.PaymentMethodType
import ch.datatrans.payment.paymentmethods.SavedCard
import ch.datatrans.payment.paymentmethods.SavedSEPA
import javax.net.ssl.SSLException
import kotlin.coroutines.cancellation.CancellationException

internal class AuthorizationViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Error model for the screen to show; only the catch blocks in authorize set it.
     */
    @JvmField val screenState = MutableLiveData<ErrorModel>()
    @JvmField val errorEvent = SingleLiveEvent<TransactionException>()
    /**
     * Fires with null on success, and also early in the split path when 3DS is enabled and no
     * request is sent.
     */
    @JvmField val finishEvent = SingleLiveEvent<Unit?>()
    @JvmField val loading = MutableLiveData<Boolean>()

    /**
     * Requires model.payment to be non-null, and model.orderNumber too on the split path; a null
     * there throws a NullPointerException, which authorize handles with its generic Exception
     * branch.
     */
    suspend fun doAuthorize(model: PaymentRequest) {
        val params: ParamsRequest
        val savedMethod = model.selectedSavedMethod

        // Saved credit cards, and saved methods stored without a fake alias, use the full authorization request
        if (savedMethod != null && (savedMethod.type.isCreditCard || (model.saveCard && !savedMethod.type.usesFakeAlias))) {
            val options = model.paymentOptions
            // With 3DS enabled the configured settlement type is ignored and SPLIT is always sent.
            val settlementType = if (options.threeDsEnabled) SettlementType.SPLIT else options.settlementType
            val paymentRequest = AuthorizationRequest(
                /* orderNumber = */ model.orderNumber,
                /* payment = */ model.payment!!,
                /* savedPaymentMethod = */ savedMethod,
                /* settlementType = */ settlementType,
                /* extraParams = */ options.extraParams,
                /* postFinanceConfig = */ options.postFinanceConfig,
                /* cancelUrl = */ model.cancelUrl,
                /* returnUrl = */ options.returnUrl,
                /* klarnaPaymentInfo = */ options.klarnaPaymentInfo,
                /* cvv = */ model.card?.cvv,
                /* customerData = */ options.melrivelConfig,
                /* cardConfig = */ options.cardConfig,
            )

            val paymentRepository: PaymentRepository = AppServices.paymentRepository()
            val url = paymentRepository.endpoints.resolve("XML_authorize.jsp")
            val metaInformation = paymentRepository.metaInformation
            // These defaults are sent unless the saved method is a SavedCard; a card without an
            // expiry date still sends empty month and year strings.
            var expiryMonth = ""
            var expiryYear = ""
            var cardholder: String? = null
            val payment = paymentRequest.payment
            val savedPaymentMethod = paymentRequest.savedPaymentMethod
            if (savedPaymentMethod is SavedCard) {
                val cardExpiryDate = savedPaymentMethod.cardExpiryDate
                if (cardExpiryDate != null) {
                    expiryMonth = cardExpiryDate.formattedMonth
                    expiryYear = cardExpiryDate.formattedYear
                }
                cardholder = savedPaymentMethod.cardholder
            }
            // Non-null only for a SavedSEPA method; every other method sends a null bank code.
            val bankCode = (savedPaymentMethod as? SavedSEPA)?.bankCode
            val body = buildJsonString(
                AuthorizationServiceXml(payment, savedPaymentMethod, expiryMonth, expiryYear, metaInformation, paymentRequest, bankCode, cardholder)
            )

            // The post is handed to execute as a lambda together with the failure message "Unable
            // to authorize.", and the returned ParamsRequest is read after both branches.
            params = paymentRepository.execute({ paymentRepository.post(url, body) }, "Unable to authorize.")
        } else {
            // Split path with 3DS: nothing is posted, and the order number and saved method stay
            // unchanged.
            if (model.paymentOptions.threeDsEnabled) {
                finishEvent.value = null
                return
            }

            val payment = model.payment!!
            val options = model.paymentOptions
            // Unlike the full request, this uses options.settlementType unchanged, since the 3DS
            // case has already returned.
            val splitRequest = AuthorizationSplitRequest(
                orderNumber = model.orderNumber!!,
                merchantId = payment.merchantId,
                amount = payment.amount,
                currency = payment.currencyCode,
                referenceNumber = payment.refno,
                settlementType = options.settlementType,
                extraParams = options.extraParams,
                failUrl = model.failUrl
            )

            val paymentRepository: PaymentRepository = AppServices.paymentRepository()
            val url = paymentRepository.endpoints.resolve("XML_authorizeSplit.jsp")
            val metaInformation = paymentRepository.metaInformation
            val body = buildJsonString(AuthorizationSplitXml(splitRequest, metaInformation))

            params = paymentRepository.execute({ paymentRepository.post(url, body) }, "Unable to authorize.")
        }

        // Take over the value returned by the backend
        params.value?.let { model.orderNumber = it }

        // Without a saved method, a returned key means a new saved method has to be created from the response
        if (model.selectedSavedMethod == null && params.key != null) {
            val paymentMethodType = model.paymentMethodType!!
            val boncardType = model.boncardType
            // A mutable copy lets paymentMethod be added without changing params.params.
            val boncardParams = params.params.toMutableMap()

            // An existing paymentMethod from the backend wins; the model's type identifier is only
            // a fallback.
            if (!boncardParams.containsKey("paymentMethod")) {
                boncardParams["paymentMethod"] = paymentMethodType.identifier
            }

            // The boncard type is passed only for BONCARD; for any other type the factory gets
            // null.
            model.setSelectedSavedMethod(BoncardSavedMethodFactory.instance.createSavedMethod(boncardParams, boncardType.takeIf { paymentMethodType == PaymentMethodType.BONCARD }))
        }

        finishEvent.value = null
    }

    /**
     * Non-suspending entry point for the UI; any failure is turned into UI state instead of being
     * thrown, except cancellation and the listener case below.
     */
    fun authorize(model: PaymentRequest) {
        viewModelScope.startAsyncWithDefaults {
            try {
                // postValue is used because this can run off the main thread.
                loading.postValue(true)
                doAuthorize(model)
            } catch (exception: SSLException) {
                // SSL failures get the generic error state, whose action is a
                // ShowErrorDialogAction bound to this model.
                screenState.postValue(AppServices.errorStateFactory.genericError(ShowErrorDialogAction(this@AuthorizationViewModel, model)))
            } catch (exception: PaymentRuntimeException) {
                // Other PaymentRuntimeExceptions offer a connection retry through
                // DismissErrorAction.
                screenState.postValue(RetryErrorModel(
                    R.string.error_title_generic,
                    R.string.error_message_connection_retry,
                    DismissErrorAction(this@AuthorizationViewModel, model)
                ))
            } catch (exception: CancellationException) {
                // Cancellation must be rethrown before the catch-all below, or cancelling the
                // coroutine would show an authorization error.
                throw exception
            } catch (exception: Exception) {
                // A pending payment gets the registrationFailed state; otherwise an
                // authorize-failed message is shown.
                val isPendingPayment = model.pendingPayment != null
                val paymentMethodType: PaymentMethodType = model.paymentMethodType!!
                val defaultOrderNumber = model.orderNumber
                // The wrapped cause is rethrown, so this case gets no error screen.
                if (exception is TransactionListenerOnSuccessException) {
                    throw exception.cause!!
                } else {
                    if (exception is BackendException) {
                        val transactionId = exception.transactionId
                        // Prefers the backend's transaction id. The fallback order number may
                        // already hold the backend value if the failure came after doAuthorize
                        // updated it.
                        val authorizationException = AuthorizationException(exception, paymentMethodType, transactionId ?: defaultOrderNumber)
                        if (isPendingPayment) {
                            screenState.value = AppServices.errorStateFactory.registrationFailed(AuthorizationFailureHandler(this@AuthorizationViewModel, authorizationException))
                        } else {
                            screenState.value = ErrorMessageModel(R.string.error_title_payment, R.string.error_message_authorize_failed, AuthorizationFailureNotifier(this@AuthorizationViewModel, authorizationException))
                        }
                    } else {
                        // Non-backend failures have no transaction id, so only the model's order
                        // number is used.
                        val authorizationException = AuthorizationException(exception, paymentMethodType, defaultOrderNumber)
                        if (isPendingPayment) {
                            screenState.value = AppServices.errorStateFactory.registrationFailed(AuthorizationFailureHandler(this@AuthorizationViewModel, authorizationException))
                        } else {
                            screenState.value = ErrorMessageModel(R.string.error_title_payment, R.string.error_message_authorize_failed, AuthorizationFailureNotifier(this@AuthorizationViewModel, authorizationException))
                        }
                    }
                }
            }
        }
    }
}
