package app.melrivel.flow

import app.util.AppServices
import ch.datatrans.payment.paymentmethods.PaymentMethodType

internal suspend fun MelrivelFlowViewModel.startPaymentRequest() {
    val result = AppServices.paymentRepository().startPayment(
        transactionModel.payment,
        PaymentMethodType.MELRIVEL,
        transactionModel.paymentOptions
    )
    // Stored before the token is emitted, so later steps can read it.
    transactionModel.transactionId = result.transactionId
    payWithCodeEvent.j(result.token)
}
