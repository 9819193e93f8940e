package app.payment.method

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** Whether the method can be used on this device, from the handler's check. */
suspend fun PaymentMethodHandler.isAvailable(): Boolean =
    suspendCoroutineUninterceptedOrReturn { continuation -> isAvailable(continuation) }
