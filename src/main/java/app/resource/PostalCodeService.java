package app.resource;

import ch.dravitor.mobile.android.service.data.model.PostalCodeModel;
import ch.dravitor.mobile.android.service.data.model.TransportCompany;

import app.async.future.ListeningExecutorBase;
import app.net.transport.Transport;

import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Service to load all available postal codes.
 */
public class PostalCodeService extends OfflineResourceService<PostalCodeModel> {

	/**
	 * See {@link OfflineResourceService#OfflineResourceService(String, Transport, ListeningExecutorBase)}.
	 */
	public PostalCodeService(final String url, final Transport client, final ListeningExecutorBase executor) {
		super(url, client, executor);
	}

	@Override
	public List<PostalCodeModel> parse(final String jsonString) {
		final JSONArray parsedData = (JSONArray) JSONValue.parse(jsonString);

		final List<PostalCodeModel> postalCodes = new ArrayList<PostalCodeModel>(parsedData.size());
		for (final Object item : parsedData) {
			final JSONObject entry = (JSONObject) item;
			// postalCode must be present as an Integer, because a missing value throws
			// NullPointerException at intValue. Other missing fields become the text "null".
			final PostalCodeModel postalCodeModel = new PostalCodeModel(String.valueOf(entry.get("agency")), ((Integer) entry.get("postalCode")).intValue(), String.valueOf(entry.get("city")));

			postalCodes.add(postalCodeModel);
		}

		return postalCodes;
	}

	/**
	 * Returns the {@code TransportCompany} that operates in given location.<br />
	 * <br />
	 * The location matches, ignoring case, the city, the postal code, "city postal code" or
	 * "postal code city".
	 * 
	 * @param location
	 *            The search term; a city and/or a postal code.
	 * @return {@code TransportCompany} belonging to given location; {@code null} if not found
	 */
	public TransportCompany findCompany(final List<PostalCodeModel> cache, final String location) {
		// location must not be null. The input is not trimmed, so surrounding spaces prevent a
		// match.
		final String enteredLocation = location.toLowerCase();

		// The first match wins. For example, city "Bern" with code 3000 matches "bern", "3000",
		// "Bern 3000" and "3000 BERN".
		for (final PostalCodeModel current : cache) {
			if (current.getCity().toLowerCase().equals(enteredLocation) ||
					String.valueOf(current.getPostalCode()).equals(enteredLocation) ||
					(current.getCity().toLowerCase() + " " + current.getPostalCode()).equals(enteredLocation) ||
					(current.getPostalCode() + " " + current.getCity().toLowerCase()).equals(enteredLocation)) {
				return TransportCompany.get(current.getCompany());
			}
		}
		return null;
	}

	/**
	 * @param postalCode
	 *            as {@link String}
	 * @return the {@code TransportCompany} which belongs to given {@code postal code}; {@code null} if not found
	 */
	public TransportCompany findCompanyByPostalCode(final List<PostalCodeModel> cache, final String postalCode) {
		for (final PostalCodeModel current : cache) {
			// This is an exact string compare against the int rendering, so "03000" or " 3000"
			// never matches 3000.
			if (String.valueOf(current.getPostalCode()).equals(postalCode)) {
				return TransportCompany.get(current.getCompany());
			}
		}
		return null;
	}

}
