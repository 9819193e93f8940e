package app.melrivel.flow

import app.payment.request.StartRegistrationCall
import app.util.AppServices

internal suspend fun MelrivelFlowViewModel.startRegistrationRequest() {
    val repository = AppServices.paymentRepository()
    val result = repository.execute(
        StartRegistrationCall(
            repository,
            transactionModel.aliasRequest,
            transactionModel.paymentOptions.extraParams
        ),
        "Unable to start MELRIVEL registration."
    )
    // handleMELRIVELSuccess reads this transactionId to monitor the registration, so it must be set
    // before the token is emitted.
    transactionModel.transactionId = result.transactionId
    uofRegistrationEvent.j(result.token)
}
