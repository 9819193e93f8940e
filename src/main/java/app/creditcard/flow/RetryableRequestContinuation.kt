package app.creditcard.flow

/**
 * Runs the block through potentiallyRetryableNetworkRequest, which decides any retrying.
 */
private suspend fun CreditCardFlowViewModel.retryableRequest(block: suspend () -> Unit) =
    potentiallyRetryableNetworkRequest(block)
