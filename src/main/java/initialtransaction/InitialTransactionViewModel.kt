/*
 * Fetches the initial transaction for this payment request when the view model is created, copies
 * settings from the response JSON into the request's payment options, and narrows which payment
 * methods are offered. start() runs startRequest() in viewModelScope; on success the mutated
 * request is published through modelEvent, and on failure an error model with retry, cancel,
 * dismiss or show-error actions is posted to state. paymentMethods is built lazily on first use
 * inside startRequest(), after the network call. Method types whose availability check fails are
 * removed from both the offered types and the saved methods.
 */
package initialtransaction

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.util.AppServices
import app.util.ModuleNotLoadedMessage
import app.util.PaymentModuleChecker
import app.payment.googlepay.GooglePayAvailabilityChecker
import app.payment.method.PaymentMethodHandler
import app.payment.method.isAvailable
import app.melrivel.factory.PaymentHandler
import app.payment.model.BasketItem
import app.payment.model.CustomerBirthDate
import app.payment.model.CustomerData
import app.payment.model.CustomerInfo
import app.payment.model.IntrumRequest
import app.payment.model.KlarnaFilter
import app.payment.model.KlarnaPaymentInfo
import app.payment.model.PaymentRequest
import app.payment.model.SwissPassPaymentInfo
import app.payment.model.UppCustomerInfo
import app.util.optBooleanField
import app.util.optIntField
import app.util.optStringField
import app.payment.request.MobileTransactionRequest
import app.payment.request.PaymentRuntimeException
import app.payment.ui.ErrorMessageModel
import app.payment.ui.ErrorModel
import ch.datatrans.payment.R
import ch.datatrans.payment.exception.ModuleMissingException
import ch.datatrans.payment.exception.TransactionException
import app.net.SingleLiveEvent
import kotlinx.coroutines.launch
import javax.net.ssl.SSLException
import kotlin.coroutines.cancellation.CancellationException

class InitialTransactionViewModel(application: Application, private val transactionModel: PaymentRequest) : AndroidViewModel(application) {
  /**
   * Holds the error screen to show; only the catch branches of start() set it, always through
   * postValue.
   */
  val state = MutableLiveData<ErrorModel>()

  /** Event when an error occurred. */
  val exceptionEvent = SingleLiveEvent<TransactionException>()

  val closeEvent = SingleLiveEvent<Unit>()

  /** Event which contains the transaction model when it was loaded successfully */
  val modelEvent = SingleLiveEvent<PaymentRequest>()

  /**
   * Set to true when start() begins and set back to false only after startRequest() returns
   * normally; the error branches do not touch it.
   */
  val loadingEvent = SingleLiveEvent<Boolean>()

  /**
   * Holds an availability checker only for the Google Pay and Samsung Pay configs that are
   * non-null, so it is empty when neither is set. Their method types are passed to the module
   * check when the list is first built.
   */
  private val paymentMethods by lazy {
    with(transactionModel.paymentOptions) {
      listOfNotNull(
        googlePayConfig?.let { GooglePayAvailabilityChecker(getApplication(), it, saveCard) },
        samsungPayConfig?.let { PaymentHandler(getApplication(), it, saveCard) }
      ).also { PaymentModuleChecker.instance.verifyModulesAvailable(it.map(PaymentMethodHandler::getPaymentMethodType)) }
    }
  }

  /**
   * The request starts as soon as the view model is constructed, so observers may subscribe after
   * loadingEvent has already been set.
   */
  init {
    start()
  }

  internal fun start() {
    // Uses value rather than postValue, so start() must be called on the main thread.
    loadingEvent.value = true

    viewModelScope.launch {
      try {
        startRequest()
        loadingEvent.value = false
      } catch (e: SSLException) {
        val action = RetryAction(this@InitialTransactionViewModel)

        state.postValue(AppServices.errorStateFactory.retryableNoSecureConnection(action, CancelAction(this@InitialTransactionViewModel)))
      } catch (e: PaymentRuntimeException) {
        val retryAction = RetryAction(this@InitialTransactionViewModel)
        val dismissAction = CancelAction(this@InitialTransactionViewModel)

        state.postValue(AppServices.errorStateFactory.retryableConnectionError(retryAction, dismissAction))
      } catch (e: ModuleMissingException) {
        state.postValue(ErrorMessageModel(R.string.error_title_generic, ModuleNotLoadedMessage(e.paymentMethodType),
          DismissAction(this@InitialTransactionViewModel, e)))
      } catch (e: CancellationException) {
          throw e
      } catch (e: Exception) {
        state.postValue(AppServices.errorStateFactory.genericError(ShowErrorAction(this@InitialTransactionViewModel, e)))
      }
    }
  }

  private suspend fun startRequest() {
    val repository = AppServices.paymentRepository()
    val request = MobileTransactionRequest(repository, transactionModel.mobileToken, transactionModel.requestId)
    val responseJson = repository.execute(request,
      "Unable to request initial transaction request.")

    val transactionResponse = TransactionResponse(responseJson)
    // payment methods whose availability check failed
    val unavailablePaymentMethods = paymentMethods.mapNotNull { if (it.isAvailable()) null else it.paymentMethodType }

    val json = transactionResponse.json

    // add some specific configurations
    with(transactionModel.paymentOptions) {
      settlementType = transactionResponse.settlementType.value

      // A missing "useAlias" field leaves testMode false rather than null.
      testMode = json.optBooleanField("useAlias") ?: false

      threeDsEnabled = transactionResponse.threeDsEnabled.value

      // language is overwritten only when the field is present, whereas the assignments below set
      // their target to null when their field is missing.
      json.optStringField("language")?.let { language = it }

      refno2 = json.optStringField("easyDescription")
      returnUrl = json.optStringField("easyPaymentInfo")
      callbackUrl = json.optStringField("easyTitle")

      customerEmail = json.optStringField("paysafecardMerchantClientId")

      // "uppCustomer" and its sub-fields
      val uppCustomer = UppCustomerInfo.fromJson(json, "uppCustomer")

      val uppCustomerBirthDate = json.optStringField("uppCustomerBirthDate")?.let { CustomerBirthDate(it) }
      val uppCustomerCellPhone = json.optStringField("uppCustomerCellPhone")
      val uppCustomerCompanyRegisterNumber = json.optStringField("uppCustomerCompanyRegisterNumber")
      val uppCustomerEmail = json.optStringField("uppCustomerEmail")
      val uppCustomerFax = json.optStringField("uppCustomerFax")
      val uppCustomerGender = json.optStringField("uppCustomerGender")
      val uppCustomerId = json.optStringField("uppCustomerId")
      val uppCustomerIpAddress = json.optStringField("uppCustomerIpAddress")
      val uppCustomerLanguage = json.optStringField("uppCustomerLanguage")
      val uppCustomerMobile = json.optStringField("uppCustomerMobile")
      val uppCustomerPhone = json.optStringField("uppCustomerPhone")
      val uppCustomerType = json.optStringField("uppCustomerType")

      melrivelConfig = CustomerData(uppCustomer, uppCustomerBirthDate, uppCustomerCellPhone,
        uppCustomerCompanyRegisterNumber, uppCustomerEmail, uppCustomerFax, uppCustomerGender, uppCustomerId,
        uppCustomerIpAddress, uppCustomerLanguage, uppCustomerMobile, uppCustomerPhone, uppCustomerType)

      // "intrum" related properties
      val isIntrum = IntrumRequest.Keys.Key.values().any { json.has(it.key) }

      // cardConfig becomes an IntrumRequest when the JSON has any one of the IntrumRequest key
      // names, and null otherwise.
      cardConfig = if (isIntrum) {
        // Only indexes 1 to 10 are read, and missing ones are skipped rather than left as gaps:
        // with only _2_ and _5_ present, the list holds those two values. If none is present, the
        // value is null instead of an empty list.
        val intrumCustomData = (1..10).mapNotNull { json.optStringField("intrumCustomData_${it}_") }.ifEmpty { null }

        IntrumRequest(
          json.optStringField("sub_pmethod"),
          json.optBooleanField("intrumCustomerEmailConfirmed"),
          json.optStringField("intrumCustomerInfo1"),
          json.optStringField("intrumCustomerInfo2"),
          json.optStringField("intrumDeliveryMethod"),
          json.optStringField("intrumDeviceFingerprintId"),
          json.optBooleanField("intrumPaperInvoice"),
          json.optIntField("intrumRepaymentType"),
          json.optStringField("intrumRiskOwner"),
          json.optStringField("intrumSiteID"),
          json.optStringField("intrumVerifiedDocument1Type"),
          json.optStringField("intrumVerifiedDocument1Number"),
          json.optStringField("intrumVerifiedDocument1Issuer"),
          intrumCustomData,
          json.optIntField("intrumFirstRateAmount")
        )
      } else {
        null
      }

      // SwissPass-related data
      val swissPassCard = json.optStringField("swisspassCard")
      // The zip is read only when a card value exists, and both are needed for
      // SwissPassPaymentInfo.
      val swissPassZip = swissPassCard?.let { json.optStringField("swisspassZip") }

      swissPassPaymentInfo = if (swissPassCard != null && swissPassZip != null) SwissPassPaymentInfo(swissPassCard, swissPassZip) else null

      // Klarna-related data
      klarnaPaymentInfo = with (KlarnaPaymentInfo(json.keys().asSequence()
        .filter(KlarnaFilter.instance)
        .associateBy({ key -> key.replace("].", "_").replace("[", "_") }, { key -> json.optString(key) }))
      ) {
        // Keys that pass KlarnaFilter are renamed by replacing "]." and then "[" with "_", so
        // "a[0].b" becomes "a_0_b", and each keeps its optString value. If no key matched,
        // klarnaPaymentInfo is null.
        if (data.isEmpty()) null else this
      }

      // "uppArticle"-arrays
      val uppArticles = mutableListOf<BasketItem>()

      // Articles are numbered from 1 and read in order until the first index with no fields. If
      // articles 1 and 3 exist but 2 does not, only article 1 is collected.
      var articleCount = 1
      while (true) {
        val prefix = "uppArticle_${articleCount}_"

        val uppArticle = with (BasketItem(
          json.optIntField(prefix + "PriceGross"),
          json.optIntField(prefix + "Price"),
          json.optIntField(prefix + "PriceWithoutVat"),
          json.optIntField(prefix + "Quantity"),
          json.optStringField(prefix + "Type"),
          json.optStringField(prefix + "Id"),
          json.optStringField(prefix + "Description"),
          json.optStringField(prefix + "Name"),
          json.optStringField(prefix + "Tax"),
          json.optStringField(prefix + "TaxAmount")
        )) {
          // An article counts as present if any one of its ten fields is non-null; all-null ends
          // the loop through the break.
          if (priceGross == null && price == null && priceWithoutVat == null && quantity == null && type == null &&
            articleId == null && description == null && name == null && tax == null && taxAmount == null) null else this
        } ?: break

        uppArticles.add(uppArticle)

        articleCount++
      }

      // other post-finance related data
      val customerInfo = UppCustomerInfo.fromJson(json, "uppShipping")
      val shippingTaxAmount = json.optStringField("uppTaxAmount")

      // postFinanceConfig is null only when there are no articles, no "uppShipping" customer and
      // no "uppTaxAmount".
      postFinanceConfig = if (uppArticles.isEmpty() && customerInfo == null && shippingTaxAmount == null)
        null
      else
        CustomerInfo(uppArticles.toList(), customerInfo, shippingTaxAmount)
    }

    // The response decides the branch: with saved methods enabled, the payment is taken over.
    // Otherwise the pending payment is taken, and only alias-capable types are offered.
    if (transactionResponse.savedMethodsEnabled.value) {
      transactionModel.payment = transactionResponse.payment.value

      // A saved method already set on the request takes priority: only its type is offered and
      // saveCard is forced to true, without looking at the response's method types.
      transactionModel.savedPaymentMethod?.let {
        transactionModel.setSelectedSavedMethod(it)
        transactionModel.setPaymentMethodTypes(listOf(it.type))
        transactionModel.saveCard = true
      } ?: run {
        // Without a preset saved method, the response's types minus unavailable ones are offered,
        // and saveCard is true exactly when the response selects a saved method.
        transactionModel.setPaymentMethodTypes(transactionResponse.paymentMethodTypes().filter { !unavailablePaymentMethods.contains(it) })

        transactionModel.setSelectedSavedMethod(transactionResponse.selectedSavedMethod.value)
        transactionModel.saveCard = transactionResponse.selectedSavedMethod.value != null
      }
    } else {
      transactionModel.pendingPayment = transactionResponse.pendingPayment.value
      transactionModel.setPaymentMethodTypes(transactionResponse.paymentMethodTypes().filter { it.hasAliasSupport() && !unavailablePaymentMethods.contains(it) })
    }

    // filter out payment methods which are not available
    transactionModel.savedPaymentMethods = transactionModel.savedPaymentMethods.filter { !unavailablePaymentMethods.contains(it.type) }

    // Published last, after every field has been set; observers receive the same transactionModel
    // instance, changed in place.
    modelEvent.value = transactionModel
  }
}
