package app.melrivel.flow

import app.payment.request.MonitorRegistrationCall
import app.util.AppServices
import ch.datatrans.payment.paymentmethods.PaymentMethodType
import ch.datatrans.payment.paymentmethods.SavedPaymentMethod

internal suspend fun MelrivelFlowViewModel.handleMELRIVELSuccess() {
    val repository = AppServices.paymentRepository()
    // Reads the transactionId that startRegistrationRequest stores, so this only makes sense after
    // registration has started.
    val response = repository.execute(
        MonitorRegistrationCall(
            repository,
            transactionModel.aliasRequest,
            transactionModel.transactionId,
            transactionModel.paymentOptions.extraParams
        ),
        "Unable to acquire MELRIVEL alias."
    )
    // The alias is saved before successEvent fires.
    transactionModel.savePaymentMethod(SavedPaymentMethod(PaymentMethodType.MELRIVEL, response.alias))
    successEvent.i(null)
}
