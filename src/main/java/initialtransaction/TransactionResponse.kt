package initialtransaction

import app.payment.model.AliasRequest
import app.payment.model.Payment
import app.payment.model.SettlementType
import app.util.optBooleanField
import app.util.optIntField
import app.util.optStringField
import ch.datatrans.payment.paymentmethods.PaymentMethodType
import ch.datatrans.payment.paymentmethods.SavedPaymentMethod
import org.json.JSONObject
import java.util.Locale

/**
 * The payment server's description of a mobile transaction. A transaction with an "amount" is a
 * payment; one without only registers a payment method, described by the same merchant, currency
 * and reference fields.
 */
class TransactionResponse(val json: JSONObject) {
    val payment = lazy {
        json.optIntField("amount")?.let { amount ->
            val currency = json.getString("currency")
            Payment(
                amount,
                currency,
                json.getString("merchantId"),
                json.getString("refno"),
                json.optStringField("refno2"),
                json.optStringField("refno3"),
                // e.g. 1250 CHF gives "CHF 12.50"
                String.format(Locale.getDefault(), "%s %.2f", currency, amount / 100.0)
            )
        }
    }

    /** Whether the transaction is a payment, with which saved methods may be used. */
    val savedMethodsEnabled = lazy { payment.value != null }

    /** The registration, when the transaction is not a payment. */
    val pendingPayment = lazy {
        if (payment.value != null) {
            null
        } else {
            AliasRequest(
                json.getString("merchantId"),
                json.getString("currency"),
                json.getString("refno"),
                json.optStringField("refno2"),
                json.optStringField("refno3")
            )
        }
    }

    val settlementType = lazy {
        val code = json.optStringField("settlementType")
        SettlementType.values().firstOrNull { it.code == code } ?: SettlementType.NORMAL
    }

    val threeDsEnabled = lazy { json.optBooleanField("threeDSecure") ?: false }

    /** The saved method the merchant chose for this transaction, if any. */
    val selectedSavedMethod = lazy {
        json.optJSONObject("savedPaymentMethod")?.let { SavedPaymentMethod.Companion.create(it.toString()) }
    }

    /** The methods offered, in the server's order; codes this app does not know are left out. */
    fun paymentMethodTypes(): List<PaymentMethodType> {
        val codes = json.optJSONArray("paymentMethods") ?: return emptyList()
        return (0 until codes.length()).mapNotNull { PaymentMethodType.fromIdentifier(codes.getString(it)) }
    }
}
