package app.resource;

import android.util.Log;

import ch.dravitor.mobile.android.service.data.model.PriceDetails;
import ch.dravitor.mobile.android.service.data.model.ProductDescription;

import app.async.future.ListeningExecutorBase;
import app.net.transport.Transport;
import app.ui.util.DateFormats;
import app.ui.util.JsonValues;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;
import org.apache.commons.lang3.time.DateUtils;

/**
 * Service to load all available products.
 */
public class ProductService extends OfflineResourceService<ProductDescription> {

	/**
	 * See {@link OfflineResourceService#OfflineResourceService(String, Transport, ListeningExecutorBase)}.
	 */
	public ProductService(final String url, final Transport client, final ListeningExecutorBase executor) {
		super(url, client, executor);
	}

	@Override
	public List<ProductDescription> parse(final String jsonString) throws ParseException {
		final JSONArray parsedData = (JSONArray) JSONValue.parse(jsonString);
		if (parsedData == null) {
			throw new ParseException("Could not parse product list.", 0);
		}

		final List<ProductDescription> products = new ArrayList<ProductDescription>(parsedData.size());
		for (final Object item : parsedData) {
			final JSONObject entry = (JSONObject) item;
			final Double priceValue = JsonValues.getDouble(entry, "price");
			PriceDetails priceDescription;
			try {
				// Any failure in this block, including a missing validFrom or a non-String value,
				// falls back to a price valid from now with no end.
				final Date startDate = DateFormats.dateFormat.get().parse((String) entry.get("validFrom"));
				final Object endDateString = entry.get("validTo");
				// A missing validTo means the price has no end date.
				final Date endDate = endDateString == null ? null : DateFormats.dateFormat.get().parse((String) endDateString);
				priceDescription = new PriceDetails(startDate, endDate, priceValue.floatValue());
			} catch (final Exception ce) {
				Log.e("ProductsService", "Failed to parse date in price.");
				priceDescription = new PriceDetails(new Date(), null, priceValue.floatValue());
			}

			// discount must be a Boolean, since an absent value throws on unboxing. Absent String
			// fields become the text "null".
			final ProductDescription productDescription = new ProductDescription(priceDescription, String.valueOf(entry.get("customerType")), ((Boolean) entry.get("discount")).booleanValue(), String.valueOf(entry.get("ticketClass")), String.valueOf(entry.get("validity")), String.valueOf(entry.get("articleCode")));

			products.add(productDescription);
		}

		return products;
	}

	/**
	 * Calculates the price value for given search criteria.
	 * 
	 * @param cache
	 *            Products to search in.
	 * @param customerType
	 *            Customer type of the product.
	 * @param discounted
	 *            Whether the product is discounted.
	 * @param ticketClass
	 *            Ticket class of the product.
	 * @param validity
	 *            Validity of the product.
	 * @param journeyDate
	 *            Date on which the price has to be valid.
	 * @return Price of the last matching product. Negative number if can't be calculated.
	 */
	public double getPrice(final List<ProductDescription> cache, final String customerType, final boolean discounted, final String ticketClass, final String validity, final Date journeyDate) {
		// No matching price available.
		double priceValue = -1d;

		// The loop never breaks, so when several matching products are in effect, the last one in
		// the list decides the price. The result stays -1 when none is in effect.
		for (final ProductDescription currentPrice : cache) {
			// customerType and ticketClass are upper-cased before comparing, so cached values must
			// be upper case. validity is compared as given.
			if (customerType.toUpperCase().equals(currentPrice.getCustomerType()) && discounted == currentPrice.isDiscounted() && ticketClass.toUpperCase().equals(currentPrice.getTicketClass()) && validity.equals(currentPrice.getValidity())) {

				final PriceDetails details = currentPrice.getPriceDescription();
				final Date startDate = details.getStartDate();
				// For example, with a start on day 10 and an end on day 20, a journey on day 15
				// gets the price, and one on day 25 gets none unless endSameDay.
				final Date endDate = details.getEndDate();
				final boolean startSameDay = DateUtils.isSameDay(journeyDate, startDate);
				// The else-if below is reached with a null endDate only when the journey is before
				// the start and not startSameDay. Its left side is then true, so after(endDate) is
				// never called with null.
				final boolean endSameDay = endDate != null && DateUtils.isSameDay(journeyDate, endDate);

				// Price without end date that is already in effect.
				if (endDate == null && (journeyDate.before(startDate) == false || startSameDay)) {
					priceValue = details.getPrice();

					// Check if given journey date is matching service.
				} else if (journeyDate.before(startDate) && !startSameDay || journeyDate.after(endDate) && !endSameDay) {
					// Means that price is not yet in effect or not in effect anymore.
				} else {
					// Price between start and end date.
					priceValue = details.getPrice();
				}
			}
		}
		return priceValue;
	}

}
