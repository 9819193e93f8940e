/*
 * Builds the Google Pay payment data request as JSON from a Payment and the held GooglePayConfig.
 * buildPaymentDataRequest starts from the version fields of buildRequestBase and adds one card
 * method from buildCardPaymentMethod. That card method gets a gateway tokenization specification
 * carrying the payment's merchant id. The request then gets the transaction total and the
 * configured merchant name. The config is read on every build, so its networks and merchant name
 * apply to each request. Any configured card network outside the mapped set aborts the whole build
 * with IllegalArgumentException.
 */
package app.payment.googlepay;

import ch.datatrans.payment.paymentmethods.GooglePayConfig;
import ch.datatrans.payment.paymentmethods.PaymentMethodType;

import app.payment.model.Payment;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GooglePayRequestBuilder {
	/**
	 * Read on every build and never replaced, so one builder serves many payments with the same
	 * networks and merchant name.
	 */
	public final GooglePayConfig config;

	public GooglePayRequestBuilder(final GooglePayConfig config) {
		Intrinsics.checkNotNullParameter(config, "config");
		this.config = config;
	}

	public final JSONObject buildPaymentDataRequest(final Payment payment) throws JSONException {
		Intrinsics.checkNotNullParameter(payment, "payment");
		final JSONObject paymentDataRequest = buildRequestBase();

		final JSONArray allowedPaymentMethods = new JSONArray();
		final String merchantId = payment.merchantId;

		final JSONObject cardPaymentMethod = buildCardPaymentMethod();

		final JSONObject tokenizationSpecification = new JSONObject();
		tokenizationSpecification.put("type", "PAYMENT_GATEWAY");
		tokenizationSpecification.put("parameters", new JSONObject()
				.put("gateway", "datatrans")
				.put("gatewayMerchantId", merchantId));

		cardPaymentMethod.put("tokenizationSpecification", tokenizationSpecification);

		// The request offers only this single card method.
		allowedPaymentMethods.put(cardPaymentMethod);
		paymentDataRequest.put("allowedPaymentMethods", allowedPaymentMethods);

		final JSONObject transactionInfo = new JSONObject();
		// The amount is divided by 100 as a float: 1250 becomes 12.5f and the string "12.5", while
		// 1000 gives "10.0".
		transactionInfo.put("totalPrice", String.valueOf((float) payment.amount / 100));
		transactionInfo.put("totalPriceStatus", "FINAL");
		transactionInfo.put("currencyCode", payment.currencyCode);
		paymentDataRequest.put("transactionInfo", transactionInfo);

		final JSONObject merchantInfo = new JSONObject().put("merchantName", config.getMerchantName());
		Intrinsics.checkNotNullExpressionValue(merchantInfo, "JSONObject().put(\"mercha\u2026me\", config.merchantName)");
		paymentDataRequest.put("merchantInfo", merchantInfo);

		return paymentDataRequest;
	}

	/**
	 * Describes the card method: both auth methods are always allowed, and the card networks come
	 * from config in iteration order, one name per entry.
	 */
	public final JSONObject buildCardPaymentMethod() throws JSONException {
		final JSONObject cardPaymentMethod = new JSONObject();
		cardPaymentMethod.put("type", "CARD");

		final JSONObject params = new JSONObject();

		final JSONArray allowedAuthMethods = new JSONArray()
				.put("PAN_ONLY")
				.put("CRYPTOGRAM_3DS");
		Intrinsics.checkNotNullExpressionValue(allowedAuthMethods, "JSONArray()\n\t\t\t.put(\"PAN\u2026\t\t\t.put(\"CRYPTOGRAM_3DS\")");
		params.put("allowedAuthMethods", allowedAuthMethods);

		final Iterable supportedNetworks = config.getSupportedNetworks();
		// Sizes the list to the number of networks when they form a collection, and to 10
		// otherwise.
		final Collection<String> supportedNetworksNames = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(supportedNetworks, 10));
		for (final Object item : supportedNetworks) {
			final PaymentMethodType cardNetwork = (PaymentMethodType) item;
			final String googlePayNetworkDescription;
			// Maps by enum ordinal, not by constant, so reordering the constants of
			// PaymentMethodType would change which name each network gets.
			final int ordinal = cardNetwork.ordinal();
			if (ordinal == 0) {
				googlePayNetworkDescription = "VISA";
			} else if (ordinal == 1) {
				googlePayNetworkDescription = "MASTERCARD";
			} else if (ordinal == 3) {
				googlePayNetworkDescription = "AMEX";
			} else if (ordinal == 4) {
				googlePayNetworkDescription = "JCB";
			} else if (ordinal == 6) {
				googlePayNetworkDescription = "DISCOVER";
			} else {
				// Any other ordinal, such as 2 or 5, throws, so one unmapped network in the config
				// fails the whole request.
				throw new IllegalArgumentException("The card network '" + cardNetwork + "' is not supported by Google Pay.");
			}
			supportedNetworksNames.add(googlePayNetworkDescription);
		}

		params.put("allowedCardNetworks", new JSONArray(supportedNetworksNames));

		cardPaymentMethod.put("parameters", params);

		return cardPaymentMethod;
	}

	/**
	 * Returns a fresh object on each call, so callers can add to it without touching other
	 * requests.
	 */
	public final JSONObject buildRequestBase() throws JSONException {
		final JSONObject baseRequest = new JSONObject()
				.put("apiVersion", 2)
				.put("apiVersionMinor", 0);
		Intrinsics.checkNotNullExpressionValue(baseRequest, "JSONObject()\n\t\t\t.put(\"ap\u2026put(\"apiVersionMinor\", 0)");
		return baseRequest;
	}
}
