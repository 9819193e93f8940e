package app.melrivel.flow

import app.payment.request.StartRegistrationCall
import app.payment.result.TokenResult
import app.util.AppServices

internal suspend fun MelrivelPaymentViewModel.startRegistrationRequest() {
    val repository = AppServices.paymentRepository()
    val result = repository.execute(
        StartRegistrationCall(
            repository,
            transactionModel.pendingPayment,
            transactionModel.paymentOptions.extraParams
        ),
        "Unable to start MELRIVEL registration."
    ) as TokenResult
    // handleMELRIVELSuccess reads this transactionId to monitor the registration, so it must be set
    // before the token is emitted.
    transactionModel.orderNumber = result.transactionId
    uofRegistrationEvent.postValue(result.token)
}
