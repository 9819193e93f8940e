/*
 * Starts a MELRIVEL payment and stores the returned transactionId as orderNumber before posting
 * the token to payWithCodeEvent.
 */
package app.melrivel.flow

import app.util.AppServices
import ch.datatrans.payment.paymentmethods.PaymentMethodType

internal suspend fun MelrivelPaymentViewModel.startPaymentRequest() {
    val result = AppServices.paymentRepository().startPayment(
        transactionModel.payment,
        PaymentMethodType.MELRIVEL,
        transactionModel.paymentOptions
    )
    transactionModel.orderNumber = result.transactionId
    payWithCodeEvent.postValue(result.token)
}
