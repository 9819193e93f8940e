/*
 * Asks the payment repository for the 3-D Secure status of the selected saved card, keeps the
 * returned transaction id as the order number and reports success to the callback.
 */
package app.creditcard.flow

import app.payment.request.ThreeDDirectoryRequest
import app.payment.result.TransactionStatus
import app.util.AppServices
import ch.datatrans.payment.paymentmethods.SavedCard

internal suspend fun CreditCardFlowViewModel.get3DSecureStatus(onStatus: (Boolean) -> Unit) {
    val payment = paymentRequest.payment!!
    val card = paymentRequest.selectedSavedMethod as SavedCard
    val repository = AppServices.paymentRepository()
    val merchantId = payment.merchantId
    val aliasForDirectory = card.alias
    val currency = payment.currencyCode
    // A zero amount marks a registration-only request; any other amount, such as 500, is a
    // payment.
    val isRegistrationOnly = payment.amount == 0
    val statusResponse = repository.execute(
        ThreeDDirectoryRequest(repository, isRegistrationOnly, merchantId, aliasForDirectory, currency),
        "Unable to request 3-D status."
    ) as TransactionStatus
    // Stored so later error handling can fall back to this id.
    paymentRequest.orderNumber = statusResponse.transactionId
    onStatus(statusResponse.success)
}
