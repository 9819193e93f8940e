package app.creditcard.flow

import app.payment.request.ThreeDDirectoryRequest
import app.util.AppServices
import ch.datatrans.payment.paymentmethods.SavedCard

private suspend fun CreditCardFlowViewModel.get3DSecureStatus(onStatus: (Boolean) -> Unit) {
    val payment = state.payment!!
    val card = state.savedPaymentMethod as SavedCard
    val repository = AppServices.shared.paymentRepository()
    val merchantId = payment.merchantId
    val aliasForDirectory = card.alias
    val currency = payment.currencyCode
    // A zero amount marks a registration-only 3-D status request, not a payment.
    val isRegistrationOnly = payment.amount == 0
    val statusResponse = repository.requestThreeDStatus(
        ThreeDDirectoryRequest(repository, isRegistrationOnly, merchantId, aliasForDirectory, currency),
        "Unable to request 3-D status."
    )
    // Stored before reporting the status, so later error handling can still refer to this
    // transaction.
    state.transactionId = statusResponse.transactionId
    onStatus(statusResponse.success)
}
