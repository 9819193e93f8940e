package app.resource;

import ch.dravitor.mobile.android.service.data.model.CountryModel;
import ch.dravitor.mobile.android.service.data.model.TrilingualText;

import app.customer.model.Customer;
import app.async.future.ListeningExecutorBase;
import app.net.transport.Transport;

import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Service to load existing countries.
 */
public class CountryService extends OfflineResourceService<CountryModel> {

	/**
	 * See {@link OfflineResourceService#OfflineResourceService(String, Transport, ListeningExecutorBase)}.
	 */
	public CountryService(final String url, final Transport client, final ListeningExecutorBase executor) {
		super(url, client, executor);
	}

	@Override
	public List<CountryModel> parse(final String jsonString) {
		final JSONArray parsedData = (JSONArray) JSONValue.parse(jsonString);

		final ArrayList<CountryModel> countries = new ArrayList<CountryModel>(parsedData.size());
		for (final Object item : parsedData) {
			final JSONObject entry = (JSONObject) item;
			// A missing name key becomes the text "null" through String.valueOf, not a null
			// reference.
			final TrilingualText name = new TrilingualText(String.valueOf(entry.get("englishShortName")), String.valueOf(entry.get("germanShortName")), String.valueOf(entry.get("frenchShortName")));

			final CountryModel model = new CountryModel(String.valueOf(entry.get("alpha2")), name);
			countries.add(model);
		}

		return countries;
	}

	/**
	 * Returns {@code CountryModel} that matches to given {@code ISO-3166 Alpha 2 code}.<p/>
	 * <p/>
	 * If the given list is null or empty then a temporary {@code CountryModel}
	 * will be created that contains the given code.
	 * 
	 * @param allCountries
	 *            All possible countries from which the one should be picked.
	 * @param alpha2Code
	 *            Country code matching criteria.
	 * @return Last list entry which matches to given country code; {@code null} if none matches.
	 */
	public CountryModel findCountry(final List<CountryModel> allCountries, final String alpha2Code) {
		// A non-empty list with no match returns null; only a null or empty list gets the
		// placeholder.
		CountryModel fallbackModel = null;
		if (allCountries != null && !allCountries.isEmpty()) {
			// The loop does not stop at a hit, so with duplicate codes the last entry wins.
			for (final CountryModel current : allCountries) {
				if (current.getAlpha2().equals(alpha2Code)) {
					fallbackModel = current;
				}
			}
		} else {
			// The placeholder uses the code itself as its name in all three languages.
			final TrilingualText name = new TrilingualText(alpha2Code, alpha2Code, alpha2Code);
			fallbackModel = new CountryModel(alpha2Code, name);
		}

		return fallbackModel;
	}

	/**
	 * Returns index of given country within list of all countries by Alpha2 code.
	 * 
	 * @param searchCriteria
	 *            Criteria to filter list over country code.
	 * @return Index of the first matching country. If no country could be found then -1 will be returned.
	 */
	public int indexOfCountry(final CountryModel searchCriteria) {
		final List<CountryModel> allCountries = getCache();
		// Null entries are skipped, but searchCriteria itself must not be null.
		for (int i = 0; i < allCountries.size(); i++) {
			final CountryModel current = allCountries.get(i);
			if (current != null && current.getAlpha2().equals(searchCriteria.getAlpha2())) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Tells whether customer's country is "Switzerland".
	 * Compares "CH" with customer's country string and with the names of the cached
	 * "CH" entry in any language.
	 * 
	 * @param customer
	 *            holds customer's country value.
	 * @return {@code TRUE} if customer's country was switzerland
	 */
	public boolean isSwitzerland(final Customer customer) {
		final CountryModel switzcodeCle = findCountry(getCache(), "CH");
		final String phoneCountryName = customer.contact.phone;

		// Unless the country string is exactly "CH", a non-empty cache must hold a "CH" entry,
		// because findCountry then returns null for it. An empty cache yields a placeholder named
		// "CH" in every language.
		return "CH".equals(phoneCountryName) ||
				switzcodeCle.getTrilingualText().equalsInAnyLanguage(phoneCountryName);
	}

}
