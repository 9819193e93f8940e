/*
 * Runs a suspending request block through the view model's potentiallyRetryableNetworkRequest.
 */
package app.creditcard.flow

internal suspend fun CreditCardFlowViewModel.retryableRequest(block: suspend () -> Unit) =
    potentiallyRetryableNetworkRequest(block)
