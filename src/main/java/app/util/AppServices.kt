package app.util

import android.os.Build
import app.net.StringResolver
import ch.dravitor.mobile.android.App
import app.payment.request.PaymentRepository
import ch.datatrans.payment.paymentmethods.PaymentMethodType
import java.net.URL

/** The services the payment screens share while a transaction runs. */
object AppServices {
    @JvmField
    val errorStateFactory = ErrorStateFactory()

    /** Titles that replace a payment method's own title in the method lists. */
    @JvmField
    val paymentMethodTitleOverrides: MutableMap<PaymentMethodType, StringResolver> = mutableMapOf()

    /** Base URL of the payment server, ending with "/"; the setting paymentServerUrl unless set here. */
    @JvmField
    var paymentServerUrl: String? = null

    /** Describes this device to the payment server in every XML request. */
    @JvmField
    val metaInformation: Map<String, String> = mapOf(
        "mobileOS" to "Android",
        "mobileOSVersion" to Build.VERSION.RELEASE.orEmpty()
    )

    @JvmStatic
    fun paymentRepository(): PaymentRepository = PaymentRepository(
        URL(paymentServerUrl ?: App.getComponent().getValueProviderService().getString("paymentServerUrl")), metaInformation)
}
