/*
 * Monitors the pending MELRIVEL registration under transactionModel.orderNumber, set earlier by
 * startRegistrationRequest, then stores the returned alias as the selected saved method and fires
 * successEvent.
 */
package app.melrivel.flow

import app.payment.request.MonitorRegistrationCall
import app.payment.result.AliasHolder
import app.util.AppServices
import ch.datatrans.payment.paymentmethods.PaymentMethodType
import ch.datatrans.payment.paymentmethods.SavedPaymentMethod

internal suspend fun MelrivelPaymentViewModel.handleMELRIVELSuccess() {
    val repository = AppServices.paymentRepository()
    val response = repository.execute(
        MonitorRegistrationCall(
            repository,
            transactionModel.pendingPayment,
            transactionModel.orderNumber,
            transactionModel.paymentOptions.extraParams
        ),
        "Unable to acquire MELRIVEL alias."
    ) as AliasHolder
    // Stored before the event so successEvent observers already see the new alias.
    transactionModel.setSelectedSavedMethod(SavedPaymentMethod(PaymentMethodType.MELRIVEL, response.alias))
    successEvent.value = Unit
}
