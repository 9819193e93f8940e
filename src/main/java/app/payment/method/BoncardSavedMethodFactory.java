/*
 * Turns alias parameters into a SavedPaymentMethod serialized as JSON, adding the Boncard type
 * when one is given; without an aliasCC entry it returns null.
 */
package app.payment.method;

import ch.datatrans.payment.paymentmethods.SavedPaymentMethod;
import ch.datatrans.payment.paymentmethods.boncard.BoncardType;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public final class BoncardSavedMethodFactory {
	public static final BoncardSavedMethodFactory instance = new BoncardSavedMethodFactory();

	public final SavedPaymentMethod createSavedMethod(
			final Map<String, String> parameters,
			final BoncardType boncardType
	) {
		Intrinsics.checkNotNullParameter(parameters, "parameters");

		SavedPaymentMethod savedMethod = null;
		if (parameters.get("aliasCC") != null) {
			// The caller's map is copied before the type is added, so it is never modified.
			Map<String, String> savedParameters = parameters;
			// The Boncard type is stored alongside the alias when one is given
			if (boncardType != null) {
				Intrinsics.checkNotNull(boncardType);
				// For example, {aliasCC=A1} with a type constant named X yields JSON holding
				// aliasCC A1 and boncardType X.
				final Pair<String, String> boncardTypeEntry = new Pair<>("boncardType", boncardType.name());
				if (savedParameters.isEmpty()) {
					savedParameters = MapsKt.mapOf(boncardTypeEntry);
				} else {
					final LinkedHashMap<String, String> extendedParameters = new LinkedHashMap<>(savedParameters);
					extendedParameters.put(boncardTypeEntry.getFirst(), boncardTypeEntry.getSecond());
					savedParameters = extendedParameters;
				}
			}
			savedMethod = SavedPaymentMethod.Companion.create(
					new JSONObject(savedParameters).toString()
			);
		}
		return savedMethod;
	}
}
