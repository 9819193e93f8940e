package app.payment.request.model

import app.payment.model.SettlementType

/** Settles an authorized transaction (identified by its order number) with the given amount. */
class AuthorizationSplitRequest(
    @JvmField val orderNumber: String,
    @JvmField val merchantId: String,
    @JvmField val amount: Int,
    @JvmField val currency: String,
    @JvmField val referenceNumber: String,
    @JvmField val settlementType: SettlementType,
    @JvmField val extraParams: Map<String, String>,
    @JvmField val failUrl: String?
)
