package initialtransaction

import ch.datatrans.payment.exception.BackendException
import ch.datatrans.payment.exception.ModuleMissingException
import ch.datatrans.payment.exception.TechnicalException

/** Loads the transaction again after a failed attempt. */
internal class RetryAction(private val viewModel: InitialTransactionViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.state.value = null
        viewModel.start()
    }
}

/** Gives up after a failed connection: the transaction is cancelled. */
internal class CancelAction(private val viewModel: InitialTransactionViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.state.value = null
        viewModel.closeEvent.value = Unit
    }
}

/** Ends the transaction with the missing module as its error. */
internal class DismissAction(
    private val viewModel: InitialTransactionViewModel,
    private val exception: ModuleMissingException
) : () -> Unit {
    override fun invoke() {
        viewModel.state.value = null
        viewModel.exceptionEvent.value = TechnicalException(exception.message, exception, exception.paymentMethodType, null)
    }
}

/** Ends the transaction with the failure that loading it met. */
internal class ShowErrorAction(
    private val viewModel: InitialTransactionViewModel,
    private val exception: Exception
) : () -> Unit {
    override fun invoke() {
        viewModel.state.value = null
        val transactionId = (exception as? BackendException)?.transactionId
        viewModel.exceptionEvent.value = TechnicalException("The transaction could not be loaded.", exception, null, transactionId)
    }
}
