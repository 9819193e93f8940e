/*
 * Converts between request JSON and the billing and customer models: two builders write nested
 * customer and address objects into a JsonBuilder, and parseTicket reads a ticket into a
 * DetailedPurchase using parseCustomer and parseAddress. Address data sits in CustomerContact
 * under other names, street in firstName, number in lastName, city in address, country in phone
 * and zip in email, and both directions use this mapping.
 */
package app.core;

import app.billing.model.DetailedPurchase;
import app.billing.model.Subscription;
import app.customer.model.Customer;
import app.customer.model.CustomerContact;
import app.ui.util.DateFormats;
import app.ui.util.JsonValues;
import app.json.JsonBuilder;
import app.resource.ArticleType;
import net.minidev.json.JSONObject;
import org.apache.commons.lang3.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RequestMapper {
	public JsonBuilder addAddressFields(JsonBuilder json, CustomerContact contact) {
		String street = contact.firstName;
		String number = contact.lastName;

		json.keyStack.addFirst("address");
		json.stack.addFirst(new JSONObject());

		json.put2("city", contact.address);
		json.put2("country", contact.phone);
		// Zip is kept as text in email and parsed back to a number here, so a non-numeric value
		// throws NumberFormatException.
		json.put2("zip", Integer.valueOf(contact.email));
		// An empty street or number is omitted; parseAddress stores an absent one as an empty
		// string, so a round trip keeps it absent.
		if (StringUtils.isNotEmpty(street)) {
			json.put2("street", street);
		}
		if (StringUtils.isNotEmpty(number)) {
			json.put2("number", number);
		}
		json.endObject();

		return json;
	}

	public JsonBuilder addCustomerFields(Customer customer, SimpleDateFormat birthDateFormat, JsonBuilder json, String customerId) {
		json.keyStack.addFirst("customer");
		json.stack.addFirst(new JSONObject());

		json.put2("mobileNumber", customerId);
		json.put2("dateOfBirth", birthDateFormat.format(customer.birthDate.getTime()));
		json.put2("firstName", customer.firstName);
		json.put2("lastName", customer.lastName);
		json.put2("gender", customer.gender.name());
		json.endObject();

		return json;
	}

	public DetailedPurchase parseTicket(String appTransactionId, JSONObject requestState) throws ParseException {
		Subscription subscription = new Subscription();

		Double price = JsonValues.getDouble(requestState, "price");
		String qrCode = (String) requestState.get("qrCode");
		Boolean isTemp = (Boolean) requestState.get("temporary");
		Boolean refundable = (Boolean) requestState.get("refundable");
		String appliedSeasonTicketId = (String) requestState.get("seasonTicketId");
		String mobileToken = (String) requestState.get("mobileToken");

		// Both dates use the ISO date-time format; an unparseable value throws ParseException out
		// of this method.
		Date validFrom = DateFormats.isoDateTimeFormat.get().parse((String) requestState.get("beginDate"));
		Date validTo = DateFormats.isoDateTimeFormat.get().parse((String) requestState.get("endDate"));

		// Only exact values pick the first branch: ticketClass 2 gives SECOND and any other FIRST,
		// validity 4 gives MONTH and any other ANNUAL; a missing key throws NullPointerException
		// on unboxing.
		Subscription.Slot slot = ((Integer)requestState.get("ticketClass")) == 2 ? Subscription.Slot.SECOND : Subscription.Slot.FIRST;
		Subscription.Period cycle = ((Integer)requestState.get("validity")) == 4 ? Subscription.Period.MONTH : Subscription.Period.ANNUAL;

		subscription.startDate = validFrom;
		subscription.endDate = validTo;
		subscription.slot = slot;
		subscription.cycle = cycle;

		Customer subscriber = parseCustomer(requestState);
		JSONObject address = (JSONObject) requestState.get("address");
		CustomerContact customerContact = parseAddress(address);
		subscriber.contact = customerContact;

		// An absent verified flag counts as false.
		boolean isAddressValid = address.get("verified") != null ? (Boolean)address.get("verified") : false;
		// Any non-null article code becomes text, e.g. number 1234 gives "1234"; an absent or null
		// one stays null.
		String appliedArticleCode = requestState.containsKey("articleCode") && requestState.get("articleCode") != null ? String.valueOf(requestState.get("articleCode")) : null;

		// The purchase timestamp comes from the current clock in milliseconds, not from the
		// request.
		return new DetailedPurchase(
				appTransactionId,
				price.floatValue(),
				new Date().getTime(),
				subscription,
				subscriber,
				appliedSeasonTicketId,
				qrCode,
				isTemp,
				isAddressValid,
				refundable,
				appliedArticleCode,
				mobileToken
		);
	}

	public CustomerContact parseAddress(JSONObject jAddress) {
		CustomerContact address = new CustomerContact();
		address.address = (String) jAddress.get("city");
		address.email = String.valueOf((Integer)jAddress.get("zip"));
		address.phone = (String) jAddress.get("country");
		if (jAddress.containsKey("street")) {
			address.firstName = (String) jAddress.get("street");
		} else {
			address.firstName = "";
		}
		if (jAddress.containsKey("number")) {
			address.lastName = (String) jAddress.get("number");
		} else {
			address.lastName = "";
		}

		return address;
	}

	public Customer parseCustomer(JSONObject requestState) throws ParseException {
		Customer subscriber = new Customer();

		Object birthDateField = requestState.get("dateOfBirth");
		// Without a birth date the customer is returned with none of these fields set, including
		// name and gender.
		if (birthDateField != null) {
			Date birthDate = DateFormats.birthDateFormat.get().parse((String) birthDateField);

			// Only the exact text MALE gives MALE; any other value or a missing genderType gives
			// FEMALE.
			Customer.Gender gender = Customer.Gender.MALE.name().equals(requestState.get("genderType")) ? Customer.Gender.MALE : Customer.Gender.FEMALE;

			if (requestState.containsKey("customerType")) {
				String customerType = (String) requestState.get("customerType");
				// One customerType string drives both fields: JUNIOR or SENIOR set that age group,
				// else ADULT; IV or JOB set that document type, else NONE, so JOB gives ADULT with
				// JOB. Without the key both keep Customer's defaults.
				subscriber.ageGroup = Customer.AgeGroup.JUNIOR.name().equals(customerType) ? Customer.AgeGroup.JUNIOR : (Customer.AgeGroup.SENIOR.name().equals(customerType) ? Customer.AgeGroup.SENIOR : Customer.AgeGroup.ADULT);
				subscriber.documentType = ArticleType.IV.name().equals(customerType) ? ArticleType.IV : (ArticleType.JOB.name().equals(customerType) ? ArticleType.JOB : ArticleType.NONE);
			}

			subscriber.birthDate = birthDate;
			subscriber.firstName = (String) requestState.get("firstName");
			subscriber.lastName = (String) requestState.get("lastName");
			subscriber.gender = gender;
		}
		return subscriber;
	}
}
